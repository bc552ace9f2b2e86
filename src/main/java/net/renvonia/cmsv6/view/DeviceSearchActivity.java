/*
 * Finds recorders on the local network through NetClient on a background thread and lists them.
 * Each result line is split on commas, and the same arrays back both the shown rows and the tap
 * handler, so list positions match. A tap builds one vehicle from those fields through the JSON
 * reader and makes it the account's only vehicle. It then switches the application to direct mode,
 * pointed at the device's address, and opens the main screen.
 */
package net.renvonia.cmsv6.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanyuan.dvr.R;
import com.renvonia.gviewer.NetClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the local network for video recorders. Picking one enters direct mode, starts
 * MainActivity and ends with RESULT_CANCELED and data, which closes the login screen; back ends
 * without data, so the login screen stays.
 */
public class DeviceSearchActivity extends ListActivity {
	/**
	 * Split fields of each found device, in list order. Index 0 is used as the id, 1 as the name,
	 * 2 as the address, 3 as the video port and 4 as the channel count.
	 */
	private final List<String[]> mDevices = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_search);
		findViewById(R.id.search_btn_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		search();
	}

	private void search() {
		// Hides the empty-list notice while a search runs, so it appears only after a search finds
		// nothing.
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking network call runs off the UI thread, and the result goes back
				// through runOnUiThread because the list may be changed only there.
				final List<String> found = NetClient.SearchLanDevice();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDevices(found);
					}
				});
			}
		}, "LanSearch").start();
	}

	private void showDevices(List<String> found) {
		mDevices.clear();
		List<String> rows = new ArrayList<String>();
		for (String line : found) {
			String[] device = line.split(",");
			mDevices.add(device);
			// Each line needs at least five comma-separated fields, and the fifth must be numeric,
			// since it is parsed as the channel count.
			rows.add(getString(R.string.search_item, device[0], device[2], Integer.parseInt(device[4])));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		findViewById(android.R.id.empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String[] device = mDevices.get(position);
		VehicleInfo vehicle = new VehicleInfo();
		try {
			// Built through readJson so the new vehicle's fields are filled by the same key
			// mapping that server answers use.
			vehicle.readJson(new JSONObject().put("vehiIdno", device[0]).put("vehiName", device[1])
					.put("devIdnos", device[0]).put("devType", 3).put("videoDevIdno", device[0])
					.put("videoLanIp", device[2]).put("videoLanPort", Integer.parseInt(device[3]))
					.put("chnCount", Integer.parseInt(device[4])));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		GViewerApp app = (GViewerApp) getApplication();
		// Replaces the account's vehicles with this one, so every tab now sees only the found
		// recorder.
		app.setVehicles(Collections.singletonList(vehicle));
		app.setDirectMode(true);
		app.setDirectDevIdno(device[0]);
		app.setDirectUrl("http://" + device[2] + "/");
		startActivity(new Intent(this, MainActivity.class));
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
