/*
 * Watches the agreement WebView: a finished page schedules message 348233 on the activity's
 * handler, which shows the agree button, and a load error shows a long toast.
 */
package com.dallano.garmemex.myzone;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AuthorXieYiWebViewClient extends WebViewClient {
	final AuthorXieYi agreement;
	AuthorXieYiWebViewClient(AuthorXieYi agreement) {
		this.agreement = agreement;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Removing any pending 348233 first means several page finishes in a row leave one
		// message, due 500 ms after the latest finish.
		agreement.handler.removeMessages(348233);
		Message m = new Message();
		m.what = 348233;
		agreement.handler.sendMessageDelayed(m, 500);

	}

	@Override
	@SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Toast.makeText(AuthorXieYi.appContext, "网页加载出错！", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
