/*
 * Playback starts only once two events have both happened: the map page reports it has loaded, and
 * a track answer has filled mPoints. startTrack runs after each of them and acts only when both
 * hold, whichever comes first. The search screen returns a device and a day with begin and end
 * times, which become the api/track request. Playback is a Runnable on the main-thread Handler: it
 * shows the point at mPlayIndex, advances the index and reposts itself after PLAY_INTERVAL
 * milliseconds until the list ends.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.map.MapWebView;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.cmsv6.util.GpsUtil;
import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Track tab: searches a vehicle's track (TrackSearchActivity, api/track) and plays its points
 * on the map, one a second, with play and pause.
 */
public class TrackPlayActivity extends Activity implements MapWebView.MapViewListener {
	public static final int PLAY_INTERVAL = 1000;
	private static final int REQUEST_SEARCH = 1;

	private GViewerApp gViewerApp;
	private MapWebView mMapWebView;
	private Button mBtnPlay;
	private TextView mTvInfo;
	private String mDevIdno;
	private final List<DeviceStatusInfo> mPoints = new ArrayList<DeviceStatusInfo>();
	/**
	 * Index of the next point to show; it equals mPoints.size() once playback has reached the end.
	 */
	private int mPlayIndex;
	private boolean mMapLoaded;
	private boolean mPlaying;
	private final Handler mHandler = new Handler();
	private final Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			// With three points, they are shown at 0, 1 and 2 seconds; at 3 seconds the index is 3
			// and playback stops, leaving the last point on the map.
			if (mPlayIndex >= mPoints.size()) {
				setPlaying(false);
				return;
			}
			showPoint(mPoints.get(mPlayIndex++));
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_play);
		gViewerApp = (GViewerApp) getApplication();
		mTvInfo = (TextView) findViewById(R.id.track_point_info);
		mBtnPlay = (Button) findViewById(R.id.track_btn_play);
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mPoints.isEmpty()) {
					// After the end, a press rewinds to the first point, so play starts over
					// instead of stopping straight away.
					if (!mPlaying && mPlayIndex >= mPoints.size())
						mPlayIndex = 0;
					setPlaying(!mPlaying);
				}
			}
		});
		findViewById(R.id.track_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TrackPlayActivity.this, TrackSearchActivity.class),
						REQUEST_SEARCH);
			}
		});
		mMapWebView = new MapWebView((WebView) findViewById(R.id.track_webview), this, this);
		mMapWebView.setupWebView();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending play task and cancelling the request before freeing the map keeps
		// either from reaching the map afterwards.
		mHandler.removeCallbacks(mPlayTask);
		AsyncHttpClient.cancelRequest(this);
		mMapWebView.freeMapView();
		super.onDestroy();
	}

	@Override
	public void onLoadMapSuc() {
		mMapLoaded = true;
		startTrack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SEARCH || resultCode != RESULT_OK)
			return;
		// The day comes from the date extra and each clock time from its own Calendar, so begin
		// and end are both yyyy-MM-dd HH:mm:ss on that one day.
		String day = DateUtil.dateSwitchDateString(((Calendar) data.getSerializableExtra("date")).getTime());
		Map<String, String> params = SplashActivity.accountParams(gViewerApp);
		params.put("devIdno", data.getStringExtra("devIdno"));
		params.put("begin", day + " " + DateUtil.dateSwitchTimeString(((Calendar) data.getSerializableExtra("begTime")).getTime()));
		params.put("end", day + " " + DateUtil.dateSwitchTimeString(((Calendar) data.getSerializableExtra("endTime")).getTime()));
		AsyncHttpClient.sendRequest(this, gViewerApp.getServerAddress() + "api/track", params,
				new TrackResponseListener(data.getStringExtra("devIdno")));
	}

	/** Puts the found vehicle on the map and plays its points once the map is ready. */
	private void startTrack() {
		if (!mMapLoaded || mPoints.isEmpty())
			return;
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mDevIdno);
		mMapWebView.insertVehicle(mDevIdno, vehicle.getVehiName(), vehicle.getIcon());
		// Each new track, or the map becoming ready, rewinds and plays from the first point.
		mPlayIndex = 0;
		setPlaying(true);
	}

	private void setPlaying(boolean playing) {
		mPlaying = playing;
		// Dropping any pending run first keeps at most one play task queued, so toggling never
		// doubles the speed.
		mHandler.removeCallbacks(mPlayTask);
		if (playing)
			mHandler.post(mPlayTask);
		mBtnPlay.setText(playing ? R.string.track_pause : R.string.track_play);
	}

	private void showPoint(DeviceStatusInfo point) {
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mDevIdno);
		int state = GpsUtil.parseStatusImage(gViewerApp, vehicle.getDevType(), point, vehicle.getIcon(), true, true);
		mMapWebView.updateVehicle(mDevIdno, state, point, true);
		mTvInfo.setText(point.getGpsTime() + "  "
				+ GpsUtil.getSpeedString(gViewerApp, point.getSpeed(), point.getStatus1()));
	}

	final class TrackResponseListener extends AbstractAsyncResponseListener {
		private final String mTrackDevIdno;

		TrackResponseListener(String devIdno) {
			mTrackDevIdno = devIdno;
		}

		@Override
		protected void onSuccess(JSONObject json) {
			if (json.optInt("result", -1) != 0) {
				// A non-zero result shows the same toast as a network error.
				onFailure(null);
				return;
			}
			List<DeviceStatusInfo> points = new ArrayList<DeviceStatusInfo>();
			try {
				JSONArray array = json.getJSONArray("tracks");
				for (int i = 0; i < array.length(); i++) {
					DeviceStatusInfo point = new DeviceStatusInfo();
					point.readJson(array.getJSONObject(i));
					points.add(point);
				}
			} catch (JSONException e) {
				onFailure(e);
				return;
			}
			if (points.isEmpty()) {
				ToastUtil.showToast(TrackPlayActivity.this, R.string.track_no_data);
				// An empty track leaves the current one and its playback untouched.
				return;
			}
			setPlaying(false);
			// The previous vehicle is removed from the map only when the new track is for another
			// device; the same device's marker is reused.
			if (mDevIdno != null && !mDevIdno.equals(mTrackDevIdno))
				mMapWebView.deleteVehicle(mDevIdno);
			mDevIdno = mTrackDevIdno;
			mPoints.clear();
			mPoints.addAll(points);
			startTrack();
		}

		@Override
		protected void onFailure(Throwable e) {
			ToastUtil.showToast(TrackPlayActivity.this, R.string.track_failed);
		}
	}
}
