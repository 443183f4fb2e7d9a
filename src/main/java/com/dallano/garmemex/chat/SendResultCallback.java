/*
 * Handles the server's acknowledgement of a sent chat message. It re-enables queued sending, then
 * posts message 999999 with arg1 1 when the first ack value is "1", "2" or "3", and arg1 2 for any
 * other value. Any pending 999999 is removed first, so only the newest result stays queued.
 */
package com.dallano.garmemex.chat;

import android.os.Message;

import com.github.nkzawa.socketio.client.Ack;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.logs.Logger;

class SendResultCallback implements Ack {
	ChatMessage chatMessage = null;
	final ChatActivity activity;

	public SendResultCallback(ChatActivity chatActivity,
							  ChatMessage chatMessage) {
		this.activity = chatActivity;
		this.chatMessage = chatMessage;
	}

	/**
	 * With no ack arguments, args[0] throws before shouldSendQueue is set; the exception is only
	 * printed and nothing is posted.
	 */
	public void call(Object... args) {
		try {
			Logger.info("tag","发送消息返回值:"+ args[0].toString());
			this.activity.shouldSendQueue = true;
			if ("1".equals(args[0].toString()) || "3".equals(args[0].toString()) || "2".equals(args[0].toString())) {
				Message handlerMsg = new Message();
				handlerMsg.obj = this.chatMessage;
				handlerMsg.arg1 = 1;
				handlerMsg.what = 999999;
				ChatActivity chatActivity = this.activity;
				chatActivity.uiHandler.removeMessages(999999);
				this.activity.uiHandler.sendMessage(handlerMsg);
			} else {
				Message handlerMsg = new Message();
				handlerMsg.obj = this.chatMessage;
				handlerMsg.arg1 = 2;
				handlerMsg.what = 999999;
				ChatActivity chatActivity = this.activity;
				chatActivity.uiHandler.removeMessages(999999);
				this.activity.uiHandler.sendMessage(handlerMsg);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
