package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.login;
import static net.renvonia.cmsv6.AppTestSupport.storage;
import static net.renvonia.cmsv6.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanyuan.dvr.R;

import java.io.File;
import java.io.FileOutputStream;

import net.renvonia.cmsv6.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PreviewActivityTest {
	private PreviewActivity preview;
	private VideoGroupLayout group;

	private MainActivity open(String account, String password) throws Exception {
		MainActivity main = login(account, password);
		preview = AppTestSupport.tab(main, "video");
		group = preview.findViewById(R.id.preview_video);
		return main;
	}

	private void click(int id) {
		preview.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibleViews() {
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++)
			count += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return count;
	}

	private void pickDevice(String devIdno) {
		preview.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().putExtra("devIdno", devIdno));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long time, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50, 0));
	}

	@Test
	public void playsTheFourChannelsOfAVehicle() throws Exception {
		MainActivity main = open("admin", "admin123");
		assertEquals("Truck 01", ((android.widget.TextView) preview.findViewById(R.id.preview_title)).getText());
		waitFor(() -> visibleViews() == 4);
		click(R.id.preview_btn_play);
		assertTrue(group.isViewing());
		assertTrue(preview.findViewById(R.id.preview_btn_play).isSelected());
		Thread.sleep(500);
		waitFor(() -> true);
		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/video-tab.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] xy = new int[2];
		group.getChildAt(3).getLocationInWindow(xy);
		assertNotEquals(Color.BLACK, screen.getPixel(xy[0] + 40, xy[1] + group.getChildAt(3).getHeight() / 2));
		click(R.id.preview_btn_play);
		assertFalse(group.isViewing());
	}

	@Test
	public void gesturesFocusZoomAndMove() throws Exception {
		open("admin", "admin123");
		waitFor(() -> visibleViews() == 4);
		View view2 = group.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		touch(view2, t, MotionEvent.ACTION_DOWN, 50);
		touch(view2, t + 50, MotionEvent.ACTION_UP, 50);
		touch(view2, t + 150, MotionEvent.ACTION_DOWN, 50);
		touch(view2, t + 200, MotionEvent.ACTION_UP, 50);
		waitFor(() -> visibleViews() == 1);
		assertEquals(View.VISIBLE, view2.getVisibility());
		t += 1000;
		touch(view2, t, MotionEvent.ACTION_DOWN, 300);
		view2.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 50, 0));
		touch(view2, t + 40, MotionEvent.ACTION_UP, 100);
		waitFor(() -> group.getChildAt(2).getVisibility() == View.VISIBLE && visibleViews() == 1);

		pickDevice("V1002");
		waitFor(() -> visibleViews() == 1 && group.getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals(group.getWidth() - 2, group.getChildAt(0).getWidth());
	}

	@Test
	public void snapshotAndRecordingLeaveFiles() throws Exception {
		open("admin", "admin123");
		click(R.id.preview_btn_capture);
		assertEquals(preview.getString(R.string.preview_not_viewing_tip), ShadowToast.getTextOfLatestToast());
		click(R.id.preview_btn_play);
		Thread.sleep(300);
		click(R.id.preview_btn_capture);
		assertEquals(preview.getString(R.string.preview_capture_save) + "gStorage/snapshot", ShadowToast.getTextOfLatestToast());
		assertEquals(4, storage("gStorage/snapshot").listFiles().length);
		click(R.id.preview_btn_record);
		assertTrue(group.isRecording());
		Thread.sleep(400);
		click(R.id.preview_btn_record);
		assertFalse(group.isRecording());
		File[] records = storage("gStorage/record").listFiles();
		assertEquals(4, records.length);
		assertTrue(records[0].length() > 0);
	}

	@Test
	public void capturesTheLastPageOfNineChannels() throws Exception {
		open("admin", "admin123");
		AppTestSupport.app().findVehicleWithVehiIdno("V1003").readJson(new JSONObject("{chnCount:9}"));
		pickDevice("V1003");
		click(R.id.preview_btn_next);
		click(R.id.preview_btn_next);
		click(R.id.preview_btn_play);
		Thread.sleep(300);
		click(R.id.preview_btn_capture);
		assertEquals(preview.getString(R.string.preview_capture_save) + "gStorage/snapshot", ShadowToast.getTextOfLatestToast());
		assertEquals(1, storage("gStorage/snapshot").listFiles().length);
	}

	@Test
	public void soundAndTalkbackExcludeEachOther() throws Exception {
		MainActivity main = open("admin", "admin123");
		click(R.id.preview_btn_play);
		click(R.id.preview_btn_sound);
		assertTrue(group.isSounding());
		click(R.id.preview_btn_talkback);
		assertTrue(group.isTalkback());
		assertFalse(group.isSounding());
		click(R.id.preview_btn_sound);
		assertTrue(group.isSounding());
		assertFalse(group.isTalkback());
		main.getTabHost().setCurrentTabByTag("monitor");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(group.isViewing());
	}

	@Test
	public void soundNeedsItsRight() throws Exception {
		open("viewer", "viewer123");
		click(R.id.preview_btn_play);
		click(R.id.preview_btn_sound);
		assertFalse(group.isSounding());
		assertEquals(preview.getString(R.string.no_privi), ShadowToast.getTextOfLatestToast());
	}
}
