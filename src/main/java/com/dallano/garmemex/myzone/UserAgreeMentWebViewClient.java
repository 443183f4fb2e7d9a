/*
 * Watches the user agreement WebView: each finished page makes the passed-in button visible, and a
 * load error shows a long toast. Link handling is left to the default WebViewClient.
 */
package com.dallano.garmemex.myzone;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

class UserAgreeMentWebViewClient extends WebViewClient {
	final UserAgreeMent agreement;
	UserAgreeMentWebViewClient(UserAgreeMent agreement, Button b) {
		this.agreement = agreement;
		button = b;
	}

	private final Button button;

	@Override
	@SuppressWarnings("deprecation")
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// No handler or delay is used here: the button appears in the same callback that reports
		// the finished page.
		button.setVisibility(View.VISIBLE);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The toast uses the static UserAgreeMent.appContext, not the WebView's context.
		Toast.makeText(UserAgreeMent.appContext, "网页加载出错！", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
