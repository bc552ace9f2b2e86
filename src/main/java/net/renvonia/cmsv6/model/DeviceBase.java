/*
 * Describes one device of the account as read from JSON by JsonModel, which fills the protected
 * fields by key name. The count, port and oil-sensor getters turn a missing value into 0 or false,
 * and a missing temperature name list becomes an empty string; the other getters may return null.
 * Channel and sensor names come from comma lists with a numbered fallback. The status is attached
 * separately, either by a subclass that reads a nested object or through setStatus after polling.
 */
package net.renvonia.cmsv6.model;

/**
 * A vehicle, person (devType 2) or DVR (devType 3) of the account, with its last status.
 */
public class DeviceBase extends JsonModel {
	/**
	 * The key under which GViewerApp stores the device. The JSON key is vehiIdno, even though the
	 * getter is named getVehiIDNO.
	 */
	protected String vehiIdno;
	protected String vehiName;
	protected String devIdnos;
	protected Integer devType;
	protected Integer icon;
	protected Integer chnCount;
	protected String chnName;
	protected String videoDevIdno;
	protected String videoLanIp;
	protected Integer videoLanPort;
	protected Integer tempCount;
	protected String tempName;
	protected Boolean oilSensor;
	protected Integer mapValid;
	protected String driverName;
	protected String driverTele;
	protected String address;
	/**
	 * JsonModel's readJson leaves this field unset, because it fills only Integer, String and
	 * Boolean fields.
	 */
	protected DeviceStatus status;

	public String getVehiIDNO() {
		return vehiIdno;
	}

	public String getVehiName() {
		return vehiName;
	}

	public String getDevIdnos() {
		return devIdnos;
	}

	public Integer getDevType() {
		return devType;
	}

	public Integer getIcon() {
		return icon;
	}

	public int getChnCount() {
		return chnCount == null ? 0 : chnCount;
	}

	/** The name of channel i from the comma list chnName, else CH1, CH2, ... */
	public String getChannelName(int i) {
		return nameAt(chnName, i, "CH");
	}

	public String getVideoDevIdno() {
		return videoDevIdno;
	}

	public String getVideoLanIp() {
		return videoLanIp;
	}

	public int getVideoLanPort() {
		return videoLanPort == null ? 0 : videoLanPort;
	}

	public Integer getTempCount() {
		return tempCount == null ? 0 : tempCount;
	}

	public String getTempName() {
		return tempName == null ? "" : tempName;
	}

	/** The name of temperature sensor i from the comma list tempName, else T1, T2, ... */
	public String getTemperatureName(int i) {
		return nameAt(tempName, i, "T");
	}

	public boolean hasOilSensor() {
		return oilSensor != null && oilSensor;
	}

	public Integer getMapValid() {
		return mapValid;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverTele() {
		return driverTele;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	/**
	 * Blank or missing entries fall back to the prefix plus a 1-based number. With names
	 * "Front,,Rear", i 1 gives CH2 and i 2 gives Rear; an i past the end of the list, such as 5,
	 * gives CH6.
	 */
	private static String nameAt(String names, int i, String prefix) {
		String[] list = names == null ? new String[0] : names.split(",");
		return i < list.length && !list[i].isEmpty() ? list[i] : prefix + (i + 1);
	}
}
