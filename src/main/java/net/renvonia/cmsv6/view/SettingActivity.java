/*
 * Shows four settings, each read from GViewerApp when the screen opens. Every change goes both to
 * GViewerApp, so it applies at once, and to the "com.babelstart.cmsv6" preferences through a
 * synchronous commit. The logout button opens LoginActivity with auto_login false and then calls
 * exit on the main activity that GViewerApp holds.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.app.GViewerApp;

/**
 * The Setting tab: geo address, GPS fix, speed unit and map, saved under the keys LoginActivity
 * reads and set on GViewerApp at once; and log out.
 */
public class SettingActivity extends Activity {
	private GViewerApp gViewerApp;
	private SharedPreferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		gViewerApp = (GViewerApp) getApplication();
		mPreferences = getSharedPreferences("com.babelstart.cmsv6", MODE_PRIVATE);

		CheckBox geoAddress = (CheckBox) findViewById(R.id.setting_geo_address);
		// The checked state is set before the listener is attached, so showing the stored value
		// writes nothing back.
		geoAddress.setChecked(gViewerApp.isGeoAddress());
		geoAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				gViewerApp.setGeoAddress(checked);
				mPreferences.edit().putBoolean("geo_address", checked).commit();
			}
		});
		CheckBox gpsFix = (CheckBox) findViewById(R.id.setting_gps_fix);
		gpsFix.setChecked(gViewerApp.getGpsFix());
		gpsFix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				gViewerApp.setGpsFix(checked);
				mPreferences.edit().putBoolean("gps_fix", checked).commit();
			}
		});
		RadioGroup speedUnit = (RadioGroup) findViewById(R.id.setting_speed_unit);
		// Unit 0 selects km/h and any other value selects mph, matching the listener, which writes
		// 1 for the mph button and 0 for any other.
		speedUnit.check(gViewerApp.getSpeedUnit() == 0 ? R.id.setting_unit_kmh : R.id.setting_unit_mph);
		speedUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int unit = checkedId == R.id.setting_unit_mph ? 1 : 0;
				gViewerApp.setSpeedUnit(unit);
				mPreferences.edit().putInt("speed_unit", unit).commit();
			}
		});
		RadioGroup mapType = (RadioGroup) findViewById(R.id.setting_map_type);
		// The listener stores 2 for the Baidu button and 1 for any other, and setMapType receives
		// the same value.
		mapType.check(gViewerApp.isMapBaidu() ? R.id.setting_map_baidu : R.id.setting_map_google);
		mapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int type = checkedId == R.id.setting_map_baidu ? 2 : 1;
				gViewerApp.setMapType(type);
				mPreferences.edit().putInt("map_type", type).commit();
			}
		});
		findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("auto_login", false);
				startActivity(intent);
				// LoginActivity is requested before exit runs on the main activity.
				gViewerApp.getMainActivity().exit();
			}
		});
	}
}
