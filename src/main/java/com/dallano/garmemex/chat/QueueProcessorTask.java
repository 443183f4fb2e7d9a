package com.dallano.garmemex.chat;

import android.text.TextUtils;

import com.dallano.garmemex.bean.ChatMessage;

import java.net.URLEncoder;

/**
 * Takes one message from sendQueue and dispatches it by msgType. Types "1" and "2" clear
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
		if (activity.sendQueue.size() > 0) {
			ChatMessage msg = activity.sendQueue.poll();
			// Type "1" needs a non-empty conversationId, extra and fromUid.
			if ("1".equals(msg.getMsgType())) {
				activity.shouldSendQueue = false;
				if (TextUtils.isEmpty(msg.getConversationId()) || TextUtils.isEmpty(msg.getExtra()) || msg == null || TextUtils.isEmpty(msg.getFromUid())) {
					activity.shouldSendQueue = true;
				} else {
					activity.sendInBackground(msg.getConversationId(), msg.getExtra(), msg, msg.getFromUid());
				}
			} else if ("2".equals(msg.getMsgType())) {
				activity.shouldSendQueue = false;
				if (TextUtils.isEmpty(msg.getToUid()) || TextUtils.isEmpty(msg.getExtra()) || msg == null || TextUtils.isEmpty(msg.getFromUid())) {
					activity.shouldSendQueue = true;
				} else {
					// fromUid doubles as the upload file name.
					String fileName = msg.getFromUid();
					activity.uploadFileMessage(msg.getToUid(), msg.getExtra(), msg, fileName);
				}
			} else if ("3".equals(msg.getMsgType())) {
				// The URL is trimmed and encoded with spaces as %20, so getUrl() must not be null.
				String url = msg.getUrl().trim();
				String response = URLEncoder.encode(url).replace("+", "%20");
				activity.sendMessageAsync(response, msg);
			} else if ("6".equals(msg.getMsgType())) {
				activity.sendMessageAsync("FLOWERS||", msg);
			} else if ("12".equals(msg.getMsgType())) {
				activity.requestSendAction(activity.currentUid, "1", msg);
			} else {
				activity.shouldSendQueue = true;
			}
		} else {
			activity.shouldSendQueue = true;
		}
	}
}
