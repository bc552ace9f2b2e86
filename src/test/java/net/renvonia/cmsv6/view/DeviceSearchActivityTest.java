/*
 * Drives the local network search opened from the login screen: a found recorder opens the main
 * screen in direct mode, and an empty search shows the empty text and lets the user go back.
 * Results are handed back by hand with receiveResult, because separately built activities do not
 * pass results to each other under Robolectric.
 */
package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.tab;
import static net.renvonia.cmsv6.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

	/**
	 * Kept in static fields so a test can feed the search's result back to the login screen that
	 * started it.
	 */
	private static LoginActivity login;
	private static Intent searchIntent;

	private static DeviceSearchActivity openSearch() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.lyLogin_lyLan).performClick();
		searchIntent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceSearchActivity.class, searchIntent).setup().get();
	}

	@Test
	public void pickedRecorderOpensDirectMode() throws Exception {
		DeviceSearchActivity search = openSearch();
		// The list fills later, so this polls until the adapter holds both stub recorders.
		waitFor(() -> search.getListAdapter() != null && search.getListAdapter().getCount() == 2);
		assertEquals("D3001, 192.168.1.20, 2 channels", search.getListAdapter().getItem(0));
		shadowOf(search.getListView()).performItemClick(0);
		shadowOf(login).receiveResult(searchIntent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		assertTrue(login.isFinishing());
		Intent mainIntent = shadowOf(search).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		// Direct mode has two tabs, against six after a platform login.
		assertEquals(2, main.getTabHost().getTabWidget().getTabCount());

		PreviewActivity preview = tab(main, "video");
		assertEquals(View.GONE, preview.findViewById(R.id.preview_title_bar).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.preview_btn_talkback).getVisibility());
		VideoGroupLayout group = preview.findViewById(R.id.preview_video);
		preview.findViewById(R.id.preview_btn_play).performClick();
		// The video keeps playing after switching to the settings page, which is loaded from the
		// recorder's own address.
		assertTrue(group.isViewing());
		WebViewActivity page = tab(main, "setting");
		assertEquals("http://192.168.1.20/", AppTestSupport.web(page, R.id.webview).getLastLoadedUrl());
		assertTrue(group.isViewing());

		// In direct mode back finishes the main screen at once, with no confirmation dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noRecorderInReach() throws Exception {
		// Points netclient.lan at a path that does not exist so nothing is found; the property is
		// cleared in finally so the second search below runs normally.
		System.setProperty("netclient.lan", "target/no-such-network");
		try {
			DeviceSearchActivity search = openSearch();
			waitFor(() -> search.getListAdapter() != null);
			assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
			assertEquals(search.getString(R.string.search_none),
					((TextView) search.findViewById(android.R.id.empty)).getText().toString());
		} finally {
			System.clearProperty("netclient.lan");
		}
		DeviceSearchActivity back = openSearch();
		back.onBackPressed();
		shadowOf(login).receiveResult(searchIntent, shadowOf(back).getResultCode(),
				shadowOf(back).getResultIntent());
		// Back from the search gives RESULT_CANCELED, and the login screen stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertFalse(login.isFinishing());
	}
}
