/*
 * Stand-in for the video SDK's native client (com.renvonia.gviewer.NetClient), which can't be had
 * here. It stands in for the video server and the recorders: each open channel gets plain frames
 * (one colour per channel, its brightness and a bar moving with time), a recording writes the
 * frames it is handed to its file, sound, PTZ and talk commands are accepted, and a LAN search
 * answers with the devices of stubs/data/vehicles.txt that have a LAN address (a stand-in for the
 * local network; the system property netclient.lan names another file).
 * Only the members the app calls.
 */
package com.renvonia.gviewer;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetClient {
	public static final int FRAME_WIDTH = 160;
	public static final int FRAME_HEIGHT = 120;

	private static String sDirServer;
	private static long sNextHandle = 1;
	private static final Map<Long, Channel> sChannels = new HashMap<Long, Channel>();
	private static final Map<Long, String> sTalks = new HashMap<Long, String>();

	private static final class Channel {
		final int chn;
		FileOutputStream record;
		boolean sound;
		int ptzCommand = -1;

		Channel(int chn) {
			this.chn = chn;
		}
	}

	public static synchronized void Initialize() {
		sChannels.clear();
	}

	public static synchronized void SetDirSvr(String wanIp, String lanIp, int port, int lanFirst) {
		sDirServer = (lanFirst != 0 ? lanIp : wanIp) + ":" + port;
	}

	/** A handle for the channel, or 0 when neither the device's LAN address nor a server is known. */
	public static synchronized long OpenRealPlay(String devIdno, int chn, String lanIp, int lanPort) {
		boolean hasLan = lanIp != null && !lanIp.isEmpty() && lanPort > 0;
		if (devIdno == null || devIdno.isEmpty() || (!hasLan && sDirServer == null))
			return 0;
		long handle = sNextHandle++;
		sChannels.put(handle, new Channel(chn));
		return handle;
	}

	/** Fills argb (FRAME_WIDTH x FRAME_HEIGHT) with the channel's current frame; false when closed. */
	public static synchronized boolean GetRealFrame(long handle, int[] argb) {
		Channel channel = sChannels.get(handle);
		if (channel == null)
			return false;
		long now = System.currentTimeMillis();
		float value = 0.55f + 0.35f * (float) Math.sin(now / 700.0);
		int color = Color.HSVToColor(new float[] {(channel.chn * 67) % 360, 0.8f, value});
		int bar = (int) (now / 40 % FRAME_WIDTH);
		for (int y = 0; y < FRAME_HEIGHT; y++)
			for (int x = 0; x < FRAME_WIDTH; x++)
				argb[y * FRAME_WIDTH + x] = Math.abs(x - bar) < 4 ? Color.WHITE : color;
		if (channel.record != null) {
			byte[] bytes = new byte[argb.length * 4];
			for (int i = 0; i < argb.length; i++) {
				bytes[i * 4] = (byte) (argb[i] >> 24);
				bytes[i * 4 + 1] = (byte) (argb[i] >> 16);
				bytes[i * 4 + 2] = (byte) (argb[i] >> 8);
				bytes[i * 4 + 3] = (byte) argb[i];
			}
			try {
				channel.record.write(bytes);
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	public static synchronized void CloseRealPlay(long handle) {
		StopRecord(handle);
		sChannels.remove(handle);
	}

	/** 0 when the recording into path started. */
	public static synchronized int StartRecord(long handle, String path) {
		Channel channel = sChannels.get(handle);
		if (channel == null || channel.record != null)
			return -1;
		try {
			new File(path).getParentFile().mkdirs();
			channel.record = new FileOutputStream(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** 0 when a recording was closed. */
	public static synchronized int StopRecord(long handle) {
		Channel channel = sChannels.get(handle);
		if (channel == null || channel.record == null)
			return -1;
		try {
			channel.record.close();
		} catch (IOException e) {
			return -1;
		} finally {
			channel.record = null;
		}
		return 0;
	}

	public static synchronized int PlaySound(long handle, boolean play) {
		Channel channel = sChannels.get(handle);
		if (channel == null)
			return -1;
		channel.sound = play;
		return 0;
	}

	public static synchronized int PtzControl(long handle, int command, int param) {
		Channel channel = sChannels.get(handle);
		if (channel == null)
			return -1;
		channel.ptzCommand = command;
		return 0;
	}

	/** A talk handle, or 0 when no device is given. */
	public static synchronized long StartTalkback(String devIdno, int chn) {
		if (devIdno == null || devIdno.isEmpty())
			return 0;
		sTalks.put(sNextHandle, devIdno + "/" + chn);
		return sNextHandle++;
	}

	public static synchronized void StopTalkback(long handle) {
		sTalks.remove(handle);
	}

	/** The recorders in reach, each "idno,name,lanIp,lanPort,chnCount". */
	public static List<String> SearchLanDevice() {
		List<String> found = new ArrayList<String>();
		File file = new File(System.getProperty("netclient.lan",
				System.getProperty("stubs.dir", "stubs") + "/data/vehicles.txt"));
		if (!file.isFile())
			return found;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					Map<String, String> values = new HashMap<String, String>();
					for (String pair : line.split("\\|")) {
						int eq = pair.indexOf('=');
						if (eq > 0)
							values.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
					if (values.containsKey("videoLanIp"))
						found.add(values.get("vehiIdno") + "," + values.get("vehiName") + ","
								+ values.get("videoLanIp") + "," + values.get("videoLanPort") + ","
								+ values.get("chnCount"));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return found;
	}
}
