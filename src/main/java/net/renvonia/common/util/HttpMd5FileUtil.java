/*
 * The constructor joins the server address and file path. startDown runs one background thread
 * that compares hashes, fetches the file, writes it to <local file>.tmp and renames it into place.
 * stopDown sets a flag the thread checks after each download and forgets the thread, so the next
 * startDown can begin afresh.
 */
package net.renvonia.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.renvonia.common.http.AsyncHttpClient;

/**
 * Keeps a local copy of a server file: on its own thread it reads <file>.md5 from the server and
 * downloads the file only when the local copy's md5 differs.
 */
public class HttpMd5FileUtil {
	private final String mFileUrl;
	private final String mLocalPath;
	private final String mLocalFile;
	private Thread mThread;
	private volatile boolean mStop;

	public HttpMd5FileUtil(String serverAddress, String fileUrl, String localPath, String localFile) {
		// A null or empty path leaves no URL, and startDown then does nothing; "/a.png" and
		// "a.png" both end up directly after the server address.
		mFileUrl = fileUrl == null || fileUrl.isEmpty() ? null
				: serverAddress + (fileUrl.startsWith("/") ? fileUrl.substring(1) : fileUrl);
		mLocalPath = localPath;
		mLocalFile = localFile;
	}

	public void startDown() {
		// A finished thread stays in mThread, so a second download needs stopDown first.
		if (mFileUrl == null || mThread != null)
			return;
		mStop = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String md5 = AsyncHttpClient.get(mFileUrl + ".md5").trim();
					// The comparison ignores case, since the local hash is lower-case hex.
					if (mStop || md5.equalsIgnoreCase(fileMd5(mLocalFile)))
						return;
					byte[] data = AsyncHttpClient.getBytes(mFileUrl);
					if (mStop)
						return;
					new File(mLocalPath).mkdirs();
					// Writing to a temporary name first means the local file is replaced only by a
					// complete download.
					File tmp = new File(mLocalFile + ".tmp");
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					tmp.renameTo(new File(mLocalFile));
				} catch (IOException e) {
					// Failures are only printed, and the old local file stays.
					e.printStackTrace();
				}
			}
		}, "HttpMd5File");
		mThread.start();
	}

	public void stopDown() {
		mStop = true;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/** The md5 of a file in lower-case hex, or "" when there is no file. */
	public static String fileMd5(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile())
			return "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					digest.update(buf, 0, n);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
