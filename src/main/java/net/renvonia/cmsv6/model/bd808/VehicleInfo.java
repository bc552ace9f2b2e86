/*
 * A device record that also builds its status from a nested status object in the same JSON, and
 * narrows getStatus to that status type.
 */
package net.renvonia.cmsv6.model.bd808;

import net.renvonia.cmsv6.model.DeviceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo extends DeviceBase {

	@Override
	public DeviceStatusInfo getStatus() {
		// Any status stored through setStatus must be a DeviceStatusInfo, or this cast throws
		// ClassCastException.
		return (DeviceStatusInfo) status;
	}

	/** Also reads the nested status object, when the answer carries one. */
	@Override
	public void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		JSONObject statusJson = json.optJSONObject("status");
		if (statusJson != null) {
			DeviceStatusInfo statusInfo = new DeviceStatusInfo();
			statusInfo.readJson(statusJson);
			status = statusInfo;
		}
	}
}
