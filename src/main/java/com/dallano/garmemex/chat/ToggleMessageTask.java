/*
 * Posts message 454334 to ChatActivity's UI handler with obj "1" or "0" from the flag, first
 * removing any pending 454334.
 */
package com.dallano.garmemex.chat;

import android.os.Message;

class ToggleMessageTask implements Runnable {


	private final boolean flag;
	final ChatActivity activity;

	ToggleMessageTask(ChatActivity chatActivity, boolean flag) {
		this.activity=chatActivity;
		this.flag = flag;
	}


	@Override
	public void run() {
		activity.uiHandler.removeMessages(454334);
		Message msg=new Message();
		msg.what=454334;
		if(flag){
			msg.obj="1";
		}else{
			msg.obj="0";
		}
		activity.uiHandler.sendMessage(msg);
	}
}
