/*
 * Dialog click handler that resends one ChatMessage through ChatActivity's messageList and
 * pendingChatQueue, then starts the activity's background task so the queue is drained.
 */
package com.dallano.garmemex.chat;

import android.content.DialogInterface;

import com.dallano.garmemex.bean.ChatMessage;

/**
 * Moves the message to the end of messageList with status 0 and a fresh timestamp, then queues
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
		// Removing before re-adding moves the same object to the end of the list, so it appears as
		// the newest entry.
		activity.messageList.remove(message);
		ChatMessage msg = message;
		msg.setStatus(0);
		msg.setTimestamp(System.currentTimeMillis());
		// Direction "1" with content type "6" or "7" is flagged as uploading; only type "6" also
		// resets progress to 0.
		if("1".equals(msg.getDirection())&&"6".equals(msg.getContentType())){
			message.setUploading(true);
			message.setProgress(0);
		}
		if("1".equals(msg.getDirection())&&"7".equals(msg.getContentType())){
			message.setUploading(true);
		}

		activity.messageList.add(msg);
		activity.pendingChatQueue.offer(message);
		ChatActivity.accessScrollToBottom(activity, 4);
		// Send types "3" and "6" always start the background task; other types start it only when
		// shouldSendQueue says the queue is free.
		if(!"3".equals(message.getSendType())&&!"6".equals(message.getSendType())){
			if (activity.shouldSendQueue) {
				activity.runBackgroundTask();
			}
		}else {
			activity.runBackgroundTask();
		}

	}
}
