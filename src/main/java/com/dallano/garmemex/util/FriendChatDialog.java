/*
 * Shows the chat_friend_dialog layout and, once created, widens its window to 90% of the
 * application's screen width, with height fitting the content.
 */
package com.dallano.garmemex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.garmemex.MyApplication;
import com.garmemex.R;

/**
 * 好友聊天提示对话框
 */
public class FriendChatDialog extends AlertDialog {
	Context context;
	public FriendChatDialog(Context context,
			int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_friend_dialog);
		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		// Integer arithmetic: a 1080-pixel width gives 1080*90/100 = 972.
		lp.width=(int) MyApplication.getInstance().getWidthPixels()*90/100;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;;
		this.getWindow().setAttributes(lp);
	}
	
	
	
}
