/*
 * Keeps navigation inside the WebView only for links with the find URL's scheme, host and port,
 * and hands every other link to whichever app handles ACTION_VIEW for it. FindActivity uses
 * isTrusted, with the same rule, before it allows an APK download.
 */
package com.dallano.garmemex.jsfind;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FindWebViewClient extends WebViewClient {

	private Context context;
	private String url;

	public FindWebViewClient(Context activity,String url) {
		super();
		this.context = activity;
		this.url = url;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri target = Uri.parse(url);
		if (isTrusted(target)) {
			view.loadUrl(url);
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, target);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app can open this link
		}
		// Returning true on both paths means the WebView never loads a link on its own.
		return true;
	}

	boolean isTrusted(Uri target) {
		return isSameSite(this.url, target);
	}

	/** Whether target has the scheme, host and port of url. */
	public static boolean isSameSite(String url, Uri target) {
		if (url == null) return false;
		Uri base = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& TextUtils.equals(base.getHost(), target.getHost())
				&& base.getPort() == target.getPort();
	}

	
}
