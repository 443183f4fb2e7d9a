package com.dallano.garmemex.chat;

import android.text.TextUtils;

import com.dallano.garmemex.bean.ChatMessage;

import java.net.URLEncoder;

/**
 * Takes one message from pendingChatQueue and dispatches it by sendType. Types "1" and "2" clear
 * shouldSendQueue while they run. Blank required fields, an unknown type or an empty queue set it
 * back at once.
 */
class QueueProcessorTask implements Runnable {
	final ChatActivity activity;

	QueueProcessorTask(ChatActivity chatActivity) {
		this.activity=chatActivity;
	}


	@Override
	public void run() {
		if (activity.pendingChatQueue.size() > 0) {
			ChatMessage msg = activity.pendingChatQueue.poll();
			// Type "1" needs a non-empty duration, chatterId and fileName.
			if ("1".equals(msg.getSendType())) {
				activity.shouldSendQueue = false;
				if (TextUtils.isEmpty(msg.getDuration()) || TextUtils.isEmpty(msg.getChatterId()) || msg == null || TextUtils.isEmpty(msg.getFileName())) {
					activity.shouldSendQueue = true;
				} else {
					ChatActivity.accessSendFile(activity, msg.getDuration(), msg.getChatterId(), msg, msg.getFileName());
				}
			} else if ("2".equals(msg.getSendType())) {
				activity.shouldSendQueue = false;
				if (TextUtils.isEmpty(msg.getLocalPath()) || TextUtils.isEmpty(msg.getChatterId()) || msg == null || TextUtils.isEmpty(msg.getFileName())) {
					activity.shouldSendQueue = true;
				} else {
					// fileName is the upload file name.
					String fileName = msg.getFileName();
					activity.uploadFileMessage(msg.getLocalPath(), msg.getChatterId(), msg, fileName);
				}
			} else if ("3".equals(msg.getSendType())) {
				// The URL is trimmed and encoded with spaces as %20, so getContent() must not be null.
				String url = msg.getContent().trim();
				String response = URLEncoder.encode(url).replace("+", "%20");
				ChatActivity.accessSendMessage(activity, response, msg);
			} else if ("6".equals(msg.getSendType())) {
				ChatActivity.accessSendMessage(activity, "FLOWERS||", msg);
			} else if ("12".equals(msg.getSendType())) {
				activity.requestMessageStatus(activity.currentUid, "1", msg);
			} else {
				activity.shouldSendQueue = true;
			}
		} else {
			activity.shouldSendQueue = true;
		}
	}
}
