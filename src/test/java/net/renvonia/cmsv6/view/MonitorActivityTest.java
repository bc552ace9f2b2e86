/*
 * Drives the monitor tab, the vehicle detail screen and the device list against the stub server
 * after a real login. The map test watches the scripts recorded by the WebView shadow, answers the
 * page's load poll by hand, edits the server's status file to see the next poll move a vehicle,
 * and calls the page's Java bridge to open a detail screen. The detail test also overwrites the
 * cached status to check small oil and negative temperature values.
 */
package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.login;
import static net.renvonia.cmsv6.AppTestSupport.waitFor;
import static net.renvonia.cmsv6.AppTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.AppTestSupport.RecordingWebView;
import net.renvonia.cmsv6.map.MapWebView;
import net.renvonia.cmsv6.map.MyJavascriptInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsTheAccountsVehiclesAndFollowsTheServer() throws Exception {
		MonitorActivity monitor = AppTestSupport.tab(login("admin", "admin123"), "monitor");
		RecordingWebView web = web(monitor, R.id.monitor_webview);
		// The map page itself is the first URL loaded, before any script.
		assertEquals(MapWebView.MAP_URL, web.urls.get(0));
		// The vehicle scripts below are awaited only after the page's load poll has been answered.
		web.answerMapLoaded();
		waitFor(() -> web.urls.contains("javascript:insertVehicle('D3001')"));
		assertTrue(web.urls.contains("javascript:setVehiName('V1001','Truck 01')"));
		assertTrue(web.urls.stream().anyMatch(u -> u.startsWith("javascript:updateVehicle('V1001','114.057000','22.543000',2,0,")));
		assertTrue(web.urls.stream().anyMatch(u -> u.startsWith("javascript:updateVehicle('V1002','114.120000','22.560000',4,3,")));
		assertTrue(web.urls.stream().anyMatch(u -> u.startsWith("javascript:updateVehicle('V1003','114.000000','22.500000',0,1,")));
		// V1005 must appear in no script at all.
		assertTrue(web.urls.stream().noneMatch(u -> u.contains("V1005")));

		waitFor(() -> text(monitor, R.id.monitor_vehi_address).equals("Futian Station, Shenzhen"));
		assertEquals("Truck 01", text(monitor, R.id.monitor_vehi_name));
		assertEquals("Normal(56.2 km/h)", text(monitor, R.id.monitor_vehi_status));

		File status = new File(AppTestSupport.DATA, "status.txt");
		String before = new String(Files.readAllBytes(status.toPath()), "UTF-8");
		// Moving V1001 in the server's copied status file and advancing the clock by one status
		// interval must bring an update with the new position; finally restores the file so other
		// tests see the original data.
		Files.write(status.toPath(), before.replace("jingDu=114057000", "jingDu=114060000").getBytes("UTF-8"));
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MonitorActivity.STATUS_INTERVAL));
			waitFor(() -> web.urls.stream().anyMatch(u -> u.startsWith("javascript:updateVehicle('V1001','114.060000'")));
		} finally {
			Files.write(status.toPath(), before.getBytes("UTF-8"));
		}

		((MyJavascriptInterface) web.getJavascriptInterface("android")).showDetail("V1002");
		Intent detail = shadowOf(monitor.getApplication()).getNextStartedActivity();
		assertEquals(VehiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("V1002", detail.getStringExtra("devIdno"));
	}

	@Test
	public void detailShowsTheVehicleAndItsAddress() throws Exception {
		login("admin", "admin123");
		VehiDetailActivity detail = Robolectric.buildActivity(VehiDetailActivity.class,
				new Intent().putExtra("devIdno", "V1001")).setup().get();
		assertEquals("V1001", text(detail, R.id.vehi_detail_idno_value));
		assertEquals("2026-12-01 08:30:00", text(detail, R.id.vehi_detail_time_value));
		assertEquals("16093.0km", text(detail, R.id.vehi_detail_licheng_value));
		assertEquals("56.2 km/h (East)", text(detail, R.id.vehi_detail_speed_value));
		assertEquals("", text(detail, R.id.vehi_detail_alarm_value));
		assertEquals("ACC on,GPS antenna normal", text(detail, R.id.vehi_detail_status_value));
		assertEquals("45.50", text(detail, R.id.vehi_detail_oil_value));
		waitFor(() -> text(detail, R.id.vehi_detail_address_value).equals("Futian Station, Shenzhen"));

		// Overwrites the cached status of V1001 in place; a new detail screen then shows oil 1205
		// as 12.05 and the second sensor's -5 as -0.5.
		AppTestSupport.app().findVehicleWithVehiIdno("V1001").getStatus().readJson(new JSONObject("{youLiang:1205,tempSensor2:-5}"));
		VehiDetailActivity small = Robolectric.buildActivity(VehiDetailActivity.class,
				new Intent().putExtra("devIdno", "V1001")).setup().get();
		assertEquals("12.05", text(small, R.id.vehi_detail_oil_value));
		assertEquals("Cargo:25.3,Cabin:-0.5", text(small, R.id.vehi_detail_temp_value));

		VehiDetailActivity dvr = Robolectric.buildActivity(VehiDetailActivity.class,
				new Intent().putExtra("devIdno", "D3001")).setup().get();
		// A recorder id shows the recorder section and hides the vehicle section.
		assertEquals(View.VISIBLE, dvr.findViewById(R.id.vehi_detail_layout_dvr).getVisibility());
		assertEquals(View.GONE, dvr.findViewById(R.id.vehi_detail_layout_vehi).getVisibility());
	}

	@Test
	public void listSelectsAVehicleOrSwitchesToItsVideo() throws Exception {
		MainActivity main = login("admin", "admin123");
		DeviceListActivity select = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent().putExtra("select", true)).setup().get();
		ListView list = select.findViewById(R.id.device_list_view);
		assertEquals("Van 02", ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("V1002", shadowOf(select).getResultIntent().getStringExtra("devIdno"));

		DeviceListActivity browse = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list = browse.findViewById(R.id.device_list_view);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Without select, a click opens a choice dialog whose second item switches the main screen
		// to the video tab for that vehicle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("video", main.getTabHost().getCurrentTabTag());
		PreviewActivity preview = (PreviewActivity) main.getLocalActivityManager().getActivity("video");
		assertEquals("Van 02", text(preview, R.id.preview_title));
	}
}
