package net.renvonia.cmsv6.map;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import net.renvonia.cmsv6.view.VehiDetailActivity;

/** The map pages' bridge to Java: the popup's Detail link opens the vehicle's detail screen. */
public class MyJavascriptInterface {
	private final MapWebView mMapWebView;

	public MyJavascriptInterface(MapWebView mapWebView) {
		mMapWebView = mapWebView;
	}

	/** The name under which the pages reach this object. */
	public String getInterface() {
		return "android";
	}

	@JavascriptInterface
	public void showDetail(String vehiIdno) {
		Intent intent = new Intent(mMapWebView.getContext(), VehiDetailActivity.class);
		intent.putExtra("devIdno", vehiIdno);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mMapWebView.getContext().startActivity(intent);
	}
}
