/*
 * Shows every vehicle from the application object on a map page and keeps their states current
 * while the screen is in front. onCreate selects the first vehicle, sets up the map and registers
 * for address broadcasts; the map's load callback then adds the markers. onResume sends a status
 * request at once and repeats it every STATUS_INTERVAL milliseconds until onPause removes it. Each
 * answer replaces the matching vehicles' status objects, pushes them to the map, queues address
 * lookups and refreshes the selected vehicle's text, which address broadcasts also refresh.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.util.List;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.map.GeoAddress;
import net.renvonia.cmsv6.map.MapWebView;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.cmsv6.util.GpsUtil;
import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Monitor tab: every vehicle of the account on the map, kept current from api/status while
 * shown, and the selected vehicle's name, status and address below the map.
 */
public class MonitorActivity extends Activity implements MapWebView.MapViewListener {
	/**
	 * Poll period for api/status in milliseconds, here 10 seconds.
	 */
	public static final int STATUS_INTERVAL = 10000;

	private GViewerApp gViewerApp;
	private MapWebView mMapWebView;
	private GeoAddress mGeoAddress;
	private String mSelectVehiIdno;
	private TextView mTvName;
	private TextView mTvStatus;
	private TextView mTvAddress;
	private final Handler mHandler = new Handler();
	/**
	 * Reschedules itself right after each send, so requests go out every interval whether or not
	 * the previous answer has arrived; removing it in onPause breaks the chain.
	 */
	private final Runnable mStatusTask = new Runnable() {
		@Override
		public void run() {
			AsyncHttpClient.sendRequest(MonitorActivity.this, gViewerApp.getServerAddress() + "api/status",
					SplashActivity.accountParams(gViewerApp), new StatusResponseListener());
			mHandler.postDelayed(this, STATUS_INTERVAL);
		}
	};
	/**
	 * Refreshes the text only when the broadcast concerns the selected vehicle. The vehicle extra
	 * must be present, since equals is called on it.
	 */
	private final BroadcastReceiver mGeoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra(GeoAddress.MESSAGE_KEY_VEHICLE).equals(mSelectVehiIdno))
				updateSelectInfo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor);
		gViewerApp = (GViewerApp) getApplication();
		mTvName = (TextView) findViewById(R.id.monitor_vehi_name);
		mTvStatus = (TextView) findViewById(R.id.monitor_vehi_status);
		mTvAddress = (TextView) findViewById(R.id.monitor_vehi_address);
		findViewById(R.id.monitor_btn_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MonitorActivity.this, DeviceListActivity.class));
			}
		});
		List<VehicleInfo> vehicles = gViewerApp.getVehicles();
		// With no vehicles nothing is selected, and updateSelectInfo then returns without changing
		// the text.
		if (!vehicles.isEmpty())
			mSelectVehiIdno = vehicles.get(0).getVehiIDNO();

		mMapWebView = new MapWebView((WebView) findViewById(R.id.monitor_webview), this, this);
		mMapWebView.setupWebView();
		// Registered here and unregistered in onDestroy, so the receiver covers the whole life of
		// the screen.
		registerReceiver(mGeoReceiver, new IntentFilter(GeoAddress.MESSAGE_RECEIVED_GEO_ADDRESS));
		mGeoAddress = gViewerApp.getGeoAddress();
		mGeoAddress.runGeoAddress();
		updateSelectInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// switchMonitor hands the vehicle to show through this tab's intent.
		String devIdno = getIntent().getStringExtra(MainActivity.DEV_IDNO);
		// An unknown id is ignored and left on the intent; a known one is removed so it is not
		// applied again on every later resume, for example after returning from the vehicle list.
		if (devIdno != null && gViewerApp.findVehicleWithVehiIdno(devIdno) != null) {
			getIntent().removeExtra(MainActivity.DEV_IDNO);
			mSelectVehiIdno = devIdno;
			mMapWebView.selectVehicle(devIdno);
			updateVehicles();
		}
		// Starts polling at once. Because onPause removes the task, only one chain runs at a time.
		mHandler.post(mStatusTask);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mStatusTask);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests sent with this activity as their context, so no answer calls back into
		// a destroyed screen.
		AsyncHttpClient.cancelRequest(this);
		mMapWebView.freeMapView();
		mGeoAddress.stopGeoAddress();
		unregisterReceiver(mGeoReceiver);
		super.onDestroy();
	}

	@Override
	public void onLoadMapSuc() {
		// MapWebView calls this through MapViewListener. It adds a marker and a menu for each
		// vehicle, then draws their current states.
		for (VehicleInfo vehicle : gViewerApp.getVehicles()) {
			mMapWebView.insertVehicle(vehicle.getVehiIDNO(), vehicle.getVehiName(), vehicle.getIcon());
			mMapWebView.setVehiMenu(vehicle.getVehiIDNO(), vehicle.getDevType(), vehicle.getVehiName(), true);
		}
		updateVehicles();
	}

	/** Sends every vehicle's position and state code to the map and queues the addresses. */
	void updateVehicles() {
		// The selected vehicle's address is queued first, with true as the flag; every other
		// vehicle follows with false.
		if (mSelectVehiIdno != null)
			mGeoAddress.geoVehiAddress(mSelectVehiIdno, true);
		for (VehicleInfo vehicle : gViewerApp.getVehicles()) {
			String idno = vehicle.getVehiIDNO();
			// Uses the same GpsUtil.parseStatusImage call as the list rows, but with the last two
			// arguments set to true.
			int state = GpsUtil.parseStatusImage(gViewerApp, vehicle, vehicle.getIcon(), true, true);
			mMapWebView.updateVehicle(idno, state, vehicle.getStatus(), idno.equals(mSelectVehiIdno));
			if (!idno.equals(mSelectVehiIdno))
				mGeoAddress.geoVehiAddress(idno, false);
		}
		updateSelectInfo();
	}

	void updateSelectInfo() {
		// Looks the vehicle up by id each time, so a vehicle missing from the application's list
		// leaves the text unchanged.
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mSelectVehiIdno);
		if (vehicle == null)
			return;
		mTvName.setText(vehicle.getVehiName());
		DeviceStatusInfo status = vehicle.getStatus();
		// Left blank while there is no status or the status lacks the online field.
		mTvStatus.setText(status == null || status.getOnline() == null ? ""
				: GpsUtil.parseStatusTip(gViewerApp, status, vehicle.getDevType()));
		String address = vehicle.getAddress();
		// The address shows only when geocoded addresses are enabled and one has been stored on
		// the vehicle.
		mTvAddress.setText(gViewerApp.isGeoAddress() && address != null ? address : "");
	}

	final class StatusResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject json) {
			// Any result other than 0, including a missing key, which reads as -1, leaves the
			// vehicles untouched.
			if (json.optInt("result", -1) != 0)
				return;
			try {
				JSONArray array = json.getJSONArray("status");
				for (int i = 0; i < array.length(); i++) {
					DeviceStatusInfo status = new DeviceStatusInfo();
					status.readJson(array.getJSONObject(i));
					VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(status.getVehiIdno());
					// Statuses whose id matches no vehicle are dropped.
					if (vehicle != null)
						vehicle.setStatus(status);
				}
			} catch (JSONException e) {
				// A parse error stops the update, but statuses already applied in this loop stay;
				// the map is not redrawn until the next good answer.
				e.printStackTrace();
				return;
			}
			updateVehicles();
		}

		@Override
		protected void onFailure(Throwable e) {
			// the next poll tries again
		}
	}
}
