/*
 * Dialog that shows the chat_friend_dialog layout at 90% of the screen width, with its height
 * wrapping the content; the size is set in onCreate after the content view.
 */
package com.dallano.garmemex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class ChatFriendDialog extends AlertDialog {

	public ChatFriendDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_friend_dialog);
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		// Multiplying before dividing keeps integer precision, e.g. 1080 * 90 / 100 = 972.
		params.width = (int)(MyApplication.getInstance().getWidthPixels())*90/100;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

}
