/*
 * Adds a GPS validity check to the device status, handing the test of status1 to GpsUtil.
 */
package net.renvonia.cmsv6.model.bd808;

import net.renvonia.cmsv6.model.DeviceStatus;
import net.renvonia.cmsv6.util.GpsUtil;

public class DeviceStatusInfo extends DeviceStatus {

	public boolean isGpsValid() {
		return GpsUtil.isGpsValid(status1);
	}
}
