/*
 * Exercises the login screen against the stub server: saved fields filled in, a toast for each
 * empty field, a successful login that saves the fields and opens the main tabs, a wrong password,
 * the automatic login on the next start, the exit dialog, the logo download and the manage tab's
 * posted page. The stored fields are checked by reading the app's preferences file directly.
 */
package net.renvonia.cmsv6.view;

import static net.renvonia.cmsv6.AppTestSupport.login;
import static net.renvonia.cmsv6.AppTestSupport.tab;
import static net.renvonia.cmsv6.AppTestSupport.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanyuan.dvr.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.AppTestSupport.RecordingWebView;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.HttpMd5FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static SharedPreferences prefs() {
		// Reads the same preferences file the app saves its login fields to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.babelstart.cmsv6", Context.MODE_PRIVATE);
	}

	@Test
	public void opensWithSavedFields() {
		prefs().edit().putString("account", "admin").putString("server", "host:8080").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", ((EditText) login.findViewById(R.id.login_editview_account)).getText().toString());
		assertEquals("host:8080", ((EditText) login.findViewById(R.id.login_edittext_server)).getText().toString());
	}

	@Test
	public void emptyFieldsGiveTheirToastAndSendNothing() throws Exception {
		// Each case leaves one field empty and names the string resource whose text the toast must
		// show.
		String[][] cases = {{"", "p", "s", "login_account_empty"}, {"a", "", "s", "login_pwd_empty"},
				{"a", "p", "", "login_server_empty"}};
		for (String[] c : cases) {
			LoginActivity login = typeLogin(c[0], c[1], c[2]);
			// The resource name is turned into an id at run time, so the cases can stay plain
			// strings.
			int id = login.getResources().getIdentifier(c[3], "string", login.getPackageName());
			assertEquals(login.getString(id), ShadowToast.getTextOfLatestToast());
			// No splash screen was started for an incomplete form.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void loginSavesTheAccountAndOpensSixTabs() throws Exception {
		MainActivity main = login("admin", "admin123");
		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("admin", prefs().getString("account", ""));
		assertEquals("admin123", prefs().getString("password", ""));
		assertEquals(AppTestSupport.SERVER, prefs().getString("server", ""));
	}

	@Test
	public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
		LoginActivity login = typeLogin("admin", "wrong", AppTestSupport.SERVER);
		AppTestSupport.runSplash(login);
		assertFalse(login.isFinishing());
		// The failure toast is the login_failed string formatted with 2.
		assertEquals(login.getString(R.string.login_failed, 2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextStartLogsInByItself() throws Exception {
		login("admin", "admin123");
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved fields let the fresh login screen log in without typing; six tabs divided by
		// three gives 2.
		assertEquals(2, AppTestSupport.finishLogin(second).getTabHost().getTabWidget().getTabCount() / 3);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity main = login("admin", "admin123");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the main screen after posted work runs, so the looper is
		// run until it does.
		AppTestSupport.waitFor(main::isFinishing);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void logoIsFetchedOnceAndShown() throws Exception {
		login("admin", "admin123");
		File logo = new File(AppTestSupport.app().getLogoFile());
		// The logo arrives some time after login, so this polls for the file and then compares its
		// MD5 with the one the server publishes.
		AppTestSupport.waitFor(logo::isFile);
		String serverMd5 = AsyncHttpClient.get("http://" + AppTestSupport.SERVER + "/logo/logo.png.md5");
		assertEquals(serverMd5, HttpMd5FileUtil.fileMd5(logo.getPath()));
		// An old modification time that is still unchanged after opening the main screen again and
		// waiting shows the logo was not fetched a second time.
		logo.setLastModified(1000000L);
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(1500);
		assertEquals(1000000L, logo.lastModified());
		// Only create() is run, enough for the login screen to put the saved logo, 64 by 32, into
		// its image view.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.lyLogin_imgLogo)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		assertEquals(32, shown.getHeight());
	}

	@Test
	public void manageTabShowsThePlatformPage() throws Exception {
		MainActivity main = login("admin", "admin123");
		UserUrlActivity manage = tab(main, "manage");
		RecordingWebView web = AppTestSupport.web(manage, R.id.webview);
		String url = web.getLastLoadedUrl();
		// The page is posted with the account and password as form data; sending that same body to
		// the server must return a page that names a vehicle of the account.
		assertEquals("http://" + AppTestSupport.SERVER + "/808gps/index.html?lang=en", url);
		assertEquals("account=admin&password=admin123", new String(web.postData, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(web.postData);
		assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("Truck 01"));
	}
}
