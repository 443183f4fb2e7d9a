/*
 * Confirm button of a PublicAlertDialog. It closes the dialog first, then asks the activity to
 * delete the notification identified by the content string it was built with.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

import com.dallano.garmemex.util.PublicAlertDialog;

class NotificationConfirmListener implements View.OnClickListener{

	final MyNotificationActivity activity;
	
	private final PublicAlertDialog dialog;
	private final String content;
	
	NotificationConfirmListener(MyNotificationActivity a, PublicAlertDialog d, String c){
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
