/*
 * Lets the user pick a vehicle, a day, and a begin and end time of day for a track query, then
 * returns the choice to the caller. Starting values come from the application object, which keeps
 * the last submitted query, or else from defaults based on the current time. A click on each row
 * opens either the device list, which answers through onActivityResult, or a SelectTimeDialog. The
 * dialog's listener writes the picked value back into the matching Calendar field and label.
 * searchTrack checks the choice, stores it on the application object and finishes with the values
 * as Intent extras.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanyuan.dvr.R;
import com.lee.wheel.widget.SelectTimeDialog;

import java.util.Calendar;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.ToastUtil;

public class TrackSearchActivity extends Activity {
	
	private GViewerApp gViewerApp;
	/**
	 * Null until a vehicle is restored from the application object or returned by the device list;
	 * searchTrack refuses to run while it is null or not found in the vehicle list.
	 */
	private String mVehiIDNO;

	private LinearLayout mLayoutDevice;
	private TextView mTvDevice;

	private LinearLayout mLayoutDate;
	private TextView mTvDate;
	private Calendar mDate;

	private LinearLayout mLayoutBegTime;
	private TextView mTvBegTime;
	/**
	 * Only the hour, minute and second of mBegTime and mEndTime count, because searchTrack
	 * overwrites their date fields before comparing; the day travels separately in mDate.
	 */
	private Calendar mBegTime;

	private LinearLayout mLayoutEndTime;
	private TextView mTvEndTime;
	private Calendar mEndTime;

	private RelativeLayout mLayoutSearch;
	private ImageView mIvReturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_search);
		gViewerApp = (GViewerApp) getApplication();

		// One listener serves all four rows and the search button, telling them apart by comparing
		// the clicked view with the stored layouts.
		MyClickListener clickListener = new MyClickListener();
		mLayoutDevice = (LinearLayout) findViewById(R.id.track_layout_device);
		mLayoutDevice.setOnClickListener(clickListener);
		mTvDevice = (TextView) findViewById(R.id.track_dev_value);
		mVehiIDNO = gViewerApp.getTrackDevice();
		// With no remembered vehicle the device label keeps the text from the layout.
		if (mVehiIDNO != null) {
			updateDevice();
		}

		mIvReturn = (ImageView) findViewById(R.id.tracksearch_back);
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				// Returning false leaves the touch unconsumed, so the click listener below still
				// runs; this handler only adds the pressed highlight.
				return false;
			}
		});
		mIvReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				setResult(RESULT_CANCELED, null);
			}
		});

		mLayoutDate = (LinearLayout) findViewById(R.id.track_layout_date);
		mLayoutDate.setOnClickListener(clickListener);
		mTvDate = (TextView) findViewById(R.id.track_date_value);
		mDate = gViewerApp.getTrackDate();
		if (mDate == null) {
			mDate = Calendar.getInstance();
		}
		mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));

		mLayoutBegTime = (LinearLayout) findViewById(R.id.track_layout_begin_time);
		mLayoutBegTime.setOnClickListener(clickListener);
		mTvBegTime = (TextView) findViewById(R.id.track_begin_time_value);
		mBegTime = gViewerApp.getTrackBegTime();
		if (mBegTime == null) {
			mBegTime = Calendar.getInstance();
			// The default begin time is four hours before now, clamped to the start of today: at
			// 14:30 it becomes 10:30, while at 03:10 or 04:50 (hour not above 4) it becomes
			// 00:00:00.
			if (mBegTime.get(Calendar.HOUR_OF_DAY) > 4) {
				mBegTime.add(Calendar.HOUR_OF_DAY, -4);
			} else {
				mBegTime.set(Calendar.HOUR_OF_DAY, 0);
				mBegTime.set(Calendar.MINUTE, 0);
				mBegTime.set(Calendar.SECOND, 0);
			}
		}
		mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime.getTime()));

		mLayoutEndTime = (LinearLayout) findViewById(R.id.track_layout_end_time);
		mLayoutEndTime.setOnClickListener(clickListener);
		mTvEndTime = (TextView) findViewById(R.id.track_end_time_value);
		mEndTime = gViewerApp.getTrackEndTime();
		if (mEndTime == null) {
			mEndTime = Calendar.getInstance();
		}
		mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime.getTime()));

		mLayoutSearch = (RelativeLayout) findViewById(R.id.track_lySearch);
		mLayoutSearch.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the one request made here (code 2, the device list)
		// returns the chosen identifier in the "devIdno" extra.
		switch (resultCode) {
		case RESULT_OK:
			mVehiIDNO = data.getStringExtra("devIdno");
			updateDevice();
			break;
		default:
			break;
		}
	}

	protected void updateDevice() {
		// If the identifier is not in the application's vehicle list, the label keeps whatever it
		// showed before.
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
		if (vehicle != null) {
			mTvDevice.setText(vehicle.getVehiName());
		}
	}

	final class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(mLayoutDevice)) {
				Intent localIntent = new Intent();
				localIntent.putExtra("select", true);
				localIntent.setClass(TrackSearchActivity.this,
						DeviceListActivity.class);
				TrackSearchActivity.this.startActivityForResult(localIntent, 2);
			} else if (v.equals(mLayoutBegTime)) {
				getBeginTime();
			} else if (v.equals(mLayoutEndTime)) {
				getEndTime();
			} else if (v.equals(mLayoutDate)) {
				getDate();
			} else if (v.equals(mLayoutSearch)) {
				searchTrack();
			}
		}

	}

	/**
	 * Receives the three numbers picked in a dialog; the row view given at construction decides
	 * whether they are read as a date or as a time of day.
	 */
	final class MySelectTimeListener implements SelectTimeDialog.SelectTimeListener {
		private View mViewer;

		public MySelectTimeListener(View viewer) {
			this.mViewer = viewer;
		}

		@Override
		public void onSelectTime(int nHour, int nMinute, int nSecond) {
			// For the date row the three numbers are year, 1-based month and day, as getDate fills
			// them, so the month is shifted back to Calendar's 0-based value: picking month 3
			// stores Calendar month 2.
			if (mViewer.equals(mLayoutDate)) {
				mDate.set(Calendar.YEAR, nHour);
				mDate.set(Calendar.MONTH, nMinute - 1);
				mDate.set(Calendar.DAY_OF_MONTH, nSecond);
				mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));
			} else if (mViewer.equals(mLayoutBegTime)
					|| mViewer.equals(mLayoutEndTime)) {
				// A fresh Calendar is used, so the stored begin or end time carries today's date
				// and only its time of day comes from the dialog.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, nHour);
				c.set(Calendar.MINUTE, nMinute);
				c.set(Calendar.SECOND, nSecond);
				if (mViewer.equals(mLayoutBegTime)) {
					mBegTime = c;
					mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime
							.getTime()));
				} else {
					mEndTime = c;
					mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime
							.getTime()));
				}
			}

		}
	}

	// 日期选择
	protected void getDate() {
		SelectTimeDialog dlgSelectTime = new SelectTimeDialog(
				TrackSearchActivity.this, new MySelectTimeListener(mLayoutDate),
				getString(R.string.select_time));
		dlgSelectTime.setMode(true);
		// The month is passed 1-based (Calendar month plus one), and MySelectTimeListener
		// subtracts the one again.
		dlgSelectTime.setTime(mDate.get(Calendar.YEAR),
				mDate.get(Calendar.MONTH) + 1, 
				mDate.get(Calendar.DAY_OF_MONTH));
		dlgSelectTime.showSelectTime();
	}

	// 开始时间
	protected void getBeginTime() {
		SelectTimeDialog dlgSelectTime = new SelectTimeDialog(
				TrackSearchActivity.this, 
				new MySelectTimeListener(mLayoutBegTime),
				getString(R.string.select_time));
		dlgSelectTime.setTime(mBegTime.get(Calendar.HOUR_OF_DAY),
				mBegTime.get(Calendar.MINUTE), mBegTime.get(Calendar.SECOND));
		dlgSelectTime.showSelectTime();
	}

	// 结束时间
	protected void getEndTime() {
		SelectTimeDialog dlgSelectTime = new SelectTimeDialog(
				TrackSearchActivity.this, 
				new MySelectTimeListener(mLayoutEndTime),
				getString(R.string.select_time));
		dlgSelectTime.setTime(mEndTime.get(Calendar.HOUR_OF_DAY),
				mEndTime.get(Calendar.MINUTE), mEndTime.get(Calendar.SECOND));
		dlgSelectTime.showSelectTime();
	}

	// 轨迹查询
	protected void searchTrack() {
		// A vehicle must be chosen and still be present in the application's list before anything
		// is returned.
		if (mVehiIDNO == null
				|| gViewerApp.findVehicleWithVehiIdno(mVehiIDNO) == null) {
			ToastUtil.showToast(TrackSearchActivity.this,
					R.string.select_terminal_tip);
			return;
		}
		// Both times are moved to one fixed calendar day so the check below compares only time of
		// day; a begin equal to or later than the end is rejected, so a range cannot cross
		// midnight.
		mBegTime.set(Calendar.YEAR, 2014);
		mBegTime.set(Calendar.MONTH, 1);
		mBegTime.set(Calendar.DAY_OF_MONTH, 1);
		
		mEndTime.set(Calendar.YEAR, 2014);
		mEndTime.set(Calendar.MONTH, 1);
		mEndTime.set(Calendar.DAY_OF_MONTH, 1);
		
		if (mBegTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
			ToastUtil.showToast(TrackSearchActivity.this,
					R.string.select_time_tip);
			return;
		}
		// The Calendars go into the result as Serializable extras and are also saved on the
		// application object, so reopening this screen starts from the same query.
		Intent intent = new Intent();
		intent.putExtra("devIdno", mVehiIDNO);
		intent.putExtra("date", mDate);
		intent.putExtra("begTime", mBegTime);
		intent.putExtra("endTime", mEndTime);
		gViewerApp.setTrackDevice(mVehiIDNO);
		gViewerApp.setTrackDate(mDate);
		gViewerApp.setTrackBegTime(mBegTime);
		gViewerApp.setTrackEndTime(mEndTime);
		setResult(RESULT_OK, intent);
		finish();
	}
}
