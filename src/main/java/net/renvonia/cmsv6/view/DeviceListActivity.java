/*
 * Lists the vehicles held by the application object and acts on a tap. The list is copied once in
 * onCreate; the adapter and the click handler share that snapshot, so list positions index
 * straight into it. In select mode the tapped vehicle's id goes back to the caller as the result.
 * Otherwise a dialog offers the main screen's Monitor or Video tab for that vehicle, which closes
 * this list, or its detail screen, which leaves the list open.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanyuan.dvr.R;

import java.util.List;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.cmsv6.util.GpsUtil;

/**
 * The account's vehicles with their status icon and text. With the "select" extra a tap returns
 * the vehicle's devIdno; without, it offers Monitor, Video and Detail.
 */
public class DeviceListActivity extends Activity {
	private GViewerApp gViewerApp;
	private List<VehicleInfo> mVehicles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		gViewerApp = (GViewerApp) getApplication();
		// This is a snapshot, so vehicles replaced later in the application object do not appear
		// until the screen is recreated.
		mVehicles = gViewerApp.getVehicles();
		ListView list = (ListView) findViewById(R.id.device_list_view);
		list.setAdapter(new VehicleAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String devIdno = mVehicles.get(position).getVehiIDNO();
				// PreviewActivity starts this screen with select set to true and reads devIdno
				// from the result.
				if (getIntent().getBooleanExtra("select", false)) {
					Intent data = new Intent();
					data.putExtra("devIdno", devIdno);
					setResult(RESULT_OK, data);
					finish();
				} else {
					showActions(devIdno);
				}
			}
		});
	}

	private void showActions(final String devIdno) {
		String[] items = {getString(R.string.toolbar_monitor), getString(R.string.toolbar_video),
				getString(R.string.detail)};
		// The title comes from a fresh lookup by id, which needs the vehicle to still be in the
		// application's map.
		new AlertDialog.Builder(this).setTitle(gViewerApp.findVehicleWithVehiIdno(devIdno).getVehiName())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The branches follow the order of items: 0 is Monitor, 1 is Video, and
						// any other index is Detail.
						if (which == 0) {
							gViewerApp.getMainActivity().switchMonitor(devIdno);
						} else if (which == 1) {
							gViewerApp.getMainActivity().switchPreview(devIdno);
						} else {
							Intent intent = new Intent(DeviceListActivity.this, VehiDetailActivity.class);
							intent.putExtra("devIdno", devIdno);
							startActivity(intent);
							// Detail returns early so this list stays open behind the detail
							// screen; both tab switches fall through to finish.
							return;
						}
						finish();
					}
				}).show();
	}

	final class VehicleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mVehicles.size();
		}

		@Override
		public Object getItem(int position) {
			return mVehicles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list offers one; a new row is inflated only
			// otherwise.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
			// A vehicle with no status yet gets an empty info line, but its icon still comes from
			// GpsUtil.
			VehicleInfo vehicle = mVehicles.get(position);
			((ImageView) view.findViewById(R.id.item_icon)).setImageResource(
					GpsUtil.parseStatusImage(gViewerApp, vehicle, vehicle.getIcon(), false, false));
			((TextView) view.findViewById(R.id.item_name)).setText(vehicle.getVehiName());
			((TextView) view.findViewById(R.id.item_info)).setText(vehicle.getStatus() == null ? ""
					: GpsUtil.parseStatusTip(gViewerApp, vehicle.getStatus(), vehicle.getDevType()));
			return view;
		}
	}
}
