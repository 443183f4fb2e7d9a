/*
 * Dialog click listener that keeps a ChatActivity reference and leaves its onClick body empty.
 */
package com.dallano.garmemex.chat;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final ChatActivity activity;

	NoOpClickListener(ChatActivity chatActivity) {
		this.activity=chatActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
