/*
 * Dialog button handler that stores the ChatActivity but takes no action when pressed.
 */
package com.dallano.garmemex.chat;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	final ChatActivity activity;

	DismissClickListener2(ChatActivity chatActivity) {
		this.activity=chatActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
