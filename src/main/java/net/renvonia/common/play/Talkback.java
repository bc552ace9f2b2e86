package net.renvonia.common.play;

import com.renvonia.gviewer.NetClient;

/** Talk to a device through the video client. */
public class Talkback {
	private long mHandle;

	public void startTalkback(String devIdno, int chn) {
		stopTalkback();
		mHandle = NetClient.StartTalkback(devIdno, chn);
	}

	public void stopTalkback() {
		if (mHandle != 0) {
			NetClient.StopTalkback(mHandle);
			mHandle = 0;
		}
	}
}
