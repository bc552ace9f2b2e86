/*
 * Builds and shows a three-wheel picker dialog and reports the chosen values. The caller sets the
 * mode and starting values through setMode and setTime before calling showSelectTime, which reads
 * them only while building the wheels, so later calls affect only the next dialog. The mode picks
 * both the wheel ranges and the short labels beside the wheels, while the same three wheel views
 * serve both modes. OK passes the three wheel values to the listener in wheel order; Cancel just
 * closes.
 */
package com.lee.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.renvonia.common.R;

/**
 * Picks three numbers on wheels: hour, minute and second, or with setMode(true) year, month and
 * day; OK hands them to the listener.
 */
public class SelectTimeDialog {

	public interface SelectTimeListener {
		void onSelectTime(int nHour, int nMinute, int nSecond);
	}

	private final Context mContext;
	private final SelectTimeListener mListener;
	private final String mTitle;
	private boolean mDateMode;
	/**
	 * Starting values for the three wheels, in wheel order, as set by setTime.
	 */
	private final int[] mValues = new int[3];

	public SelectTimeDialog(Context context, SelectTimeListener listener, String title) {
		mContext = context;
		mListener = listener;
		mTitle = title;
	}

	/** true: year, month (1-12), day; false: hour, minute, second. */
	public void setMode(boolean dateMode) {
		mDateMode = dateMode;
	}

	public void setTime(int first, int second, int third) {
		mValues[0] = first;
		mValues[1] = second;
		mValues[2] = third;
	}

	public AlertDialog showSelectTime() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.select_time, null);
		// The wheels are reused in both modes: in date mode the hour wheel carries the year, the
		// minute wheel the month and the second wheel the day.
		final NumberPicker[] wheels = {(NumberPicker) view.findViewById(R.id.wheel_hour),
				(NumberPicker) view.findViewById(R.id.wheel_minute),
				(NumberPicker) view.findViewById(R.id.wheel_second)};
		int[] tipIds = {R.id.wheel_tip1, R.id.wheel_tip2, R.id.wheel_tip3};
		int[] tips = mDateMode ? new int[] {R.string.short_year, R.string.short_month, R.string.short_day}
				: new int[] {R.string.short_hour, R.string.short_minute, R.string.short_second};
		int[][] ranges = mDateMode ? new int[][] {{1970, 2099}, {1, 12}, {1, 31}}
				: new int[][] {{0, 23}, {0, 59}, {0, 59}};
		// Min and max are set before the value so that setValue works against this mode's range,
		// for example 1 to 12 for the month wheel in date mode.
		for (int i = 0; i < 3; i++) {
			wheels[i].setMinValue(ranges[i][0]);
			wheels[i].setMaxValue(ranges[i][1]);
			wheels[i].setValue(mValues[i]);
			((TextView) view.findViewById(tipIds[i])).setText(tips[i]);
		}
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The wheels are read when OK is pressed, so the listener gets what the
						// user scrolled to rather than the values from setTime.
						mListener.onSelectTime(wheels[0].getValue(), wheels[1].getValue(),
								wheels[2].getValue());
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		// The shown dialog is returned so the caller can dismiss it or watch it.
		dialog.show();
		return dialog;
	}
}
