/*
 * Checks how status words become texts and state icons: the text array from parseStatusInfo, the
 * code for the web page or drawable for native views from parseStatusImage, tip texts, and speed
 * and distance strings in either unit. Each status is read from JSON with defaults of online,
 * speed 0, 600 seconds parked and a GPS device, and a test's own keys are appended after these.
 */
package net.renvonia.cmsv6.util;

import static org.junit.Assert.assertEquals;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsUtilTest {
	private final GViewerApp app = AppTestSupport.app();

	private static DeviceStatusInfo status(String json) throws Exception {
		DeviceStatusInfo status = new DeviceStatusInfo();
		status.readJson(new JSONObject("{online:1,speed:0,parkTime:600,gpsDevice:true," + json + "}"));
		return status;
	}

	private String[] info(DeviceStatusInfo s) {
		return GpsUtil.parseStatusInfo(app, s.getStatus1(), s.getStatus2(), s.getParkTime(), s.getSpeed(), s.isGpsDevice());
	}

	private void assertState(String json, int webCode, int drawable) throws Exception {
		// The last argument picks the output: true gives the code used by the map page, false a
		// drawable resource id.
		assertEquals(webCode, (int) GpsUtil.parseStatusImage(app, 1, status(json), 1, false, true));
		assertEquals(drawable, (int) GpsUtil.parseStatusImage(app, 1, status(json), 1, false, false));
	}

	@Test
	public void statusWordsGiveTextsAndStates() throws Exception {
		assertEquals("", info(status("status1:131,speed:562"))[0]);
		assertEquals("ACC on,GPS antenna normal", info(status("status1:131,speed:562"))[1]);
		assertState("status1:131,speed:562", 0, R.drawable.device_1_online_3);
		// This other status word with a higher speed puts an over-speed text in the alarm slot and
		// gives state code 3 with the alarm icon.
		assertEquals("Over speed", info(status("status1:16515,speed:1250"))[0]);
		assertState("status1:16515,speed:1250", 3, R.drawable.device_1_alarm_3);
		assertEquals("1", info(status("status1:130"))[4]);
		assertState("status1:130", 2, R.drawable.device_1_nogps_3);
		// The 600 seconds of parking read as 0:10:0 in the state text.
		assertEquals("ACC on,GPS antenna normal,Parked, ACC on(0:10:0)", info(status("status1:8323"))[1]);
		assertState("status1:8323", 9, R.drawable.device_1_stopaccon_3);
		assertEquals("1", info(status("status1:8321"))[5]);
		assertState("status1:8321", 10, R.drawable.device_1_stopaccoff_3);
		assertState("status1:131,online:0", 1, R.drawable.device_1_offline_3);
		// With the first number 3 and the fifth argument true, the dvr_online and dvr_offline
		// drawables come back for online and offline statuses.
		assertEquals(R.drawable.dvr_online, (int) GpsUtil.parseStatusImage(app, 3, status("status1:131"), 1, true, false));
		assertEquals(R.drawable.dvr_offline, (int) GpsUtil.parseStatusImage(app, 3, status("online:0"), 1, true, false));
	}

	@Test
	public void shieldedAlarmIsShownAsPlainState() throws Exception {
		assertEquals("GPS antenna fault", info(status("status1:3"))[0]);
		// Shielding makes the same status word report no alarm, and its text moves into the state
		// text instead.
		app.setAlarmShield("18");
		assertEquals("", info(status("status1:3"))[0]);
		assertEquals("ACC on,GPS antenna fault", info(status("status1:3"))[1]);
	}

	@Test
	public void speedAndMileageFollowTheUnit() throws Exception {
		assertEquals("Normal(56.2 km/h)", GpsUtil.parseStatusTip(app, status("status1:131,speed:562"), 1));
		assertEquals("Idle", GpsUtil.parseStatusTip(app, status("status1:8323"), 1));
		app.setSpeedUnit(1);
		// With unit 1, a speed of 1000 in tenths of km/h gives 62.1 mph and 16093 meters give
		// 10.0mi.
		assertEquals("62.1 mph", GpsUtil.getSpeedString(app, 1000, 131));
		assertEquals("10.0mi", GpsUtil.getLiChengString(app, 16093));
	}
}
