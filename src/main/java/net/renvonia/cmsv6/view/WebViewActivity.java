/*
 * Opens a page in an embedded WebView with JavaScript enabled.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanyuan.dvr.R;

/** Shows the page of the "url" extra; "hideTitle" hides the title bar. */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		if (getIntent().getBooleanExtra("hideTitle", false))
			findViewById(R.id.webview_title_bar).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
