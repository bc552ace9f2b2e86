/*
 * Lists files from two folders on external storage and opens the tapped one in another app. The
 * list is rebuilt on every resume, so new files show up when the user returns. mFiles holds the
 * sorted files, and the rows are built from it in the same order, so a tapped position indexes
 * straight back into it.
 */
package net.renvonia.cmsv6.view;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanyuan.dvr.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.renvonia.common.play.RealPlay;

/**
 * The Playback tab: the recordings and snapshots that the Video tab saved under gStorage, newest
 * first; a tap opens one with the system viewer for its type.
 */
public class PlaybackListActivity extends ListActivity {
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFiles.clear();
		for (String dir : new String[] {RealPlay.RECORD_DIR, RealPlay.SNAPSHOT_DIR}) {
			File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
			// listFiles returns null when the folder is missing or unreadable, and that folder is
			// then just left out.
			if (files != null)
				Collections.addAll(mFiles, files);
		}
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a puts the newest first; Long.compare avoids the overflow
				// that subtracting timestamps could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (File file : mFiles) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", file.getName());
			// The size rounds up to whole kilobytes: 1 byte shows as 1 KB, 2048 bytes as 2 KB,
			// 2049 bytes as 3 KB and an empty file as 0 KB.
			row.put("info", format.format(new Date(file.lastModified())) + "  " + (file.length() + 1023) / 1024 + " KB");
			rows.add(row);
		}
		// Reuses the device list row layout, filling its name and info text views.
		setListAdapter(new SimpleAdapter(this, rows, R.layout.device_list_item,
				new String[] {"name", "info"}, new int[] {R.id.item_name, R.id.item_info}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = mFiles.get(position);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), typeOf(file));
		startActivity(intent);
	}

	static String typeOf(File file) {
		// Only names ending in .png count as images; every other file is offered as video.
		return file.getName().endsWith(".png") ? "image/png" : "video/*";
	}
}
