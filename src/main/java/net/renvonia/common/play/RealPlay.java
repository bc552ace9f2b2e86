/*
 * A handle from NetClient.OpenRealPlay marks the channel as open, with 0 meaning closed;
 * recording, sound, snapshots and PTZ all require an open channel. setVideoView hands the view the
 * listener set so far, so setPlayerListener has to come first, and setViewInfo needs the view
 * already set. StartAV starts a thread that copies each ARGB frame into a Bitmap and gives it to
 * the view. StopAV clears the handle, which ends that thread, then closes the channel and blanks
 * the view.
 */
package net.renvonia.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.renvonia.gviewer.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Live video of one channel: opens it through NetClient, pulls frames on its own thread into its
 * VideoView, saves snapshots and recordings under <external storage>/gStorage, plays sound and
 * sends PTZ commands.
 */
public class RealPlay {
	public static final String SNAPSHOT_DIR = "gStorage/snapshot";
	public static final String RECORD_DIR = "gStorage/record";
	private static final int FRAME_INTERVAL = 100;

	public interface PlayListener {
		void onPtzCtrl(VideoView viewer, int command);

		void onClick(VideoView viewer, int focusIndex);

		void onDbClick(VideoView viewer, int focusIndex);

		void onBeginPlay();

		void onMoveLeft(VideoView viewer, int focusIndex);

		void onMoveRight(VideoView viewer, int focusIndex);
	}

	private PlayListener mListener;
	private VideoView mVideoView;
	private String mLanIp = "";
	private int mLanPort;
	private String mDevIdno = "";
	private int mChannel;
	/**
	 * Volatile because the frame thread polls it to know when to stop.
	 */
	private volatile long mHandle;
	private Thread mFrameThread;
	private boolean mRecording;
	private boolean mSounding;

	public RealPlay(Context context) {
	}

	public void setPlayerListener(PlayListener listener) {
		mListener = listener;
	}

	public void setVideoView(VideoView view) {
		mVideoView = view;
		view.setPlayListener(mListener);
	}

	public void setLanInfo(String lanIp, int lanPort) {
		mLanIp = lanIp;
		mLanPort = lanPort;
	}

	public void setViewInfo(String vehiName, String devIdno, int channel, String chnName) {
		// Switching to another device or channel closes the open one; the same pair keeps playing.
		if (!devIdno.equals(mDevIdno) || channel != mChannel)
			StopAV();
		mDevIdno = devIdno;
		mChannel = channel;
		mVideoView.setChannelName(chnName);
	}

	/** Opens the channel and starts pulling frames; nothing happens when it is already open. */
	public void StartAV(boolean isRecord, boolean realMode) {
		if (mHandle != 0)
			return;
		mHandle = NetClient.OpenRealPlay(mDevIdno, mChannel, mLanIp, mLanPort);
		if (mHandle == 0)
			return;
		// The thread compares against its own handle, so it also stops when a later StartAV has
		// opened a different one.
		final long handle = mHandle;
		mFrameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int[] argb = new int[NetClient.FRAME_WIDTH * NetClient.FRAME_HEIGHT];
				while (mHandle == handle && NetClient.GetRealFrame(handle, argb)) {
					mVideoView.setFrame(Bitmap.createBitmap(argb, NetClient.FRAME_WIDTH,
							NetClient.FRAME_HEIGHT, Bitmap.Config.ARGB_8888));
					try {
						// With FRAME_INTERVAL at 100 ms the view gets at most about ten frames a
						// second.
						Thread.sleep(FRAME_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "RealPlay-" + mChannel);
		mFrameThread.start();
		if (mListener != null)
			mListener.onBeginPlay();
	}

	public void StopAV() {
		if (mHandle == 0)
			return;
		long handle = mHandle;
		// The handle is cleared before closing, so the frame thread leaves its loop instead of
		// reading from a closed handle.
		mHandle = 0;
		mFrameThread.interrupt();
		mFrameThread = null;
		NetClient.CloseRealPlay(handle);
		// Recording and sound end with the channel, so their flags reset here.
		mRecording = false;
		mSounding = false;
		mVideoView.setFrame(null);
	}

	public boolean isViewing() {
		return mHandle != 0;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public boolean isSounding() {
		return mSounding;
	}

	/** Saves the shown frame as a PNG under gStorage/snapshot; false when there is none. */
	public boolean savePngFile() {
		Bitmap frame = mVideoView.getFrame();
		if (!isViewing() || frame == null)
			return false;
		File file = newFile(SNAPSHOT_DIR, ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public boolean startRecord() {
		if (!isViewing() || mRecording)
			return false;
		// A return of 0 from NetClient is treated as success.
		mRecording = NetClient.StartRecord(mHandle, newFile(RECORD_DIR, ".rec").getPath()) == 0;
		return mRecording;
	}

	public boolean stopRecord() {
		if (!mRecording)
			return false;
		// The flag clears even when StopRecord reports an error.
		mRecording = false;
		return NetClient.StopRecord(mHandle) == 0;
	}

	public void playSound() {
		mSounding = isViewing() && NetClient.PlaySound(mHandle, true) == 0;
	}

	public void stopSound() {
		if (mSounding)
			NetClient.PlaySound(mHandle, false);
		mSounding = false;
	}

	public void ptzControl(int command, int parameter) {
		if (isViewing()) {
			NetClient.PtzControl(mHandle, command, parameter);
			if (mListener != null)
				mListener.onPtzCtrl(mVideoView, command);
		}
	}

	private File newFile(String dir, String extension) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		// Channels are numbered from 1 in the name: channel 0 gives
		// <devIdno>-CH1-yyyyMMdd-HHmmss-SSS.png. The time goes down to the millisecond, so quick
		// repeats get distinct names.
		return new File(folder, mDevIdno + "-CH" + (mChannel + 1) + "-" + time + extension);
	}
}
