/*
 * Shows a locally stored logo when GViewerApp's logo file holds an image, then sends the login
 * request with the account parameters. The answer reaches LoginResponseListener on the main
 * thread. On result 0 it copies the vehicles, privileges, alarm shield, video server and logo URL
 * into GViewerApp before finishing. onDestroy cancels the request, so an answer that arrives after
 * the screen is gone is dropped.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanyuan.dvr.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the account GViewerApp holds and fills it from the answer: RESULT_OK on success; a
 * toast and RESULT_CANCELED without data on failure, so the login screen stays.
 */
public class SplashActivity extends Activity {
	private GViewerApp gViewerApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		gViewerApp = (GViewerApp) getApplication();
		Bitmap logo = BitmapUtil.getLocalBitmap(gViewerApp.getLogoFile());
		if (logo != null) {
			((ImageView) findViewById(R.id.splash_logo)).setImageBitmap(logo);
		}
		AsyncHttpClient.sendRequest(this, gViewerApp.getServerAddress() + "api/login",
				accountParams(gViewerApp), new LoginResponseListener());
	}

	@Override
	protected void onDestroy() {
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}

	/** The account and password that go with every call to the platform server. */
	public static Map<String, String> accountParams(GViewerApp app) {
		// Builds a new map on every call, so callers such as the track search can add their own
		// parameters without touching another request's.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", app.getAccount());
		params.put("password", app.getPassword());
		return params;
	}

	/** The vehicles of a login answer, each with its status when the answer carries one. */
	private static List<VehicleInfo> parseVehicles(JSONArray array) throws JSONException {
		// Keeps the server's order, and an empty array yields an empty list.
		List<VehicleInfo> vehicles = new ArrayList<VehicleInfo>();
		for (int i = 0; i < array.length(); i++) {
			VehicleInfo vehicle = new VehicleInfo();
			vehicle.readJson(array.getJSONObject(i));
			vehicles.add(vehicle);
		}
		return vehicles;
	}

	private void fail(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	final class LoginResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject json) {
			// A missing result counts as -1, so the failure message shows that code.
			int result = json.optInt("result", -1);
			if (result != 0) {
				fail(getString(R.string.login_failed, result));
				return;
			}
			try {
				// A missing or malformed vehicles array throws here before any setter runs.
				// GViewerApp then keeps its old data and the network error toast is shown.
				gViewerApp.setVehicles(parseVehicles(json.getJSONArray("vehicles")));
				gViewerApp.setPrivis(json.optString("privis"));
				gViewerApp.setAlarmShield(json.optString("alarmShield"));
				gViewerApp.setVideoServer(json.optString("videoWanIp"), json.optString("videoLanIp"),
						json.optInt("videoPort"));
				// This is null, not an empty string, when the answer has no logo.
				gViewerApp.setLogoUrl(json.optString("logo", null));
			} catch (JSONException e) {
				onFailure(e);
				return;
			}
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onFailure(Throwable e) {
			fail(getString(R.string.login_network_error));
		}
	}
}
