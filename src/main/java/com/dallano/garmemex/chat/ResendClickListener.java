package com.dallano.garmemex.chat;

import android.content.DialogInterface;

import com.dallano.garmemex.bean.ChatMessage;

/**
 * Moves the message to the end of messageList with progress 0 and a fresh timestamp, then queues
 * it again.
 */
class ResendClickListener implements
		DialogInterface.OnClickListener {


	private final ChatMessage message;
	final ChatActivity activity;

	ResendClickListener(ChatActivity chatActivity, ChatMessage message) {
		this.activity=chatActivity;
		this.message = message;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.messageList.remove(message);
		ChatMessage msg = message;
		msg.setProgress(0);
		msg.setTimestamp(System.currentTimeMillis());
		if("1".equals(msg.getFileName())&&"6".equals(msg.getAvatar())){
			message.setSelected(true);
			message.setIndex(0);
		}
		if("1".equals(msg.getFileName())&&"7".equals(msg.getAvatar())){
			message.setSelected(true);
		}

		activity.messageList.add(msg);
		activity.sendQueue.offer(message);
		activity.handleResultCode(4);
		// Types "3" and "6" start the background task at once. Others wait until shouldSendQueue
		// is true.
		if(!"3".equals(message.getMsgType())&&!"6".equals(message.getMsgType())){
			if (activity.shouldSendQueue) {
				activity.runBackgroundTask();
			}
		}else {
			activity.runBackgroundTask();
		}

	}
}
