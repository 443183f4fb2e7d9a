package com.dallano.garmemex.myzone;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garmemex.BaseActivity;

/**
 * Keeps links inside the page's WebView and shows a long toast when the page fails to load.
 */
class ChengPinWebViewClient extends WebViewClient {
	final ChengPinActivity activity;
	ChengPinWebViewClient(ChengPinActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Toast.makeText(BaseActivity.appContext, "网页加载出错！", Toast.LENGTH_LONG).show();
	}
}
