package net.renvonia.common.http;

import org.json.JSONObject;

/** Receives an AsyncHttpClient answer on the main thread. */
public abstract class AbstractAsyncResponseListener {

	protected abstract void onSuccess(JSONObject jsonObject);

	protected abstract void onFailure(Throwable e);
}
