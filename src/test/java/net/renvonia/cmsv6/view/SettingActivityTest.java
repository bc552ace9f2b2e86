package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.login;
import static net.renvonia.cmsv6.AppTestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.map.MapWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mphShowsInDetailAndStaysAfterLogin() throws Exception {
		click(tab(login("admin", "admin123"), "setting"), R.id.setting_unit_mph);
		VehiDetailActivity detail = Robolectric.buildActivity(VehiDetailActivity.class,
				new Intent().putExtra("devIdno", "V1001")).setup().get();
		assertEquals("34.9 mph (East)", ((TextView) detail.findViewById(R.id.vehi_detail_speed_value)).getText().toString());
		assertEquals("10000.0mi", ((TextView) detail.findViewById(R.id.vehi_detail_licheng_value)).getText().toString());
		SettingActivity again = tab(login("admin", "admin123"), "setting");
		assertEquals(1, AppTestSupport.app().getSpeedUnit());
		assertTrue(((RadioButton) again.findViewById(R.id.setting_unit_mph)).isChecked());
	}

	@Test
	public void baiduMapAfterTheNextLogin() throws Exception {
		click(tab(login("admin", "admin123"), "setting"), R.id.setting_map_baidu);
		MonitorActivity monitor = tab(login("admin", "admin123"), "monitor");
		assertEquals(MapWebView.MAP_BAIDU_URL, AppTestSupport.web(monitor, R.id.monitor_webview).urls.get(0));
	}

	@Test
	public void geoAddressOffLeavesTheAddressEmpty() throws Exception {
		SettingActivity setting = tab(login("admin", "admin123"), "setting");
		assertTrue(((CheckBox) setting.findViewById(R.id.setting_geo_address)).isChecked());
		click(setting, R.id.setting_geo_address);
		MonitorActivity monitor = tab(login("admin", "admin123"), "monitor");
		Thread.sleep(1500);
		AppTestSupport.waitFor(() -> true);
		assertEquals("Truck 01", ((TextView) monitor.findViewById(R.id.monitor_vehi_name)).getText().toString());
		assertEquals("", ((TextView) monitor.findViewById(R.id.monitor_vehi_address)).getText().toString());
	}

	@Test
	public void logOutShowsTheLoginScreenWithoutLoggingIn() throws Exception {
		MainActivity main = login("admin", "admin123");
		SettingActivity setting = tab(main, "setting");
		click(setting, R.id.setting_logout);
		assertTrue(main.isFinishing());
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("auto_login", true));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_editview_account)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void playbackListsSavedFilesNewestFirst() throws Exception {
		MainActivity main = login("admin", "admin123");
		PlaybackListActivity playback = tab(main, "playback");
		assertEquals(View.VISIBLE, playback.findViewById(android.R.id.empty).getVisibility());
		PreviewActivity preview = tab(main, "video");
		click(preview, R.id.preview_btn_play);
		Thread.sleep(300);
		click(preview, R.id.preview_btn_capture);
		click(preview, R.id.preview_btn_record);
		Thread.sleep(300);
		click(preview, R.id.preview_btn_record);
		playback = tab(main, "playback");
		ListView list = playback.getListView();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(View.GONE, playback.findViewById(android.R.id.empty).getVisibility());
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertTrue(view.getData().getPath().contains("gStorage/record/V1001-CH"));
		shadowOf(list).performItemClick(7);
		view = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals("image/png", view.getType());
	}
}
