/*
 * Dialog click handler that calls ChatActivity.blackUser with the activity's currentUid and gender
 * fields.
 */
package com.dallano.garmemex.chat;

import android.content.DialogInterface;

class RetryClickListener implements
		DialogInterface.OnClickListener {
	final ChatActivity activity;

	RetryClickListener(ChatActivity chatActivity) {
		this.activity=chatActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.blackUser(activity.currentUid, activity.gender);
	}
}
