/*
 * Drives a VideoGroupLayout for one device at a time and mirrors its state on the play bar. The
 * device comes from the first vehicle on create, from the tab intent on resume, or from
 * DeviceListActivity in select mode. Each path goes through setDevice, which ignores unknown ids
 * and the device already shown. The device button opens the list, and the other buttons forward to
 * the video group, with the direction buttons sending the PTZ codes below. Video stops on destroy
 * and, unless noSaveTraffic is set, on pause.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.util.List;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;

/**
 * The Video tab: a device's channels in a VideoGroupLayout with the play bar. Extras: devIdno,
 * hideTitle, realMode, hideTalkback, and noSaveTraffic (without it leaving the tab stops all
 * video).
 */
public class PreviewActivity extends Activity implements View.OnClickListener {
	/**
	 * Command codes for ptzControl; each direction button sends its code with 0 as the second
	 * argument.
	 */
	public static final int PTZ_UP = 0;
	public static final int PTZ_DOWN = 1;
	public static final int PTZ_LEFT = 2;
	public static final int PTZ_RIGHT = 3;
	public static final int PTZ_STOP = 4;
	/**
	 * Request code for picking a device in DeviceListActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_DEVICE = 1;

	private GViewerApp gViewerApp;
	private VideoGroupLayout mVideoGroup;
	private TextView mTvTitle;
	/**
	 * Null until setDevice accepts a known vehicle, so the first valid call always goes through.
	 */
	private String mDevIdno;
	/**
	 * Read once from the intent and passed to every playView call.
	 */
	private boolean mRealMode;
	private View mBtnPlay;
	private View mBtnSound;
	private View mBtnTalkback;
	private View mBtnRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		gViewerApp = (GViewerApp) getApplication();
		mRealMode = getIntent().getBooleanExtra("realMode", false);
		mTvTitle = (TextView) findViewById(R.id.preview_title);
		if (getIntent().getBooleanExtra("hideTitle", false))
			findViewById(R.id.preview_title_bar).setVisibility(View.GONE);
		mVideoGroup = (VideoGroupLayout) findViewById(R.id.preview_video);
		mVideoGroup.setGViewApp(gViewerApp);
		mVideoGroup.setPreviewActivity(this);

		int[] buttons = {R.id.preview_btn_device, R.id.preview_btn_play, R.id.preview_btn_sound,
				R.id.preview_btn_talkback, R.id.preview_btn_record, R.id.preview_btn_capture,
				R.id.preview_btn_prev, R.id.preview_btn_next, R.id.preview_btn_ptz_up,
				R.id.preview_btn_ptz_down, R.id.preview_btn_ptz_left, R.id.preview_btn_ptz_right,
				R.id.preview_btn_ptz_stop};
		// One listener serves all buttons, and onClick tells them apart by view id.
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
		mBtnPlay = findViewById(R.id.preview_btn_play);
		mBtnSound = findViewById(R.id.preview_btn_sound);
		mBtnTalkback = findViewById(R.id.preview_btn_talkback);
		mBtnRecord = findViewById(R.id.preview_btn_record);
		if (getIntent().getBooleanExtra("hideTalkback", false))
			mBtnTalkback.setVisibility(View.GONE);

		List<VehicleInfo> vehicles = gViewerApp.getVehicles();
		if (!vehicles.isEmpty())
			setDevice(vehicles.get(0).getVehiIDNO());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MainActivity hands the device to show through this tab's intent (also switchPreview).
		String devIdno = getIntent().getStringExtra(MainActivity.DEV_IDNO);
		if (devIdno != null) {
			// Removed so that a later resume does not re-apply this device after the user has
			// picked another.
			getIntent().removeExtra(MainActivity.DEV_IDNO);
			setDevice(devIdno);
		}
	}

	@Override
	protected void onPause() {
		// With noSaveTraffic set, video keeps playing while the tab is in the background.
		if (!getIntent().getBooleanExtra("noSaveTraffic", false))
			mVideoGroup.stopAllAV();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mVideoGroup.stopAllAV();
		super.onDestroy();
	}

	public Activity getActivity() {
		return this;
	}

	void setDevice(String devIdno) {
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(devIdno);
		// Unknown ids and the device already on screen are ignored, so picking the same device
		// again does not restart its video.
		if (vehicle == null || devIdno.equals(mDevIdno))
			return;
		mDevIdno = devIdno;
		// Stops the old device's video before the group switches to the new one.
		mVideoGroup.stopAllAV();
		mVideoGroup.setViewDev(vehicle);
		mTvTitle.setText(vehicle.getVehiName());
		// Refreshes the buttons, since stopAllAV may have turned functions off.
		updatePlayBar();
	}

	/** Marks each play bar button by whether its function is on. */
	public void updatePlayBar() {
		mBtnPlay.setSelected(mVideoGroup.isViewing());
		mBtnSound.setSelected(mVideoGroup.isSounding());
		mBtnTalkback.setSelected(mVideoGroup.isTalkback());
		mBtnRecord.setSelected(mVideoGroup.isRecording());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.preview_btn_device) {
			Intent intent = new Intent(this, DeviceListActivity.class);
			intent.putExtra("select", true);
			startActivityForResult(intent, REQUEST_DEVICE);
		} else if (id == R.id.preview_btn_play) {
			mVideoGroup.playView(mRealMode);
		} else if (id == R.id.preview_btn_sound) {
			mVideoGroup.sound();
		} else if (id == R.id.preview_btn_talkback) {
			mVideoGroup.talkback();
		} else if (id == R.id.preview_btn_record) {
			mVideoGroup.record();
		} else if (id == R.id.preview_btn_capture) {
			mVideoGroup.capturePng();
		} else if (id == R.id.preview_btn_prev) {
			mVideoGroup.movePrevView();
		} else if (id == R.id.preview_btn_next) {
			mVideoGroup.moveNextView();
		} else if (id == R.id.preview_btn_ptz_up) {
			mVideoGroup.ptzControl(PTZ_UP, 0);
		} else if (id == R.id.preview_btn_ptz_down) {
			mVideoGroup.ptzControl(PTZ_DOWN, 0);
		} else if (id == R.id.preview_btn_ptz_left) {
			mVideoGroup.ptzControl(PTZ_LEFT, 0);
		} else if (id == R.id.preview_btn_ptz_right) {
			mVideoGroup.ptzControl(PTZ_RIGHT, 0);
		} else if (id == R.id.preview_btn_ptz_stop) {
			mVideoGroup.ptzControl(PTZ_STOP, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the list gives RESULT_CANCELED with no id, so only an OK result changes
		// the device.
		if (requestCode == REQUEST_DEVICE && resultCode == RESULT_OK)
			setDevice(data.getStringExtra("devIdno"));
	}
}
