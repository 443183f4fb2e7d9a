/*
 * Click listener for a LoginActivity dialog: any click dismisses the PublicAlertDialog passed in
 * at construction, and nothing else happens.
 */
package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.PublicAlertDialog;

class CloseDialogListener implements View.OnClickListener {

	final LoginActivity activity;
	private final PublicAlertDialog dialog;

	CloseDialogListener(LoginActivity activity, PublicAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();

	}

}
