package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.ConfirmDialog;

/**
 * Cancel choice: dismisses the dialog without opening the SMS composer.
 */
class RecoverCancelListener implements View.OnClickListener {

	private final ConfirmDialog dialog;
	final LoginActivity activity;

	RecoverCancelListener(LoginActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
	}
}
