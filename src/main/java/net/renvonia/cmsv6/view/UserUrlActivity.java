/*
 * Opens the server's web client in an embedded WebView, choosing the page language from the device
 * locale and signing in with the account stored on the application object. Links followed inside
 * the page stay in the same view, and the back key steps back through the page history before
 * leaving the screen.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.app.GViewerApp;

public class UserUrlActivity extends Activity {

	private GViewerApp gViewerApp;
	private WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_url);
		gViewerApp = (GViewerApp) getApplication();
		mWebView = (WebView) findViewById(R.id.webview);

		// Only the locale's country picks the language: CN gives "zh", TW gives "tw", and every
		// other country, including an empty one, gives "en".
		String lang;
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			lang = "zh";
		} else if (getResources().getConfiguration().locale.getCountry()
				.equals("TW")) {
			lang = "tw";
		} else {
			lang = "en";
		}
		// With cache mode LOAD_CACHE_ELSE_NETWORK, any cached copy is used even if stale, and the
		// network is used only when nothing is cached.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setSupportZoom(true);// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open(),
																	// window.close()
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		// The server address is joined directly onto the relative path, so it must already end
		// with a separator for the URL to be valid.
		String strUrl = gViewerApp.getServerAddress()
				+ "808gps/index.html?lang=" + lang;
		// The account and password go in the body of a form POST, which keeps them out of the URL.
		String postData = "account=" + Uri.encode(gViewerApp.getAccount())
				+ "&password=" + Uri.encode(gViewerApp.getPassword());
		mWebView.postUrl(strUrl, postData.getBytes());

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
		});

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { // 表示按返回键时的操作

			mWebView.goBack(); // 后退

			return true; // 已处理

		}

		return super.onKeyDown(keyCode, event);

	}

}
