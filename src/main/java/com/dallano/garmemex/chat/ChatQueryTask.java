package com.dallano.garmemex.chat;

import android.os.Message;
import android.text.TextUtils;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;

/**
 * Looks up the stored record for a uid pair and posts it to the UI only when its text differs from
 * userSign.
 */
class ChatQueryTask implements Runnable {
		private final String text;
		private final String userId;
		private final String userSign;
		final ChatActivity activity;

		/**
		 * The second argument becomes the record's uid and the third its target uid, whatever the
		 * parameter names say.
		 */
		ChatQueryTask(ChatActivity chatActivity, String str, String uid, String sign) {
			this.activity = chatActivity;
			this.userId = str;
			this.text = uid;
			this.userSign = sign;
		}

		public void run() {
			ChatDraft chatMessage = new ChatDraft();
			chatMessage.setMyUid(userId);
			chatMessage.setOtherUid(text);
			DraftDao dataManager = new DraftDao(activity.getApplicationContext());
			ChatDraft queriedMessage = dataManager.findChatDraft(chatMessage);
			// 判断queriedMessage辅助文本是否为空
			boolean assistTextExists = (queriedMessage != null) && (!TextUtils.isEmpty(queriedMessage.getContent()));
			// Stays silent when no record exists, when its text is empty, or when it equals
			// userSign.
			if (assistTextExists && !queriedMessage.getContent().equals(userSign)) {
				Message msg = new Message();
				msg.obj = queriedMessage;
				msg.what = 53321;
				// Drops any pending 53321 so that only the newest record is delivered.
				activity.uiHandler.removeMessages(53321);
				activity.uiHandler.sendMessage(msg);
			}
		}

	}
