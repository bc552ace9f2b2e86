/*
 * Holds one device's last reported state as read from JSON, with each field filled by JsonModel
 * under its own key. The getters return the raw boxed values, which are null when the key was
 * absent or null. The exception is isGpsDevice, which turns null into false. The raw positions are
 * integers, while mapJingDu and mapWeiDu are kept as text.
 */
package net.renvonia.cmsv6.model;

/**
 * A device's last reported state. Positions are degrees x 1,000,000, speed in tenths of km/h,
 * mileage in metres, fuel in 1/100, temperatures in 1/10 degree, huangXiang a heading in degrees.
 */
public class DeviceStatus extends JsonModel {
	/**
	 * Links a polled status to its vehicle; MonitorActivity looks up the vehicle by this id.
	 */
	protected String vehiIdno;
	/**
	 * MonitorActivity leaves its status line blank while this is null.
	 */
	protected Integer online;
	/**
	 * DeviceStatusInfo passes this to GpsUtil.isGpsValid.
	 */
	protected Integer status1;
	protected Integer status2;
	protected Integer parkTime;
	protected Integer speed;
	protected Integer huangXiang;
	protected Integer jingDu;
	protected Integer weiDu;
	protected String mapJingDu;
	protected String mapWeiDu;
	protected String gpsTime;
	protected Integer liCheng;
	protected Integer youLiang;
	protected Integer tempSensor1;
	protected Integer tempSensor2;
	protected Integer tempSensor3;
	protected Integer tempSensor4;
	protected Boolean gpsDevice;

	public String getVehiIdno() {
		return vehiIdno;
	}

	public Integer getOnline() {
		return online;
	}

	public Integer getStatus1() {
		return status1;
	}

	public Integer getStatus2() {
		return status2;
	}

	public Integer getParkTime() {
		return parkTime;
	}

	public Integer getSpeed() {
		return speed;
	}

	public Integer getHuangXiang() {
		return huangXiang;
	}

	public Integer getJingDu() {
		return jingDu;
	}

	public Integer getWeiDu() {
		return weiDu;
	}

	public String getMapJingDu() {
		return mapJingDu;
	}

	public String getMapWeiDu() {
		return mapWeiDu;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public Integer getLiCheng() {
		return liCheng;
	}

	public Integer getYouLiang() {
		return youLiang;
	}

	public Integer getTempSensor1() {
		return tempSensor1;
	}

	public Integer getTempSensor2() {
		return tempSensor2;
	}

	public Integer getTempSensor3() {
		return tempSensor3;
	}

	public Integer getTempSensor4() {
		return tempSensor4;
	}

	public boolean isGpsDevice() {
		return gpsDevice != null && gpsDevice;
	}
}
