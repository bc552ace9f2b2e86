package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.login;
import static net.renvonia.cmsv6.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.AppTestSupport.RecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackPlayActivityTest {

	/** Opens a wheel dialog through its row and sets the three wheels. */
	private static void pick(TrackSearchActivity search, int row, int a, int b, int c) {
		search.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] wheels = {net.renvonia.common.R.id.wheel_hour, net.renvonia.common.R.id.wheel_minute, net.renvonia.common.R.id.wheel_second};
		int[] values = {a, b, c};
		for (int i = 0; i < 3; i++)
			((NumberPicker) dialog.findViewById(wheels[i])).setValue(values[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TrackSearchActivity search(String devIdno, int day, String begin, String end) {
		TrackSearchActivity search = Robolectric.buildActivity(TrackSearchActivity.class).setup().get();
		if (devIdno != null)
			search.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("devIdno", devIdno));
		pick(search, R.id.track_layout_date, 2026, 12, day);
		String[] b = begin.split(":"), e = end.split(":");
		pick(search, R.id.track_layout_begin_time, Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]));
		pick(search, R.id.track_layout_end_time, Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2]));
		search.findViewById(R.id.track_lySearch).performClick();
		return search;
	}

	private static List<String> updates(RecordingWebView web) {
		return web.urls.stream().filter(u -> u.startsWith("javascript:updateVehicle('V1001'"))
				.map(u -> u.split("','")[3]).collect(Collectors.toList());
	}

	@Test
	public void searchChecksVehicleAndTimes() throws Exception {
		login("admin", "admin123");
		search(null, 1, "08:00:00", "09:00:00");
		assertEquals(AppTestSupport.app().getString(R.string.select_terminal_tip), ShadowToast.getTextOfLatestToast());
		TrackSearchActivity backwards = search("V1001", 1, "09:00:00", "08:00:00");
		assertEquals(AppTestSupport.app().getString(R.string.select_time_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backwards).getResultCode());
	}

	@Test
	public void playsTheFoundPointsWithPause() throws Exception {
		MainActivity main = login("admin", "admin123");
		TrackPlayActivity track = AppTestSupport.tab(main, "track");
		track.findViewById(R.id.track_btn_search).performClick();
		assertEquals(TrackSearchActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		TrackSearchActivity search = search("V1001", 1, "08:00:00", "09:00:00");
		assertEquals("Truck 01", ((TextView) search.findViewById(R.id.track_dev_value)).getText().toString());
		track.onActivityResult(1, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		RecordingWebView web = AppTestSupport.web(track, R.id.track_webview);
		web.answerMapLoaded();
		waitFor(() -> updates(web).size() == 2);
		assertEquals("javascript:insertVehicle('V1001')", web.urls.get(1));
		assertEquals("2026-12-01 08:10:00  38.0 km/h", ((TextView) track.findViewById(R.id.track_point_info)).getText().toString());
		track.findViewById(R.id.track_btn_play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, updates(web).size());
		track.findViewById(R.id.track_btn_play).performClick();
		waitFor(() -> updates(web).size() == 7);
		assertEquals(List.of("2026-12-01 08:00:00", "2026-12-01 08:10:00", "2026-12-01 08:20:00", "2026-12-01 08:30:00",
				"2026-12-01 08:40:00", "2026-12-01 08:50:00", "2026-12-01 09:00:00"), updates(web));

		TrackSearchActivity empty = search("V1001", 2, "08:00:00", "09:00:00");
		track.onActivityResult(1, shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
		waitFor(() -> track.getString(R.string.track_no_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
