package com.dallano.garmemex.myzone;

import android.view.View;

import com.dallano.garmemex.util.ConfirmDialog;

/**
 * Confirm button: closes the dialog, then deletes using the content captured when the listener was
 * built.
 */
class NotificationConfirmListener implements View.OnClickListener{

	final MyNotificationActivity activity;
	
	private final ConfirmDialog dialog;
	private final String content;
	
	NotificationConfirmListener(MyNotificationActivity a, ConfirmDialog d, String c){
		activity = a;
		dialog = d;
		content = c;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.deleteNotification(content);
	}

}
