/*
 * On click, opens an SMS composer prefilled with the LoginActivity's smsNumber and smsContent,
 * then dismisses the dialog.
 */
package com.garmemex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.PublicAlertDialog;

class RecoverOkListener implements View.OnClickListener {

	private final PublicAlertDialog dialog;
	final LoginActivity activity;

	RecoverOkListener(LoginActivity activity, PublicAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		Logger.info("tag", "短信手人:" + activity.smsNumber);
		it.putExtra("address", activity.smsNumber);
		it.putExtra("sms_body", activity.smsContent);
		// setType clears the smsto: data set by the constructor, so the intent is matched by this
		// MIME type alone and the recipient travels in the address extra.
		it.setType("vnd.android-dir/mms-sms");
		activity.startActivity(it);
		dialog.dismiss();
	}
}
