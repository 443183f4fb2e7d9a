/*
 * Click listener whose only action is dismissing the PublicAlertDialog it was given.
 */
package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.PublicAlertDialog;

class RecoverCancelListener implements View.OnClickListener {

	private final PublicAlertDialog dialog;
	final LoginActivity activity;

	RecoverCancelListener(LoginActivity activity, PublicAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
	}
}
