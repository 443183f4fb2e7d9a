package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.ConfirmDialog;

/**
 * Only dismisses the dialog; the clicked view is ignored.
 */
class CloseDialogListener implements View.OnClickListener {

	final LoginActivity activity;
	private final ConfirmDialog dialog;

	CloseDialogListener(LoginActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();

	}

}
