package net.renvonia.cmsv6;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.lanyuan.dvr.R;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.view.LoginActivity;
import net.renvonia.cmsv6.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/**
 * The tests' one helper: starts the stub platform server once (ports 80 for the geocoding hosts and
 * SERVER_PORT), waits on the main looper, logs in, and holds the shadows that let Robolectric run
 * the real tabs (its own only record them).
 */
public final class AppTestSupport {
	public static final int SERVER_PORT = 18080;
	public static final String SERVER = "localhost:" + SERVER_PORT;
	/** A copy of stubs/data that the server reads, so a test may change a status. */
	public static final File DATA = new File("target/stub-data");
	private static Process sServer;

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** Keeps every URL and script a WebView was given, in order. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		public final List<String> urls = new ArrayList<>();
		public byte[] postData;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postData = data;
			loadUrl(url);
		}

		/** Answers the page's isLoadMapSuc() poll with true, as a loaded page does. */
		public void answerMapLoaded() throws Exception {
			waitFor(() -> getLastEvaluatedJavascriptCallback() != null);
			getLastEvaluatedJavascriptCallback().onReceiveValue("true");
		}
	}

	public static RecordingWebView web(Activity activity, int id) {
		return Shadow.extract(activity.findViewById(id));
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	private AppTestSupport() {
	}

	public static synchronized void startServer() throws Exception {
		if (sServer != null)
			return;
		DATA.mkdirs();
		for (File file : new File("stubs/data").listFiles())
			Files.copy(file.toPath(), new File(DATA, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		String java = System.getProperty("java.home") + "/bin/java";
		sServer = new ProcessBuilder(java, "-Dstubs.data=" + DATA, "stubs/server/PlatformServer.java", "80", String.valueOf(SERVER_PORT))
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("localhost", SERVER_PORT)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start");
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}

	public static GViewerApp app() {
		return (GViewerApp) RuntimeEnvironment.getApplication();
	}

	/** Types the account on the login screen, logs in and returns the main screen it opens. */
	public static MainActivity login(String account, String password) throws Exception {
		return finishLogin(typeLogin(account, password, SERVER));
	}

	/** Opens the login screen, types the three fields and presses the login button. */
	public static LoginActivity typeLogin(String account, String password, String server) throws Exception {
		startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editview_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edittext_pwd)).setText(password);
		((EditText) login.findViewById(R.id.login_edittext_server)).setText(server);
		login.findViewById(R.id.lyLogin_lySave).performClick();
		return login;
	}

	/** The activity of a tab of the main screen, after switching to it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/** Runs the SplashActivity that the login screen started and hands its result back. */
	public static void runSplash(LoginActivity login) throws Exception {
		Intent splashIntent = shadowOf(login).getNextStartedActivity();
		Activity splash = Robolectric.buildActivity(
				Class.forName(splashIntent.getComponent().getClassName()).asSubclass(Activity.class), splashIntent).setup().get();
		waitFor(splash::isFinishing);
		shadowOf(login).receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
	}

	/** The main screen that a successful login opened. */
	public static MainActivity finishLogin(LoginActivity login) throws Exception {
		runSplash(login);
		assertTrue("login failed", login.isFinishing());
		Intent mainIntent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
	}

	public static File storage(String dir) {
		return new File(android.os.Environment.getExternalStorageDirectory(), dir);
	}
}
