package com.dallano.garmemex.chat;

import android.os.Message;
import android.text.TextUtils;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;

/**
 * Looks up the stored record for a uid pair and posts it to the UI only when its text differs from
 * inputText.
 */
class ChatQueryTask implements Runnable {
		private final String otherUid;
		private final String myUid;
		private final String inputText;
		final ChatActivity activity;

		ChatQueryTask(ChatActivity chatActivity, String myUid, String otherUid, String inputText) {
			this.activity = chatActivity;
			this.myUid = myUid;
			this.otherUid = otherUid;
			this.inputText = inputText;
		}

		public void run() {
			ChatDraft draft = new ChatDraft();
			draft.setMyUid(myUid);
			draft.setOtherUid(otherUid);
			DraftDao dataManager = new DraftDao(activity.getApplicationContext());
			ChatDraft queriedMessage = dataManager.findChatDraft(draft);
			// 判断queriedMessage辅助文本是否为空
			boolean assistTextExists = (queriedMessage != null) && (!TextUtils.isEmpty(queriedMessage.getContent()));
			// Stays silent when no record exists, when its text is empty, or when it equals
			// inputText.
			if (assistTextExists && !queriedMessage.getContent().equals(inputText)) {
				Message msg = new Message();
				msg.obj = queriedMessage;
				msg.what = 53321;
				// Drops any pending 53321 so that only the newest record is delivered.
				activity.uiHandler.removeMessages(53321);
				activity.uiHandler.sendMessage(msg);
			}
		}

	}
