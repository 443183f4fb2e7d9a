package com.dallano.garmemex.myzone;

import android.view.View;

import com.dallano.garmemex.util.PublicAlertDialog;

/**
 * Cancel button of the same PublicAlertDialog; it closes the dialog and deletes nothing.
 */
class NotificationDismissListener implements View.OnClickListener{

	final MyNotificationActivity activity;
	
	private final PublicAlertDialog dialog;
	
	NotificationDismissListener(MyNotificationActivity a, PublicAlertDialog d){
		activity = a;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
