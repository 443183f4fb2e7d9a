package com.dallano.garmemex.myzone;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * On confirm, runs leaveAndCloseScreens, sets the logged-out flag, then clears every notification
 * this app has posted.
 */
class ZhuXiaoConfirmListener implements DialogInterface.OnClickListener {

	final ZhuXiaoActivity activity;

	ZhuXiaoConfirmListener(ZhuXiaoActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.leaveAndCloseScreens();
		activity.app.setOnline(false);

		final NotificationManager nm = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancelAll();
	}

}
