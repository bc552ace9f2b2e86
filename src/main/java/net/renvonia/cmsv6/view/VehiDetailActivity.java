/*
 * Shows the details of one vehicle, person or DVR, found in the application's vehicle list by the
 * "devIdno" extra. The device type picks which of three scroll views is made visible and filled.
 * For a vehicle with valid GPS, parsePosition takes the coordinates and requestAddress sends a
 * reverse-geocoding query to Google or Baidu, depending on the map setting.
 * AddressResponseListener parses the reply, and updateAddress writes the address, or the raw
 * coordinates when none was found. The return button and the back key both leave through
 * finishDetail with RESULT_CANCELED.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.lanyuan.dvr.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.map.GeoPoint;
import net.renvonia.cmsv6.map.MapWebView;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.cmsv6.util.GpsUtil;
import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehiDetailActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger();

	// 应用程序类
	private GViewerApp gViewerApp;

	// 车辆
	private ScrollView mViewVehicle;
	private ScrollView mViewDvr;
	private ScrollView mViewPerson;
	/**
	 * Chooses which address field updateAddress writes: the vehicle panel when true, the person
	 * panel otherwise; it stays false for a DVR.
	 */
	private boolean mIsVehicle;
	// 经纬度坐标
	private String mJingDu; 
	/**
	 * Both coordinates are set only by parsePosition, just before the address request, and they
	 * double as the fallback address text.
	 */
	private String mWeiDu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehi_detail);

		gViewerApp = (GViewerApp) getApplication();

		String strDevIdno = getIntent().getStringExtra("devIdno");
		
		VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(strDevIdno);

		TextView tvTitle = (TextView) findViewById(R.id.vehi_detail_textview_title);
		tvTitle.setText(vehicle.getVehiName());
		
		mViewVehicle = (ScrollView) findViewById(R.id.vehi_detail_layout_vehi);
		mViewPerson = (ScrollView) findViewById(R.id.vehi_detail_layout_person);
		mViewDvr = (ScrollView) findViewById(R.id.vehi_detail_layout_dvr);
		
		if (vehicle.getDevType() == 1) {// 车辆
			mIsVehicle = true;
			showVehicleInfo(vehicle);
		} else if (vehicle.getDevType() == 2) {// 人员
			mIsVehicle = false;
			showPersonInfo(vehicle);
		} else {// DVR
			showDvrInfo(vehicle);
		}

		ImageView btnReturn = (ImageView) findViewById(R.id.vehi_detail_btn_return);
		btnReturn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishDetail();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The address request is sent with this activity as its context, which is also the key
		// passed to cancelRequest here.
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishDetail();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	private void finishDetail() {
		finish();
		setResult(RESULT_CANCELED, null);
	}

	private void setTextViewBold(Integer id) {
		TextView tv = (TextView) findViewById(id);
		tv.getPaint().setFakeBoldText(true);
	}

	/**
	 * Reads two reply formats: Google reports success with the status string "OK" and a results
	 * array, of which only the first entry is used, while Baidu reports success with status 0 and
	 * a single result object.
	 */
	final class AddressResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject jsonObject) {
			// Replies that arrive while the activity is finishing are dropped, so no view is
			// touched after it closes.
			if (!VehiDetailActivity.this.isFinishing()) {
				String ret = "";
				try {
					if (!gViewerApp.isMapBaidu()) {
						if (jsonObject.getString("status")
								.equalsIgnoreCase("OK")) {
							JSONArray array = jsonObject.getJSONArray("results");
							JSONObject obj = array.getJSONObject(0);
							ret = obj.getString("formatted_address");
						}
					} else {
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject obj = jsonObject
									.getJSONObject("result");
							ret = obj.getString("formatted_address");
						}
					}
				} catch (Exception e) {
					// A missing field or an empty results array ends here with ret still empty,
					// which updateAddress turns into the coordinates.
					e.printStackTrace();
				}
				updateAddress(ret);
			}
		}

		@Override
		protected void onFailure(Throwable e) {
			if (!VehiDetailActivity.this.isFinishing()) {
				// An empty address makes updateAddress show the coordinates instead.
				updateAddress("");
			}
		}
	}

	private void requestAddress() {
		String url;
		// Both services get mWeiDu first and mJingDu second in the location parameter; the Google
		// query also sends the default locale as the region.
		if (!gViewerApp.isMapBaidu()) {
			url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ mWeiDu + "," + mJingDu
					+ "&sensor=true&&region=" + Locale.getDefault();
		} else {
			url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&location="
					+ mWeiDu + "," + mJingDu;
		}
		AsyncHttpClient.sendRequest(VehiDetailActivity.this, url, null,
				new AddressResponseListener());
	}

	void updateAddress(String address) {
		
		// The fallback text is mJingDu, a comma, then mWeiDu, which is the opposite order from the
		// one used in the query string.
		if (address.equals(""))
			address = mJingDu + "," + mWeiDu;
		
		if (mIsVehicle) {
			TextView tvAddress = (TextView) findViewById(R.id.vehi_detail_address_value);
			tvAddress.setText(address);
		} else {
			TextView tvAddress = (TextView) findViewById(R.id.person_position_value);
			tvAddress.setText(address);
		}
	}

	private void showVehicleInfo(VehicleInfo vehicle) {
		mViewVehicle.setVisibility(View.VISIBLE);
		setTextViewBold(R.id.vehi_detail_idno_label);
		setTextViewBold(R.id.vehi_detail_time_label);
		setTextViewBold(R.id.vehi_detail_licheng_label);
		setTextViewBold(R.id.vehi_detail_speed_label);
		setTextViewBold(R.id.vehi_detail_driver_label);
		setTextViewBold(R.id.vehi_detail_alarm_label);
		setTextViewBold(R.id.vehi_detail_status_label);
		setTextViewBold(R.id.vehi_detail_address_label);

		TextView tvIdno = (TextView) findViewById(R.id.vehi_detail_idno_value);
		tvIdno.setText(vehicle.getDevIdnos());

		DeviceStatusInfo status = vehicle.getStatus();
		if (status != null) {
			if (status.getGpsTime() != null) {
				TextView tvTime = (TextView) findViewById(R.id.vehi_detail_time_value);
				tvTime.setText(status.getGpsTime());
			}

			if (status.getLiCheng() != null) {
				TextView tvLicheng = (TextView) findViewById(R.id.vehi_detail_licheng_value);
				tvLicheng.setText(GpsUtil.getLiChengString(gViewerApp,
						status.getLiCheng()));
			}

			if (status.getSpeed() != null) {
				TextView tvSpeed = (TextView) findViewById(R.id.vehi_detail_speed_value);
				// Speed is shown only when status1 marks GPS as valid, formatted as "speed
				// (direction)"; otherwise the text from the layout stays.
				if (GpsUtil.isGpsValid(status.getStatus1())) {
					String value = GpsUtil.getSpeedString(gViewerApp,
							status.getSpeed(), status.getStatus1())
							+ " ("
							+ GpsUtil.getHuangXiangString(gViewerApp,
									status.getHuangXiang()) + ")";
					tvSpeed.setText(value);
				}
			}
			
			// Oil is stored in hundredths: 1234 shows as "12.34" and 500 as "5.00", and US
			// formatting fixes a dot separator with no grouping. Without an oil sensor or value
			// the whole row is hidden.
			if (vehicle.hasOilSensor() && status.getYouLiang() != null) {
				TextView tvOil = (TextView) findViewById(R.id.vehi_detail_oil_value);
				
				double temp = status.getYouLiang() / 100.0;
				NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
				df.setGroupingUsed(false);
				df.setMinimumFractionDigits(2);
				String value = df.format(temp);
				
				tvOil.setText(value);
			} else {
				LinearLayout vehi_detail_oil = (LinearLayout) findViewById(R.id.vehi_detail_oil);
				vehi_detail_oil.setVisibility(View.GONE);
			}
			
			// Up to four sensors are listed, limited by the vehicle's temperature count, each raw
			// value being in tenths: with two sensors reading 253 and -15 the text is
			// name0:25.3,name1:-1.5, with names from getTemperatureName and a comma before every
			// entry but the first.
			if (vehicle.getTempCount() != null && vehicle.getTempCount() > 0) {
				TextView tvTemp = (TextView) findViewById(R.id.vehi_detail_temp_value);
				
				StringBuilder value = new StringBuilder();
				
				Integer[] tempArray = new Integer[4];
				tempArray[0] = status.getTempSensor1();
				tempArray[1] = status.getTempSensor2();
				tempArray[2] = status.getTempSensor3();
				tempArray[3] = status.getTempSensor4();
				boolean empty = true;
				for (int i=0; i<vehicle.getTempCount() && i < 4; i++) {
					if (!empty) {
						value.append(",");
					}
					double temp = (double)tempArray[i] / 10.0;
					NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
					df.setGroupingUsed(false);
					df.setMinimumFractionDigits(1);
					String tempValue = df.format(temp);
					value.append(String.format("%s:%s", vehicle.getTemperatureName(i), tempValue));
					empty = false;
				}
				tvTemp.setText(value.toString());
			} else {
				LinearLayout vehi_detail_temp = (LinearLayout) findViewById(R.id.vehi_detail_temp);
				vehi_detail_temp.setVisibility(View.GONE);
			}

			// The first entry of the returned array fills the alarm row and the second fills the
			// status row.
			String[] ret = GpsUtil.parseStatusInfo(VehiDetailActivity.this.getApplication(), status.getStatus1(),
					status.getStatus2(), status.getParkTime(),
					status.getSpeed(), status.isGpsDevice());

			TextView tvAlarm = (TextView) findViewById(R.id.vehi_detail_alarm_value);
			tvAlarm.setText(ret[0]);

			TextView tvStatus = (TextView) findViewById(R.id.vehi_detail_status_value);
			tvStatus.setText(ret[1]);

			// 获取经纬度
			parsePosition(status);
		}
	}

	/**
	 * For a person only the labels are styled and the GPS time, when present, is filled in; this
	 * path sends no address request.
	 */
	private void showPersonInfo(VehicleInfo device) {
		mViewPerson.setVisibility(View.VISIBLE);

		// 校定标签
		setTextViewBold(R.id.person_time_label);
		setTextViewBold(R.id.person_sex_label);
		setTextViewBold(R.id.person_tele_label);
		setTextViewBold(R.id.person_idno_label);
		setTextViewBold(R.id.person_post_label);
		setTextViewBold(R.id.person_address_label);
		setTextViewBold(R.id.person_position_label);
		setTextViewBold(R.id.person_remark_label);

		DeviceStatusInfo status = device.getStatus();
		if (status != null) {
			if (status.getGpsTime() != null) {
				TextView tvTime = (TextView) findViewById(R.id.person_time_value);
				tvTime.setText(status.getGpsTime());
			}
		}
	}

	private void showDvrInfo(VehicleInfo vehicle) {
		mViewDvr.setVisibility(View.VISIBLE);

		// 校定标签
		setTextViewBold(R.id.dvr_linkman_label);
		setTextViewBold(R.id.dvr_tele_label);
		setTextViewBold(R.id.dvr_sim_label);
		setTextViewBold(R.id.dvr_address_label);
		setTextViewBold(R.id.dvr_remark_label);
	}
	
	/**
	 * Divides by one million and formats with one to seven decimals and no forced leading zero:
	 * 22543210 gives "22.54321" and 500000 gives ".5".
	 */
	public static String decoderGeo(Integer geo) {
		Double temp = (double)geo / 1000000.0;
		DecimalFormat  df=new DecimalFormat(".0######");
		return df.format(temp);
	}
	
	private void parsePosition(DeviceStatusInfo status) {
		// Coordinates are taken only when status1 marks GPS as valid; otherwise no address request
		// is sent and the address row keeps the text from the layout.
		if (GpsUtil.isGpsValid(status.getStatus1())) {
			GeoPoint point = MapWebView.getGeoPoint(status, 
					gViewerApp.getGpsFix());
			mJingDu = point.jingDu;
			mWeiDu = point.weiDu;
			requestAddress();
			return;
		}
	}

}
