package com.dallano.garmemex.myzone;

import android.view.View;

import com.dallano.garmemex.util.ConfirmDialog;

/**
 * Cancel button of the same ConfirmDialog; it closes the dialog and deletes nothing.
 */
class NotificationDismissListener implements View.OnClickListener{

	final MyNotificationActivity activity;
	
	private final ConfirmDialog dialog;
	
	NotificationDismissListener(MyNotificationActivity a, ConfirmDialog d){
		activity = a;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
