/*
 * Shows agreeButton when message code 348233 arrives; the WebView client posts that code after a
 * page finishes, and other codes do nothing.
 */
package com.dallano.garmemex.myzone;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AuthorXieYiHandler extends Handler {

	final AuthorXieYi agreement;
	AuthorXieYiHandler(AuthorXieYi agreement) {
		this.agreement = agreement;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 348233: {
			agreement.agreeButton.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}
}
