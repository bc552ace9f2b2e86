/*
 * Each request runs on a pooled background thread, which fetches the URL and parses the body as
 * JSON. The result, or the exception, is then posted to the main looper. Before delivering, the
 * posted task compares the generation captured at send time with the context's current one. This
 * lets cancelRequest silence answers to requests sent before it while leaving later requests
 * alone.
 */
package net.renvonia.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * GET requests off the main thread: the JSON answer goes to the listener's onSuccess on the main
 * thread, any failure to onFailure. cancelRequest drops the pending answers of a context.
 */
public class AsyncHttpClient {
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	/** Each context's current generation; cancelRequest moves it on, so older answers drop. */
	private static final Map<Context, Integer> sGenerations = new WeakHashMap<Context, Integer>();

	public static void sendRequest(final Context context, String url, Map<String, String> params,
			final AbstractAsyncResponseListener listener) {
		final String fullUrl = buildUrl(url, params);
		final int generation = generation(context);
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Object answer;
				try {
					answer = new JSONObject(get(fullUrl));
				} catch (Exception e) {
					answer = e;
				}
				final Object result = answer;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (generation(context) != generation)
							return;
						if (result instanceof JSONObject)
							listener.onSuccess((JSONObject) result);
						else
							listener.onFailure((Throwable) result);
					}
				});
			}
		});
	}

	public static void cancelRequest(Context context) {
		synchronized (sGenerations) {
			// Incrementing rather than removing means requests sent after this call carry the new
			// value and still deliver.
			sGenerations.put(context, generation(context) + 1);
		}
	}

	private static int generation(Context context) {
		synchronized (sGenerations) {
			Integer value = sGenerations.get(context);
			return value == null ? 0 : value;
		}
	}

	private static String buildUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty())
			return url;
		// For "api/login" with account "a b" this builds "api/login?account=a+b". The pair order
		// follows the map's iteration order, and the & after the last pair is cut at the end.
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
			}
		} catch (IOException e) {
			// URLEncoder declares an exception for unknown charsets, which UTF-8 never is, so that
			// exception becomes an unchecked one.
			throw new IllegalStateException(e);
		}
		return sb.substring(0, sb.length() - 1);
	}

	/** The body of a GET as UTF-8 text; a status other than 200 is an IOException. */
	public static String get(String url) throws IOException {
		return new String(getBytes(url), "UTF-8");
	}

	public static byte[] getBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows ten seconds to connect and twenty to read before an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
