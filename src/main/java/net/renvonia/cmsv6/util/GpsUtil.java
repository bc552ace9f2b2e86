/*
 * Converts raw device status values into display text, flags and map icon resource ids for a
 * vehicle monitoring app. The core is parseStatusInfo, which decodes bit fields of status1 and
 * status2 into a list of normal-status texts and a list of alarm texts. It calls the parse helpers
 * in a fixed order and routes some conditions through insertAlarmStatus, so alarm types the app
 * shields show up as normal status instead. parseStatusTip and parseStatusImage both read its
 * six-slot string array to pick a summary text or an icon from the dev_N_image tables, indexed by
 * status row and a compass column from getDirection. The other static helpers format speed,
 * LiCheng, temperature, heading and time values, dividing by 1.6093 when the app's speed unit
 * setting is non-zero; the only shared data are constant tables and alarm codes.
 */
package net.renvonia.cmsv6.util;

import android.app.Application;

import com.lanyuan.dvr.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.DeviceBase;
import net.renvonia.cmsv6.model.DeviceStatus;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Static-only helper class; each method reads its arguments and the passed Application and either
 * returns a new value or appends to lists owned by the caller.
 */
public class GpsUtil {
	
	/**
	 * True only when the device has a status object, its online value is above zero, and a
	 * position fix is reported. For devType 3 the fix comes from the device's mapValid being above
	 * zero; for every other type it comes from bit 0 of status1 via isGpsValid. A null status,
	 * null online or null mapValid all give false, and device itself must be non-null.
	 */
	public static boolean isOnlineAndGpsValid(DeviceBase device){
		boolean ret = false;
		DeviceStatus real = device.getStatus();
		if( real == null || real.getOnline() == null){
			ret = false;
		}else{
			// Zero and negative online values both count as offline.
			if(real.getOnline() <= 0)
				ret = false;
			else{
				// Type 3 devices, which parseStatusImage draws with the DVR icons, report their
				// fix through mapValid rather than the status1 bit.
				if(device.getDevType()==3){
					if(device.getMapValid()==null)
						ret = false;
					else if(device.getMapValid()>0){
						ret = true;
					}else {
						ret = false;
					}
				}else {
					ret = isGpsValid(real.getStatus1());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Checks only the online value: online 1 gives true, while 0, a negative value, a null online
	 * or a null status give false. The position fix is not considered.
	 */
	public static boolean isDeviceOnline(DeviceBase device){
		boolean ret = false;
		DeviceStatus real = device.getStatus();
		
		if( real == null ){
			ret = false;
		}else{
			if(real.getOnline() == null){
				ret = false;
			}else if(real.getOnline() <= 0)
				ret = false;
			else{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Same fix test as isOnlineAndGpsValid but without the online check, so a device with online 0
	 * whose status still carries the fix bit returns true; a null status gives false.
	 */
	public static boolean isDeviceGpsValid(DeviceBase device){
		boolean ret = false;
		DeviceStatus real = device.getStatus();
		if( real != null ){
			if(device.getDevType()==3){
				if(device.getMapValid()==null)
					ret = false;
				else if(device.getMapValid()>0){
					ret = true;
				}else {
					ret = false;
				}
			}else {
				ret = isGpsValid(real.getStatus1());
			}
		}
		return ret;
	}
	
	/**
	 * Reads bit 0 of status1 as the position fix flag: 5 (binary 101) gives true, 4 (binary 100)
	 * gives false, and null gives false. All other bits are ignored.
	 */
	public static boolean isGpsValid(Integer status1)
	{
		boolean isValid = true;
		
		if(status1 != null)
		{
			int valid = status1 & 0x1;
			if(valid == 0x1)
			{
				return isValid;
			}
		}
		
		isValid = false;
		
		return isValid;
	}
	
	/**
	 * Divides the raw integer by 1000 and formats it with at least one and at most four decimals:
	 * 12345 gives "12.345", 12000 gives "12.0", and null gives an empty string. A DecimalFormat
	 * built from a pattern uses the default locale's symbols, so the decimal separator may not be
	 * a dot.
	 */
	public static String getLiCheng(Integer licheng){
		String s = "";
		if (licheng == null)
			return "";
		
		Double temp = ((double) licheng / 1000.0);
		DecimalFormat df= new DecimalFormat("0.0###");
		s = df.format(temp);
		return s;
	}
	
	/**
	 * Like getLiCheng, but divides by 1.6093 for miles when the app's speed unit setting is
	 * non-zero and appends the unit text from getLiChengUnit. In miles, 16093 becomes 16.093, then
	 * 10.0 after the division, giving "10.0" plus the mile unit. Null input returns an empty
	 * string with no unit.
	 */
	public static String getLiChengString(GViewerApp app, Integer licheng){
		String s = "";
		if( licheng != null ){
			Double temp = ((double) licheng / 1000.0);
			if(app.getSpeedUnit() != 0 ){
				temp = temp / 1.6093;
			}
			
			DecimalFormat df= new DecimalFormat("0.0###");
			s = df.format(temp);

			return s+getLiChengUnit(app);
		}else
			return s;
	}
	
	/**
	 * Speed unit 0 selects the kilometre resource and any other value the mile one, which matches
	 * the divisor choice in getLiChengString and getSpeed.
	 */
	public static String getLiChengUnit(GViewerApp app){
		if(app.getSpeedUnit() == 0)
			return app.getString( R.string.gps_licheng_unit_km);
		else 
			return app.getString( R.string.gps_licheng_unit_mile);
	}
	
	/**
	 * Returns an empty string unless bit 0 of status1 marks a valid fix, so speed is hidden
	 * without a fix; a null speed also gives "". The raw value is in tenths: 125 becomes 12.5 and
	 * prints "12.5". In mph mode it is divided by 1.6093 first: 805 gives 80.5 / 1.6093 = 50.02,
	 * printed "50.0".
	 */
	public static String getSpeed(GViewerApp app, Integer speed, Integer status1){
		if(!isGpsValid(status1)) return "";
		String s = "";
		if(speed != null){
			double temp = ((double)speed / 10.0);
			if(app.getSpeedUnit() != 0 ){
				temp = temp /1.6093;
			}
			NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
			df.setGroupingUsed(false);
			// Builds the text from the integer part, a dot and the tenths digit taken from
			// (int)(temp*10) % 10, so exactly one decimal is shown and further digits are cut off,
			// not rounded. Locale.US with grouping off keeps a value such as 1234.5 as "1234.5"
			// with no thousands separator.
			s = df.format((int)temp) + "." + df.format((int)(temp*10)%10);
			return s.replace(',', '.');
		}else
			return s;
	}
	
	/**
	 * Appends a fixed " km/h" or " mph" suffix chosen by the same speed unit setting. Because
	 * getSpeed returns "" without a fix, the result is then only the suffix, for example " km/h".
	 */
	public static String getSpeedString(GViewerApp app, Integer speed,Integer status1){		
		if(app.getSpeedUnit() == 0 ){
			return getSpeed(app,speed,status1) +" km/h";
		}else
			return getSpeed(app,speed,status1) +" mph";
	}
	
	/**
	 * Returns "" without a fix; otherwise it gives the speed without a unit followed by the
	 * compass word in parentheses. Speed 125 with heading 90 gives "12.5 (" plus the east string
	 * plus ")".
	 */
	public static String getSpeedHuangXiangString(GViewerApp app, Integer speed,Integer status1, Integer huangXiang){
		if(!isGpsValid(status1)) return "";
		
		return getSpeed(app,speed,status1) + " ("+getHuangXiangString(app, huangXiang)+")";
	}
	
	/**
	 * Divides by 100 and prints at least one and up to three decimals: 1234 gives "12.34" and 500
	 * gives "5.0". The argument is unboxed, so callers must pass a non-null value; null raises
	 * NullPointerException.
	 */
	public static String getYouLiang(Integer youLiang){
		Double temp = ((double)youLiang / 100.0);
		DecimalFormat df= new DecimalFormat("0.0##");
		return df.format(temp);
	}
	
	/**
	 * Alarm type codes that insertAlarmStatus hands to the app's checkAlarmShield; a shielded type
	 * has its text placed in the normal list. Most start codes below 51 have an end code 50
	 * higher, such as overspeed 11 and 61, ACC on 16 and ACC off 66, and device online 17 and 67.
	 * Codes 35 to 40 have no end code, and 45 pairs with 85.
	 */
	static final int GPS_ALARM_TYPE_USEDEFINE = 1;			//	用户自定义报警
	static final int GPS_ALARM_TYPE_URGENCY_BUTTON = 2;		//	紧急求助报警
	static final int GPS_ALARM_TYPE_SHAKE = 3;					//	震动报警
	static final int GPS_ALARM_TYPE_VIDEO_LOST = 4;			//	视频丢失报警
	static final int GPS_ALARM_TYPE_VIDEO_MASK = 5;			//	视频遮挡报警
	static final int GPS_ALARM_TYPE_DOOR_OPEN_LAWLESS = 6;	//	非法开门报警
	static final int GPS_ALARM_TYPE_WRONG_PWD = 7;			//	密码出错报警
	static final int GPS_ALARM_TYPE_FIRE_LOWLESS = 8;		//	非法点火报警
	static final int GPS_ALARM_TYPE_TEMPERATOR = 9;			//	温湿度异常报警
	static final int GPS_ALARM_TYPE_DISK_ERROR = 10;			//	磁盘错误报警
	static final int GPS_ALARM_TYPE_OVERSPEED = 11;			//	超速报警
	static final int GPS_ALARM_TYPE_BEYOND_BOUNDS = 12;		//	越界报警
	static final int GPS_ALARM_TYPE_DOOR_ABNORMAL = 13;		//	车门异常报警
	static final int GPS_ALARM_TYPE_PARK_TOO_LONG = 14;		//	停车时间过长报警
	static final int GPS_ALARM_TYPE_MOTION = 15;			//	进入运动状态报警
	static final int GPS_ALARM_TYPE_ACC_ON = 16;			//	ACC开报警
	static final int GPS_ALARM_TYPE_DEV_ONLINE = 17;		//	设备上线报警
	static final int GPS_ALARM_TYPE_GPS_SIGNAL_LOSS = 18;	//	GPS信号丢失
	static final int GPS_ALARM_TYPE_IO_1 = 19;				// IO1报警
	static final int GPS_ALARM_TYPE_IO_2 = 20;              // IO2报警
	static final int GPS_ALARM_TYPE_IO_3 = 21;              // IO3报警
	static final int GPS_ALARM_TYPE_IO_4 = 22;              // IO4报警
	static final int GPS_ALARM_TYPE_IO_5 = 23;              // IO5报警
	static final int GPS_ALARM_TYPE_IO_6 = 24;              // IO6报警
	static final int GPS_ALARM_TYPE_IO_7 = 25;              // IO7报警
	static final int GPS_ALARM_TYPE_IO_8 = 26;              // IO8报警
	static final int GPS_ALARM_TYPE_IN_FENCE = 27;          // 进围栏
	static final int GPS_ALARM_TYPE_OUT_FENCE = 28;         // 出围栏
	static final int GPS_ALARM_TYPE_IN_FENCE_OVER_SPEED = 29;// 进区域超速报警
    static final int GPS_ALARM_TYPE_OUT_FENCE_OVER_SPEED = 30; // 出区域超速报警
    static final int GPS_ALARM_TYPE_IN_FENCE_LOW_SPEED = 31;   // 进区域低速报警
    static final int GPS_ALARM_TYPE_OUT_FENCE_LOW_SPEED = 32;  // 出区域低速报警
    static final int GPS_ALARM_TYPE_IN_FENCE_STOP = 33;       // 进区域停车
    static final int GPS_ALARM_TYPE_OUT_FENCE_STOP = 34;      // 出区域停车
    static final int GPS_ALARM_TYPE_FIRE = 35;                // 点火报警
    static final int GPS_ALARM_TYPE_PANIC = 36;               // 熄火报警
    static final int GPS_ALARM_TYPE_TASK_FINISHED = 37;       // 任务完成报警
    static final int GPS_ALARM_TYPE_IMAGE_UPLOAD = 38;       // 图像上传报警
    static final int GPS_ALARM_TYPE_DISK1_NO_EXIST = 39;                // 磁盘1不存在
    static final int GPS_ALARM_TYPE_DISK2_NO_EXIST = 40;               //  磁盘2不存在
    static final int GPS_ALARM_TYPE_GPS_UNENABLE = 45;    //   定位模块失效

    static final int GPS_ALARM_TYPE_DEV_DISONLINE = 67;   // 设备掉线(即将关闭)
    
    static final int GPS_ALARM_TYPE_END_USEDEFINE= 51;			//	用户自定义报警恢复
    static final int GPS_ALARM_TYPE_END_URGENCY_BUTTON= 52;		//	紧急求助报警恢复
    static final int GPS_ALARM_TYPE_END_SHAKE= 53;					//	震动报警恢复
    static final int GPS_ALARM_TYPE_END_VIDEO_LOST= 54;			//	视频丢失报警恢复
    static final int GPS_ALARM_TYPE_END_VIDEO_MASK= 55;			//	视频遮挡报警恢复
    static final int GPS_ALARM_TYPE_END_DOOR_OPEN_LAWLESS= 56;	//	非法开门报警恢复
    static final int GPS_ALARM_TYPE_END_WRONG_PWD= 57;			//	密码出错报警恢复
    static final int GPS_ALARM_TYPE_END_FIRE_LOWLESS= 58;		//	非法点火报警恢复
    static final int GPS_ALARM_TYPE_END_TEMPERATOR= 59;			//	温湿度异常报警恢复
    static final int GPS_ALARM_TYPE_END_DISK_ERROR= 60;			//	磁盘错误报警恢复
    static final int GPS_ALARM_TYPE_END_OVERSPEED= 61;			//	超速报警恢复
    static final int GPS_ALARM_TYPE_END_BEYOND_BOUNDS= 62;		//	越界报警恢复
    static final int GPS_ALARM_TYPE_END_DOOR_ABNORMAL= 63;		//	车门异常报警恢复
    static final int GPS_ALARM_TYPE_END_PARK_TOO_LONG= 64;		//	停车时间过长报警恢复
    static final int GPS_ALARM_TYPE_END_MOTION= 65;			//	进入运动状态报警恢复
    static final int GPS_ALARM_TYPE_ACC_OFF= 66;			//	ACC关报警
    static final int GPS_ALARM_TYPE_END_GPS_SIGNAL_LOSS =68;  // GPS信号丢失恢复
    static final int GPS_ALARM_TYPE_END_IO_1 = 69;				//IO1报警恢复
    static final int GPS_ALARM_TYPE_END_IO_2 = 70;              //IO2报警恢复
    static final int GPS_ALARM_TYPE_END_IO_3 = 71;              //IO3报警恢复
    static final int GPS_ALARM_TYPE_END_IO_4 = 72;              //IO4报警恢复
    static final int GPS_ALARM_TYPE_END_IO_5 = 73;              //IO5报警恢复
    static final int GPS_ALARM_TYPE_END_IO_6 = 74;              //IO6报警恢复
    static final int GPS_ALARM_TYPE_END_IO_7 = 75;              //IO7报警恢复
    static final int GPS_ALARM_TYPE_END_IO_8 = 76;              //IO8报警恢复
    static final int GPS_ALARM_TYPE_END_IN_FENCE = 77;          //进围栏恢复
    static final int GPS_ALARM_TYPE_END_OUT_FENCE = 78;         //出围栏恢复
    static final int GPS_ALARM_TYPE_END_IN_FENCE_OVER_SPEED = 79;   //进区域超速报警恢复
    static final int GPS_ALARM_TYPE_END_OUT_FENCE_OVER_SPEED = 80;  //出区域超速报警恢复
    static final int GPS_ALARM_TYPE_END_IN_FENCE_LOW_SPEED = 81;    //进区域低速报警恢复
    static final int GPS_ALARM_TYPE_END_OUT_FENCE_LOW_SPEED = 82;   //出区域低速报警恢复
    static final int GPS_ALARM_TYPE_END_IN_FENCE_STOP = 83;         //进区域停车恢复
    static final int GPS_ALARM_TYPE_END_OUT_FENCE_STOP = 84;        //出区域停车恢复
    static final int GPS_ALARM_TYPE_END_GPS_UNENABLE = 85;

	/**
	 * Icon resource ids for icon style 1, indexed as [status][direction]. The six rows are status
	 * 0 normal, 1 offline, 2 alarm, 3 no fix, 4 parked with ACC on and 5 parked with ACC off. The
	 * eight columns are the compass sectors 0 to 7 from getDirection, north first and then
	 * clockwise. parseStatusImage reads this table for icon 1 and for any icon value outside 1 to
	 * 10, so each row must keep eight entries.
	 */
	static final int[][] dev_1_image = {
		{R.drawable.device_1_online_1, R.drawable.device_1_online_2, R.drawable.device_1_online_3, R.drawable.device_1_online_4,  R.drawable.device_1_online_5, R.drawable.device_1_online_6, R.drawable.device_1_online_7, R.drawable.device_1_online_8 },	// 正常状态
		{R.drawable.device_1_offline_1, R.drawable.device_1_offline_2, R.drawable.device_1_offline_3, R.drawable.device_1_offline_4,  R.drawable.device_1_offline_5, R.drawable.device_1_offline_6, R.drawable.device_1_offline_7, R.drawable.device_1_offline_8 },	// 离线状态
		{R.drawable.device_1_alarm_1, R.drawable.device_1_alarm_2, R.drawable.device_1_alarm_3, R.drawable.device_1_alarm_4,  R.drawable.device_1_alarm_5, R.drawable.device_1_alarm_6, R.drawable.device_1_alarm_7, R.drawable.device_1_alarm_8 },	// 报警状态
		{R.drawable.device_1_nogps_1, R.drawable.device_1_nogps_2, R.drawable.device_1_nogps_3, R.drawable.device_1_nogps_4,  R.drawable.device_1_nogps_5, R.drawable.device_1_nogps_6, R.drawable.device_1_nogps_7, R.drawable.device_1_nogps_8 },	// 无定位状态
		{R.drawable.device_1_stopaccon_1, R.drawable.device_1_stopaccon_2, R.drawable.device_1_stopaccon_3, R.drawable.device_1_stopaccon_4,  R.drawable.device_1_stopaccon_5, R.drawable.device_1_stopaccon_6, R.drawable.device_1_stopaccon_7, R.drawable.device_1_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_1_stopaccoff_1, R.drawable.device_1_stopaccoff_2, R.drawable.device_1_stopaccoff_3, R.drawable.device_1_stopaccoff_4,  R.drawable.device_1_stopaccoff_5, R.drawable.device_1_stopaccoff_6, R.drawable.device_1_stopaccoff_7, R.drawable.device_1_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same [status][direction] layout as dev_1_image, selected when icon is 2.
	 */
	static final int[][] dev_2_image = {
		{R.drawable.device_2_online_1, R.drawable.device_2_online_2, R.drawable.device_2_online_3, R.drawable.device_2_online_4,  R.drawable.device_2_online_5, R.drawable.device_2_online_6, R.drawable.device_2_online_7, R.drawable.device_2_online_8 },	// 正常状态
		{R.drawable.device_2_offline_1, R.drawable.device_2_offline_2, R.drawable.device_2_offline_3, R.drawable.device_2_offline_4,  R.drawable.device_2_offline_5, R.drawable.device_2_offline_6, R.drawable.device_2_offline_7, R.drawable.device_2_offline_8 },	// 离线状态
		{R.drawable.device_2_alarm_1, R.drawable.device_2_alarm_2, R.drawable.device_2_alarm_3, R.drawable.device_2_alarm_4,  R.drawable.device_2_alarm_5, R.drawable.device_2_alarm_6, R.drawable.device_2_alarm_7, R.drawable.device_2_alarm_8 },	// 报警状态
		{R.drawable.device_2_nogps_1, R.drawable.device_2_nogps_2, R.drawable.device_2_nogps_3, R.drawable.device_2_nogps_4,  R.drawable.device_2_nogps_5, R.drawable.device_2_nogps_6, R.drawable.device_2_nogps_7, R.drawable.device_2_nogps_8 },	// 无定位状态
		{R.drawable.device_2_stopaccon_1, R.drawable.device_2_stopaccon_2, R.drawable.device_2_stopaccon_3, R.drawable.device_2_stopaccon_4,  R.drawable.device_2_stopaccon_5, R.drawable.device_2_stopaccon_6, R.drawable.device_2_stopaccon_7, R.drawable.device_2_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_2_stopaccoff_1, R.drawable.device_2_stopaccoff_2, R.drawable.device_2_stopaccoff_3, R.drawable.device_2_stopaccoff_4,  R.drawable.device_2_stopaccoff_5, R.drawable.device_2_stopaccoff_6, R.drawable.device_2_stopaccoff_7, R.drawable.device_2_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same layout, selected when icon is 3.
	 */
	static final int[][] dev_3_image = {
		{R.drawable.device_3_online_1, R.drawable.device_3_online_2, R.drawable.device_3_online_3, R.drawable.device_3_online_4,  R.drawable.device_3_online_5, R.drawable.device_3_online_6, R.drawable.device_3_online_7, R.drawable.device_3_online_8 },	// 正常状态
		{R.drawable.device_3_offline_1, R.drawable.device_3_offline_2, R.drawable.device_3_offline_3, R.drawable.device_3_offline_4,  R.drawable.device_3_offline_5, R.drawable.device_3_offline_6, R.drawable.device_3_offline_7, R.drawable.device_3_offline_8 },	// 离线状态
		{R.drawable.device_3_alarm_1, R.drawable.device_3_alarm_2, R.drawable.device_3_alarm_3, R.drawable.device_3_alarm_4,  R.drawable.device_3_alarm_5, R.drawable.device_3_alarm_6, R.drawable.device_3_alarm_7, R.drawable.device_3_alarm_8 },	// 报警状态
		{R.drawable.device_3_nogps_1, R.drawable.device_3_nogps_2, R.drawable.device_3_nogps_3, R.drawable.device_3_nogps_4,  R.drawable.device_3_nogps_5, R.drawable.device_3_nogps_6, R.drawable.device_3_nogps_7, R.drawable.device_3_nogps_8 },	// 无定位状态
		{R.drawable.device_3_stopaccon_1, R.drawable.device_3_stopaccon_2, R.drawable.device_3_stopaccon_3, R.drawable.device_3_stopaccon_4,  R.drawable.device_3_stopaccon_5, R.drawable.device_3_stopaccon_6, R.drawable.device_3_stopaccon_7, R.drawable.device_3_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_3_stopaccoff_1, R.drawable.device_3_stopaccoff_2, R.drawable.device_3_stopaccoff_3, R.drawable.device_3_stopaccoff_4,  R.drawable.device_3_stopaccoff_5, R.drawable.device_3_stopaccoff_6, R.drawable.device_3_stopaccoff_7, R.drawable.device_3_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same layout, selected when icon is 4.
	 */
	static final int[][] dev_4_image = {
		{R.drawable.device_4_online_1, R.drawable.device_4_online_2, R.drawable.device_4_online_3, R.drawable.device_4_online_4,  R.drawable.device_4_online_5, R.drawable.device_4_online_6, R.drawable.device_4_online_7, R.drawable.device_4_online_8 },	// 正常状态
		{R.drawable.device_4_offline_1, R.drawable.device_4_offline_2, R.drawable.device_4_offline_3, R.drawable.device_4_offline_4,  R.drawable.device_4_offline_5, R.drawable.device_4_offline_6, R.drawable.device_4_offline_7, R.drawable.device_4_offline_8 },	// 离线状态
		{R.drawable.device_4_alarm_1, R.drawable.device_4_alarm_2, R.drawable.device_4_alarm_3, R.drawable.device_4_alarm_4,  R.drawable.device_4_alarm_5, R.drawable.device_4_alarm_6, R.drawable.device_4_alarm_7, R.drawable.device_4_alarm_8 },	// 报警状态
		{R.drawable.device_4_nogps_1, R.drawable.device_4_nogps_2, R.drawable.device_4_nogps_3, R.drawable.device_4_nogps_4,  R.drawable.device_4_nogps_5, R.drawable.device_4_nogps_6, R.drawable.device_4_nogps_7, R.drawable.device_4_nogps_8 },	// 无定位状态
		{R.drawable.device_4_stopaccon_1, R.drawable.device_4_stopaccon_2, R.drawable.device_4_stopaccon_3, R.drawable.device_4_stopaccon_4,  R.drawable.device_4_stopaccon_5, R.drawable.device_4_stopaccon_6, R.drawable.device_4_stopaccon_7, R.drawable.device_4_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_4_stopaccoff_1, R.drawable.device_4_stopaccoff_2, R.drawable.device_4_stopaccoff_3, R.drawable.device_4_stopaccoff_4,  R.drawable.device_4_stopaccoff_5, R.drawable.device_4_stopaccoff_6, R.drawable.device_4_stopaccoff_7, R.drawable.device_4_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same layout, selected when icon is 5.
	 */
	static final int[][] dev_5_image = {
		{R.drawable.device_5_online_1, R.drawable.device_5_online_2, R.drawable.device_5_online_3, R.drawable.device_5_online_4,  R.drawable.device_5_online_5, R.drawable.device_5_online_6, R.drawable.device_5_online_7, R.drawable.device_5_online_8 },	// 正常状态
		{R.drawable.device_5_offline_1, R.drawable.device_5_offline_2, R.drawable.device_5_offline_3, R.drawable.device_5_offline_4,  R.drawable.device_5_offline_5, R.drawable.device_5_offline_6, R.drawable.device_5_offline_7, R.drawable.device_5_offline_8 },	// 离线状态
		{R.drawable.device_5_alarm_1, R.drawable.device_5_alarm_2, R.drawable.device_5_alarm_3, R.drawable.device_5_alarm_4,  R.drawable.device_5_alarm_5, R.drawable.device_5_alarm_6, R.drawable.device_5_alarm_7, R.drawable.device_5_alarm_8 },	// 报警状态
		{R.drawable.device_5_nogps_1, R.drawable.device_5_nogps_2, R.drawable.device_5_nogps_3, R.drawable.device_5_nogps_4,  R.drawable.device_5_nogps_5, R.drawable.device_5_nogps_6, R.drawable.device_5_nogps_7, R.drawable.device_5_nogps_8 },	// 无定位状态
		{R.drawable.device_5_stopaccon_1, R.drawable.device_5_stopaccon_2, R.drawable.device_5_stopaccon_3, R.drawable.device_5_stopaccon_4,  R.drawable.device_5_stopaccon_5, R.drawable.device_5_stopaccon_6, R.drawable.device_5_stopaccon_7, R.drawable.device_5_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_5_stopaccoff_1, R.drawable.device_5_stopaccoff_2, R.drawable.device_5_stopaccoff_3, R.drawable.device_5_stopaccoff_4,  R.drawable.device_5_stopaccoff_5, R.drawable.device_5_stopaccoff_6, R.drawable.device_5_stopaccoff_7, R.drawable.device_5_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same layout, selected when icon is 6.
	 */
	static final int[][] dev_6_image = {
		{R.drawable.device_6_online_1, R.drawable.device_6_online_2, R.drawable.device_6_online_3, R.drawable.device_6_online_4,  R.drawable.device_6_online_5, R.drawable.device_6_online_6, R.drawable.device_6_online_7, R.drawable.device_6_online_8 },	// 正常状态
		{R.drawable.device_6_offline_1, R.drawable.device_6_offline_2, R.drawable.device_6_offline_3, R.drawable.device_6_offline_4,  R.drawable.device_6_offline_5, R.drawable.device_6_offline_6, R.drawable.device_6_offline_7, R.drawable.device_6_offline_8 },	// 离线状态
		{R.drawable.device_6_alarm_1, R.drawable.device_6_alarm_2, R.drawable.device_6_alarm_3, R.drawable.device_6_alarm_4,  R.drawable.device_6_alarm_5, R.drawable.device_6_alarm_6, R.drawable.device_6_alarm_7, R.drawable.device_6_alarm_8 },	// 报警状态
		{R.drawable.device_6_nogps_1, R.drawable.device_6_nogps_2, R.drawable.device_6_nogps_3, R.drawable.device_6_nogps_4,  R.drawable.device_6_nogps_5, R.drawable.device_6_nogps_6, R.drawable.device_6_nogps_7, R.drawable.device_6_nogps_8 },	// 无定位状态
		{R.drawable.device_6_stopaccon_1, R.drawable.device_6_stopaccon_2, R.drawable.device_6_stopaccon_3, R.drawable.device_6_stopaccon_4,  R.drawable.device_6_stopaccon_5, R.drawable.device_6_stopaccon_6, R.drawable.device_6_stopaccon_7, R.drawable.device_6_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_6_stopaccoff_1, R.drawable.device_6_stopaccoff_2, R.drawable.device_6_stopaccoff_3, R.drawable.device_6_stopaccoff_4,  R.drawable.device_6_stopaccoff_5, R.drawable.device_6_stopaccoff_6, R.drawable.device_6_stopaccoff_7, R.drawable.device_6_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same layout, selected when icon is 7.
	 */
	static final int[][] dev_7_image = {
		{R.drawable.device_7_online_1, R.drawable.device_7_online_2, R.drawable.device_7_online_3, R.drawable.device_7_online_4,  R.drawable.device_7_online_5, R.drawable.device_7_online_6, R.drawable.device_7_online_7, R.drawable.device_7_online_8 },	// 正常状态
		{R.drawable.device_7_offline_1, R.drawable.device_7_offline_2, R.drawable.device_7_offline_3, R.drawable.device_7_offline_4,  R.drawable.device_7_offline_5, R.drawable.device_7_offline_6, R.drawable.device_7_offline_7, R.drawable.device_7_offline_8 },	// 离线状态
		{R.drawable.device_7_alarm_1, R.drawable.device_7_alarm_2, R.drawable.device_7_alarm_3, R.drawable.device_7_alarm_4,  R.drawable.device_7_alarm_5, R.drawable.device_7_alarm_6, R.drawable.device_7_alarm_7, R.drawable.device_7_alarm_8 },	// 报警状态
		{R.drawable.device_7_nogps_1, R.drawable.device_7_nogps_2, R.drawable.device_7_nogps_3, R.drawable.device_7_nogps_4,  R.drawable.device_7_nogps_5, R.drawable.device_7_nogps_6, R.drawable.device_7_nogps_7, R.drawable.device_7_nogps_8 },	// 无定位状态
		{R.drawable.device_7_stopaccon_1, R.drawable.device_7_stopaccon_2, R.drawable.device_7_stopaccon_3, R.drawable.device_7_stopaccon_4,  R.drawable.device_7_stopaccon_5, R.drawable.device_7_stopaccon_6, R.drawable.device_7_stopaccon_7, R.drawable.device_7_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_7_stopaccoff_1, R.drawable.device_7_stopaccoff_2, R.drawable.device_7_stopaccoff_3, R.drawable.device_7_stopaccoff_4,  R.drawable.device_7_stopaccoff_5, R.drawable.device_7_stopaccoff_6, R.drawable.device_7_stopaccoff_7, R.drawable.device_7_stopaccoff_8 },	// 停车ACC关状态
	};
	/**
	 * Same six-by-eight shape, selected when icon is 8.
	 */
	static final int[][] dev_8_image = {
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8 },	// 正常状态
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8},	// 离线状态
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8},	// 报警状态
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8},	// 无定位状态
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8},	// 停车ACC开状态
		{R.drawable.device_8_online_1, R.drawable.device_8_online_2, R.drawable.device_8_online_3, R.drawable.device_8_online_4,  R.drawable.device_8_online_5, R.drawable.device_8_online_6, R.drawable.device_8_online_7, R.drawable.device_8_online_8},	// 停车ACC关状态
	};
	
	/**
	 * Same layout, selected when icon is 9.
	 */
	static final int[][] dev_9_image = {	
		{R.drawable.device_9_online_1, R.drawable.device_9_online_2, R.drawable.device_9_online_3, R.drawable.device_9_online_4,  R.drawable.device_9_online_5, R.drawable.device_9_online_6, R.drawable.device_9_online_7, R.drawable.device_9_online_8 },	// 正常状态
		{R.drawable.device_9_offline_1, R.drawable.device_9_offline_2, R.drawable.device_9_offline_3, R.drawable.device_9_offline_4,  R.drawable.device_9_offline_5, R.drawable.device_9_offline_6, R.drawable.device_9_offline_7, R.drawable.device_9_offline_8 },	// 离线状态
		{R.drawable.device_9_alarm_1, R.drawable.device_9_alarm_2, R.drawable.device_9_alarm_3, R.drawable.device_9_alarm_4,  R.drawable.device_9_alarm_5, R.drawable.device_9_alarm_6, R.drawable.device_9_alarm_7, R.drawable.device_9_alarm_8 },	// 报警状态
		{R.drawable.device_9_nogps_1, R.drawable.device_9_nogps_2, R.drawable.device_9_nogps_3, R.drawable.device_9_nogps_4,  R.drawable.device_9_nogps_5, R.drawable.device_9_nogps_6, R.drawable.device_9_nogps_7, R.drawable.device_9_nogps_8 },	// 无定位状态
		{R.drawable.device_9_stopaccon_1, R.drawable.device_9_stopaccon_2, R.drawable.device_9_stopaccon_3, R.drawable.device_9_stopaccon_4,  R.drawable.device_9_stopaccon_5, R.drawable.device_9_stopaccon_6, R.drawable.device_9_stopaccon_7, R.drawable.device_9_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_9_stopaccoff_1, R.drawable.device_9_stopaccoff_2, R.drawable.device_9_stopaccoff_3, R.drawable.device_9_stopaccoff_4,  R.drawable.device_9_stopaccoff_5, R.drawable.device_9_stopaccoff_6, R.drawable.device_9_stopaccoff_7, R.drawable.device_9_stopaccoff_8 },	// 停车ACC关状态
	};
	
	/**
	 * Same layout, selected when icon is 10.
	 */
	static final int[][] dev_10_image = {	
		{R.drawable.device_10_online_1, R.drawable.device_10_online_2, R.drawable.device_10_online_3, R.drawable.device_10_online_4,  R.drawable.device_10_online_5, R.drawable.device_10_online_6, R.drawable.device_10_online_7, R.drawable.device_10_online_8 },	// 正常状态
		{R.drawable.device_10_offline_1, R.drawable.device_10_offline_2, R.drawable.device_10_offline_3, R.drawable.device_10_offline_4,  R.drawable.device_10_offline_5, R.drawable.device_10_offline_6, R.drawable.device_10_offline_7, R.drawable.device_10_offline_8 },	// 离线状态
		{R.drawable.device_10_alarm_1, R.drawable.device_10_alarm_2, R.drawable.device_10_alarm_3, R.drawable.device_10_alarm_4,  R.drawable.device_10_alarm_5, R.drawable.device_10_alarm_6, R.drawable.device_10_alarm_7, R.drawable.device_10_alarm_8 },	// 报警状态
		{R.drawable.device_10_nogps_1, R.drawable.device_10_nogps_2, R.drawable.device_10_nogps_3, R.drawable.device_10_nogps_4,  R.drawable.device_10_nogps_5, R.drawable.device_10_nogps_6, R.drawable.device_10_nogps_7, R.drawable.device_10_nogps_8 },	// 无定位状态
		{R.drawable.device_10_stopaccon_1, R.drawable.device_10_stopaccon_2, R.drawable.device_10_stopaccon_3, R.drawable.device_10_stopaccon_4,  R.drawable.device_10_stopaccon_5, R.drawable.device_10_stopaccon_6, R.drawable.device_10_stopaccon_7, R.drawable.device_10_stopaccon_8 },	// 停车ACC开状态
		{R.drawable.device_10_stopaccoff_1, R.drawable.device_10_stopaccoff_2, R.drawable.device_10_stopaccoff_3, R.drawable.device_10_stopaccoff_4,  R.drawable.device_10_stopaccoff_5, R.drawable.device_10_stopaccoff_6, R.drawable.device_10_stopaccoff_7, R.drawable.device_10_stopaccoff_8 },	// 停车ACC关状态
	};

	/**
	 * Decodes the raw status words into a six-slot array: [0] comma-joined alarm texts, [1]
	 * comma-joined normal texts, [2] "1" when ACC is on, [3] "1" when parked with ACC on, [4] "1"
	 * when the position fix is missing, [5] "1" when parked with ACC off. A flag that is not set
	 * holds "". Every slot is non-null, so callers call length() and equals() on it directly. app
	 * must be a GViewerApp, because the helpers cast it before insertAlarmStatus.
	 */
	public static String[] parseStatusInfo(Application app, Integer status1, Integer status2, Integer parkTime, Integer speed, boolean isGpsDevice){
		String[] ret; 
		// A null status1 yields six empty strings, which downstream code reads as no alarm, ACC
		// off, not parked and no missing-fix flag.
		if( status1 == null ){
			ret = new String[]{ "", "", "", "", "", "" };
			return ret;
		}
		
		// Slot 4 is filled right away from the fix bits; slots 2, 3 and 5 are filled at the end
		// from bAccon and bStop.
		ret = new String[6];	
		
		boolean bAccon = false;
		boolean bStop = false;
		
		List<String> normal = new ArrayList<String>();
		List<String> alarm = new ArrayList<String>();

		int sStatus = status1;
		int sStatus2 = 0;
		// A null status2 is treated as 0, so the fence, flow and status2 no-fix bits are all off.
		if(status2 != null)
			sStatus2 = status2;
		
		long temp;		

		// The fix is missing when bit 0 of status1 is clear, or when bit 18 of status2 is set even
		// though bit 0 is set. Both cases add the same text and set slot 4.
		temp = ((sStatus >> 0) & 0x1);
		if(temp <= 0 )
		{
			normal.add( app.getString(R.string.gpsUnvalid) );
			ret[4] = "1";
		} else if ( (((sStatus2 >> 18) & 0x1) == 1)) {
			normal.add( app.getString(R.string.gpsUnvalid) );
			ret[4] = "1";
		}else
		{
			ret[4] = "";
		}

		// Bit 1 is ACC; it also decides between the two parking variants further down.
		temp = ((sStatus >> 1) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.accOpen) );
			bAccon = true;
		}else
		{
			// ACC off is a plain state, so a vehicle parked with ACC off is not in alarm.
			normal.add( app.getString(R.string.accClose) );
		}
		
		// Bits 2 to 6 each add one independent normal text when set and add nothing when clear.
		temp = ((sStatus >> 2) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.turnLeft) );
		}

		temp = ((sStatus >> 3) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.turnRight) );
		}

		temp = ((sStatus >> 4) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.brake) );
		}

		temp = ((sStatus >> 5) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.turnPositive) );
		}

		temp = ((sStatus >> 6) & 0x1);
		if(temp > 0 )
		{
			normal.add( app.getString(R.string.turnReserve) );
		}
		
		//GPS模块状态
		parseGpsModuleStatus(app, sStatus, normal, alarm);

		// Disk bits 8, 9 and 28 to 30 and network bits 10 to 12 are decoded only when isGpsDevice
		// is false.
		if(!isGpsDevice){
			parseDiskStatus(app, sStatus, normal, alarm);
			
			//3G模块状态
			parse3GModuleStatus(app, sStatus, normal, alarm);
		}

		//停车判断
		temp = ((sStatus >> 13) & 0x1);
		// Parking needs bit 13 set, a non-null parkTime and speed, and a speed of exactly 0, so a
		// report with bit 13 and a non-zero speed is not parked. With ACC on, the parkAccon text
		// is used only from 180 seconds: parkTime 3725 gives the parkAccon text plus "(1:2:5)",
		// while 120 seconds gives the still text plus "(0:2:0)".
		if(temp > 0 && parkTime !=null && speed != null && speed==0)
		{
			// bStop is set for any park time, so slot 3 or 5 can be "1" below 180 seconds;
			// parseStatusTip repeats the 180-second test before it reports idle.
			bStop = true;
			if(bAccon && parkTime >= 180){
				normal.add( app.getString(R.string.parkAccon)+"("+formatSecond2Time(parkTime)+")");
			}else{
				normal.add( app.getString(R.string.still)+"("+formatSecond2Time(parkTime)+")");
			}
		}

		// Overspeed bit 14 goes straight to the alarm list without the shield check.
		temp = ((sStatus >> 14) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.overSpeed) );
		}
		
		//解析电子围栏
		parseMapFenceStatus(app, sStatus2, alarm);
		
		//解析流量状态
		parseFlowStatus(app, sStatus2, alarm);

		//报警状态
		if (alarm.size() > 0)
		{
			// Alarm texts keep the call order above: antenna, disks, network, overspeed, fence,
			// flow.
			ret[0] = StringUtils.join(alarm, ",");
			
		}
		else
		{
			ret[0] = "";
		}	 
		
		// 状态
		if (normal.size() > 0)
		{
			// Normal texts keep their insertion order: fix, ACC, bits 2 to 6, antenna, disks,
			// network, parking.
			ret[1] = StringUtils.join(normal, ",");
		}
		else
		{
			ret[1] = "";
		}

		//点火
		if(!bAccon)
			ret[2] = "";//熄火
		else
			ret[2] = "1";//点火
		
		//停车
		ret[3] = "";
		ret[5] = "";
		
		// At most one of slots 3 and 5 becomes "1", and only when parked; ACC decides which one.
		if(bStop)
		{
			if( bAccon )
			{
				ret[3] = "1";//停车ACC开
			}else
			{
				ret[5] = "1";//停车ACC关
			}
		}
		
		return ret;
	}
	
	//解析GPS模块状态信息
	public static void parseGpsModuleStatus(Application app, int sStatus, List<String> normal, List<String> alarm){
		//GPS天线未接或被剪断
		long temp = ((sStatus >> 7) & 0x1);
		// Bit 7 clear is the failure case; when it is set, the antenna-normal text goes to the
		// normal list.
		if(temp <= 0)
		{
			// Routed through insertAlarmStatus with GPS_ALARM_TYPE_GPS_SIGNAL_LOSS, so if the app
			// shields that type the text lands in the normal list. The cast fails at runtime
			// unless app is a GViewerApp.
			insertAlarmStatus((GViewerApp) app, GPS_ALARM_TYPE_GPS_SIGNAL_LOSS, normal, alarm, app.getString(R.string.gpsAntennaUnvalid));
		}else
		{
			normal.add( app.getString(R.string.gpsAntennaNormal) );
		}
	}
	
	//解析硬盘状态信息
	public static void parseDiskStatus(Application app, int sStatus, List<String> normal, List<String> alarm){
		// Disk codes are two-bit values: 0 and 2 are the fault codes with the no-exist and
		// no-power texts, 1 is normal, and 3 also gets the normal text from getDiskStatus.
		int disk1;
		int disk2;
		//硬盘
		disk1 = ((sStatus >> 8) & 0x3);
		// Bit 28 selects the two-disk layout, with the second disk's code in bits 29 and 30.
		int diskCount = ((sStatus >> 28) & 0x1);
		if(diskCount > 0){
			disk2 = ((sStatus >> 29) & 0x3);
			
			//两块磁盘都不正常时才报警
			boolean isAlarm = false;
			// With two disks an alarm is raised only if neither code is 1. Disk1 0 with disk2 1
			// makes isAlarm false, so disk1's no-exist text is still shown but in the normal list.
			// Disk1 0 with disk2 2 sends both texts to the alarm path.
			if((disk1 != 1) && (disk2 != 1)){
				isAlarm = true;
			}
			String strDisk = getDiskStatus(app, disk1, app.getString(R.string.disk1), isAlarm);
			if(getDiskAlarm(disk1, isAlarm)){
				// Disk alarms also pass through insertAlarmStatus, so a shielded DISK1 or DISK2
				// type moves them to the normal list.
				insertAlarmStatus((GViewerApp) app, GPS_ALARM_TYPE_DISK1_NO_EXIST, normal, alarm, strDisk);
			}else{
				normal.add( strDisk );
			}
			strDisk = getDiskStatus(app, disk2, app.getString(R.string.disk2), isAlarm);
			if(getDiskAlarm(disk2, isAlarm)){
				insertAlarmStatus((GViewerApp) app, GPS_ALARM_TYPE_DISK2_NO_EXIST, normal, alarm, strDisk);
			}else{
				normal.add( strDisk );
			}
		}else{
			// A single disk always alarms on code 0 or 2 and uses the generic disk label instead
			// of disk1.
			String strDisk = getDiskStatus(app, disk1, app.getString(R.string.disk), true);
			if(getDiskAlarm(disk1, true)){
				insertAlarmStatus((GViewerApp) app, GPS_ALARM_TYPE_DISK1_NO_EXIST, normal, alarm, strDisk);
			}else{
				normal.add( strDisk );
			}
		}
	}
	
	//获取硬盘状态描述
	public static String getDiskStatus(Application app, Integer status, String disk, boolean isAlarm){
		// Prefixes the disk label to a status word: 0 gives the no-exist text, 2 the no-power
		// text, and any other code, 3 included, the normal text.
		String info;
		
		if(status == 0)
		{
			if(isAlarm)
				info = disk+app.getString(R.string.diskNoExist);
			else
				info = disk+app.getString(R.string.diskNoExist);
		}else if(status == 2)
		{
			if(isAlarm)
				info = disk+app.getString(R.string.diskNoElec);
			else
				info = disk+app.getString(R.string.diskNoElec);
		}else
		{
			info = disk+app.getString(R.string.diskNormal);
		}
		return info;
	}
	
	//判断硬盘报警
	public static boolean getDiskAlarm(Integer status, boolean isAlarm){
		// True only for the fault codes 0 or 2 when isAlarm is true; code 1, code 3, or isAlarm
		// false give false.
		boolean ret = false;
		if(status == 0)
		{
			if(isAlarm)
				ret = true;
		}else if(status == 2)
		{
			if(isAlarm)
				ret = true;
		}
		return ret;
	}
	
	//停车时长达到180秒
	public static boolean isParkOverTime(Integer parkTime){
		// The threshold is inclusive: 180 gives true and 179 false. parkTime is unboxed, so null
		// raises NullPointerException.
		if(parkTime >= 180)
			return true;
		else
			return false;
	}
	
	//判断停车
	public static boolean isParkEvent(Integer status1, Integer parkTime){
		int temp;
		// A park event needs status1 bit 13 and at least 180 seconds; unlike parseStatusInfo,
		// speed is not checked. status1 is always unboxed and parkTime only when bit 13 is set, so
		// a null in those cases raises NullPointerException.
		temp = ((status1 >> 13) & 0x1);
		if(temp > 0 ){
			return isParkOverTime(parkTime);
		}
		return false;
	}
	
	//解析3G模块状态信息
	public static void parse3GModuleStatus(Application app, int status1, List<String> normal, List<String> alarm){
			// Bits 10 to 12 form a network code from 0 to 7, and each value has a branch. 0 gives
			// the no-SIM text, 1 and 2 poor, 3 normal, 4 good, 5 excellent and 7 closed, all in
			// the normal list. Only 6 goes to the alarm list, added directly and not through the
			// shield check.
			long netFlag = ((status1 >> 10) & 0x7);
			if(netFlag == 0)
			{
				normal.add(app.getString(R.string.netSimNoExist));
			}else if(netFlag == 1)
			{
				normal.add( app.getString(R.string.netPoor) );
			}else if(netFlag == 2)
			{
				normal.add( app.getString(R.string.netPoor) );
			}else if(netFlag == 3)
			{
				normal.add( app.getString(R.string.netNormal) );
			}else if(netFlag == 4)
			{
				normal.add( app.getString(R.string.netGood) );
			}else if(netFlag == 5)
			{
				normal.add( app.getString(R.string.netExcellent) );
			}else if(netFlag == 6)
			{
				//网络模块坏
				alarm.add(app.getString(R.string.netNoExist));
			}else if(netFlag == 7)
			{
				//网络模块关闭
				normal.add(app.getString(R.string.netClose));
			}
	}
	
	//解析电子围栏状态
	public static void parseMapFenceStatus(Application app, int status2, List<String> alarm){
		// Each of status2 bits 0 to 7 adds its own fence alarm text independently, so several can
		// appear together: status2 0x05 adds the fence-in and fence-in-overspeed texts. These are
		// added without the shield check.
		long temp;
		temp = ((status2 >> 0) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_in) );
		}
		temp = ((status2 >> 1) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_out) );
		}
		temp = ((status2 >> 2) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_in_overspeed) );
		}
		temp = ((status2 >> 3) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_out_overspeed) );
		}
		temp = ((status2 >> 4) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_in_lowspeed) );
		}
		temp = ((status2 >> 5) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_out_lowspeed) );
		}
		temp = ((status2 >> 6) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_in_stop) );
		}
		temp = ((status2 >> 7) & 0x1);
		if(temp > 0 )
		{
			alarm.add( app.getString(R.string.alarm_fence_out_stop) );
		}
	}
	
	//解析流量状态
	public static void parseFlowStatus(Application app, int status2, List<String> alarm){
		long temp1, temp2;
		
		// Bit 9 takes precedence over bit 8: with bit 9 set both over texts are added, with only
		// bit 8 set both remind texts are added, and with neither nothing is added.
		temp1 = ((status2 >> 9) & 0x1);
		temp2 = ((status2 >> 8) & 0x1);
		if(temp1 > 0 )
		{
			alarm.add( app.getString(R.string.alarm_flow_day_over) );
		}else if(temp2 > 0){
			alarm.add( app.getString(R.string.alarm_flow_day_remind) );
		}
		if(temp1 > 0 )
		{
			alarm.add( app.getString(R.string.alarm_flow_month_over) );
		}else if(temp2 > 0){
			alarm.add( app.getString(R.string.alarm_flow_month_remind) );
		}
	}
	
	//解析状态文本
	public static String parseStatusTip(GViewerApp app, DeviceStatus real, int devType){
		// Picks one summary text. It gives offline when online is not above 0, the alarm text when
		// slot 0 is non-empty, and idle only when parked with ACC on for at least 180 seconds.
		// Otherwise it gives the normal text, which for devType 1 also carries the speed with its
		// unit. real and its online value must be non-null, since online is unboxed.
		String tip;
		
		String[] ret = parseStatusInfo(app, real.getStatus1(), real.getStatus2(), real.getParkTime(), real.getSpeed(), real.isGpsDevice());
		
		if(real.getOnline() > 0 )
		{
			if( ret[0].length() > 0 )
			{
				tip = app.getString(R.string.gps_alarm);
			}else
			{
				boolean accon = false;
				if(ret[2].equals("1"))
				{
					accon = true;
				}
				boolean still = false;
				if(ret[3].equals("1"))
				{
					still = true;
				}
				
				// isParkOverTime is reached only when slot 3 is "1", which parseStatusInfo sets
				// only with a non-null parkTime, so that unboxing never sees null here.
				if( !still || !accon || !isParkOverTime(real.getParkTime()) ){
					if(devType == 1)
						tip = app.getString(R.string.gps_normal) + "("+ getSpeedString(app, real.getSpeed(),real.getStatus1()) + ")";
					else
						tip = app.getString(R.string.gps_normal);
				} else
				{
					tip = app.getString(R.string.gps_idle);
				}
			}
		}
		else
		{
			tip = app.getString(R.string.gps_offline);
		}

		return tip;
	}
	
	/**
	 * Chooses a map icon. devType 3 gets one of two DVR drawables by online state; other types get
	 * dev_N_image[status][direction], where N is icon. With bWebVersion no drawable is looked up
	 * and a code is returned instead: 0 normal, 1 offline, 2 no fix, 3 alarm, 9 parked with ACC
	 * on, 10 parked with ACC off. devType is unboxed and must be non-null.
	 */
	public static Integer parseStatusImage(Application app, Integer devType, DeviceStatusInfo real, Integer icon, boolean bShowDirection, 
			boolean bWebVersion){
		Integer ret;
		//0-正常 1-离线 2-报警 3-无定位 4-停车ACC开 5-停车ACC关
		
		if(devType == 3){ //DVR
			// Only a positive online value shows the online DVR icon; a null status or null online
			// shows the offline one.
			if( real != null && real.getOnline() != null && real.getOnline() > 0){
				ret = R.drawable.dvr_online;
			}else {
				ret = R.drawable.dvr_offline;
			} 
		}else{
			// A missing icon style falls back to style 1.
			if(icon == null)
				icon = 1;
			Integer devImage = 1;
			Integer status = 0;
			// Column 2 is used whenever direction is not shown or there is no status; getDirection
			// maps a 90 degree heading to the same column.
			Integer direction = 2;
			// A null status draws the offline row.
			if(real == null ){
				devImage = 1;
				status = 1;
			}else{
				String[] ret1 = parseStatusInfo(app, real.getStatus1(), real.getStatus2(), real.getParkTime(), real.getSpeed(), real.isGpsDevice());
				if(real.getOnline()!= null && real.getOnline() > 0 ){
					// Priority when online: missing fix first, then any alarm, then parked, then
					// normal. A device with no fix and an active alarm therefore gets the no-fix
					// icon.
					if( ret1[4].length() > 0 ){  //无定位
						devImage = 2;
						status = 3;
					}else if( ret1[0].length() > 0 ){	//报警
						devImage = 3;
						status = 2;
					}else {
						boolean accon = false;
						if(ret1[2].equals("1"))
						{
							accon = true;
						}
						// Stopped with ACC on sets [3], stopped with ACC off sets [5].
						boolean still = false;
						if(ret1[3].equals("1") || ret1[5].equals("1"))
						{
							still = true;
						}
						
						if(still){
							if(accon){
								devImage = 9;
								status = 4;
							}
							else{
								devImage = 10;
								status = 5;
							}
						}else{
							devImage = 0;
							status = 0;
						}
					}
				}else{
					// Null or non-positive online draws the offline row, whatever the decoded
					// flags say.
					devImage = 1;
					status = 1;
				}
				
				if(bShowDirection){
					// The heading is applied for offline devices too, as long as the status object
					// is non-null.
					direction = GpsUtil.getDirection(real.getHuangXiang());
				}
			}

			if(bWebVersion){
				ret = devImage;
			}else{
				if(icon == 1){
					ret = dev_1_image[status][direction];
				}
				else if(icon == 2){
					ret = dev_2_image[status][direction];
				}
				else if(icon == 3){
					ret = dev_3_image[status][direction];
				}
				else if(icon == 4){
					ret = dev_4_image[status][direction];
				}
				else if(icon == 5){
					ret = dev_5_image[status][direction];
				}
				else if(icon == 6){
					ret = dev_6_image[status][direction];
				}
				else if(icon == 7){
					ret = dev_7_image[status][direction];
				}
				else if(icon == 8){
					ret = dev_8_image[status][direction];
				}
				else if(icon == 9){
					ret = dev_9_image[status][direction];
				}
				else if(icon == 10){
					ret = dev_10_image[status][direction];
				}
				else{
					ret = dev_1_image[status][direction];
				}
			}
		}
		return ret;
	}
	
	/**
	 * Overload that takes devType and the status object from the vehicle; vehicle must be
	 * non-null.
	 */
	public static Integer parseStatusImage(Application app, VehicleInfo vehicle, Integer icon, boolean bShowDirection, 
			boolean bWebVersion){
		return parseStatusImage(app, vehicle.getDevType(), vehicle.getStatus(), icon, bShowDirection, bWebVersion);
	}
	
	/**
	 * Returns the value unchanged, null included.
	 */
	public static Integer getDistanceValue(Integer val){
		return val;
	}
	
	/**
	 * Fixed labels chosen only by the flag: true gives "M" and false "KM".
	 */
	public static String getDistanceUnit(boolean bIspassenger){
		if(bIspassenger)
			return "M";
		else
			return "KM";
	}
	
	/**
	 * Wraps the localized seconds word in parentheses.
	 */
	public static String getLabelSecond(Application app){
		return "("+app.getString(R.string.second) + ")";
	}
	
	/**
	 * These label helpers always return the kilometre-based resources and do not read the app's
	 * speed unit setting, unlike getLiChengUnit and getSpeedString.
	 */
	public static String getSpeedUnit(Application app){
		return app.getString(R.string.speed_kmPerHour);
	}

	public static String getLabelSpeedUnit(Application app){
		return app.getString(R.string.speed_labelKmPerHour);
	}
	
	public static String getLabelLiChengUnit(Application app){
		return app.getString(R.string.licheng_labelKM);
	}
	
	/**
	 * The value is in tenths: 253 gives "25.3", -15 gives "-1.5" and 250 gives "25.0". Null gives
	 * "0", not an empty string.
	 */
	public static String getTemperature(Integer temp ){
		String ret = "0";
		if(temp != null){
			double val = (double)temp /10.0;
			DecimalFormat df= new DecimalFormat("0.0##");
			ret = df.format(val);
		}
		return ret;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds joined by colons without zero padding: 3725
	 * gives "1:2:5", 59 gives "0:0:59" and 7200 gives "2:0:0". second must be non-null. A negative
	 * value gives "0:0:0", because each part is printed only when it is above zero.
	 */
	public static String formatSecond2Time(Integer second ){
		List<String> ret = new ArrayList<String>();
		if(second >= 3600){
			Integer temp = second / 3600;
			ret.add(temp.toString());
		}else {
			ret.add("0");
		}

		Integer remain = second % 3600;
		if((remain /60) > 0){
			Integer temp = remain / 60;
			ret.add(temp.toString());
		}else{
			ret.add("0");
		}

		Integer temp = remain % 60;
		if(temp > 0){
			ret.add(temp.toString());
		} else{
				ret.add("0");
		}
		return StringUtils.join(ret, ":");
	}
	
	/**
	 * Maps a heading in degrees to one of eight 45 degree sectors, adding 22 so each sector is
	 * centred on its compass point. 22 gives 0, 23 gives 1, 90 gives 2 and 337 gives 7; 359 gives
	 * 8, which & 0x7 wraps back to 0. Null gives 0.
	 */
	public static Integer getDirection(Integer huangXiang){
		Integer ret = 0;
		if(huangXiang != null){
			ret = (huangXiang + 22)/45 & 0x7;
		}
		return ret;
	}
	
	/**
	 * Sector 0 is north and each step turns 45 degrees clockwise, so 2 is east and 6 west; the
	 * same indices select the image columns. The & 0x7 in getDirection keeps the result within 0
	 * to 7, and each of those values has a case.
	 */
	public static String getHuangXiangString(Application app, Integer huangXiang){
		String ret = "";
		Integer direction = GpsUtil.getDirection(huangXiang);
		switch(direction){
			case 0: ret = app.getString( R.string.gps_north); break;
			case 1: ret = app.getString( R.string.gps_northEast); break;
			case 2: ret = app.getString( R.string.gps_east); break;
			case 3: ret = app.getString( R.string.gps_southEast); break;
			case 4: ret = app.getString( R.string.gps_south); break;
			case 5: ret = app.getString( R.string.gps_southWest); break;
			case 6: ret = app.getString( R.string.gps_west); break;
			case 7: ret = app.getString( R.string.gps_northWest); break;
		}
		return ret;
	}
	
	/**
	 * Combines driver name and phone: with both present the result is "name(phone)", with only one
	 * it is that one, and with neither it is a single space rather than an empty string. An empty
	 * name with a phone yields just the phone.
	 */
	public static String getVehicleDriver(DeviceBase device){
		String driver = "";
		if(device.getDriverName() != null)
			driver = device.getDriverName();
		if(device.getDriverTele() != null){
			if(!driver.isEmpty()){
				driver += "(" + device.getDriverTele()+")";
			}else{
				driver = device.getDriverTele();
			}   
		}
		if(driver.isEmpty())
			driver = " ";
		
		return driver;
	}
	
	/**
	 * Builds comma-joined "name" + colon + value pairs, one per temperature sensor. It stops at
	 * tempCount entries and never goes past the four sensor fields or the number of
	 * comma-separated names. With tempCount 2, names "A,B" and sensor values 253 and null, the
	 * result is "A:25.3,B:0" with the localized colon. With tempCount 0 or less the result is a
	 * single space; when it is positive, tempName and status must be non-null.
	 */
	public static String getVehicleTemperature(Application app, DeviceBase device){
		String temperature = null;
		if(device.getTempCount() > 0){
			String[] temp_name = device.getTempName().split(",");
			
			List<Integer> tempSensor = new ArrayList<Integer>();
			DeviceStatus real = device.getStatus();
			tempSensor.add(real.getTempSensor1());
			tempSensor.add(real.getTempSensor2());
			tempSensor.add(real.getTempSensor3());
			tempSensor.add(real.getTempSensor4());
			
			List<String> tempInfo = new ArrayList<String>();
			for(int i=0; i < device.getTempCount(); i++){
				// Stops at whichever limit comes first, so extra names or a tempCount above 4 are
				// ignored.
				if(i>=tempSensor.size())
					break;
				if(i>= temp_name.length)
					break;
				tempInfo.add(temp_name[i]+ app.getString(R.string.colon) + getTemperature(tempSensor.get(i)));
			}
			
			temperature = StringUtils.join(tempInfo, ",");
		}else{
			temperature = " ";
		}
		
		return temperature;
	}
	
	/**
	 * Places an alarm text by type: when the app reports the type as shielded the text goes to the
	 * normal list, otherwise to the alarm list. A shielded condition is still shown but does not
	 * make slot 0 of parseStatusInfo non-empty, so it sets neither the alarm tip nor the alarm
	 * icon.
	 */
	public static void insertAlarmStatus(GViewerApp app, int nAlarmType, List<String> normalStatus, List<String> alarmStatus, String status) {
		 if (app.checkAlarmShield(nAlarmType)) {
			 normalStatus.add(status);
		 } else { 
			 alarmStatus.add(status);
		 }
	}
	
}
