package com.dallano.garmemex.chat;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;

class ChatSendTask implements Runnable {
		private final String inData;
		final ChatActivity activity;

		/**
		 * Saves inData as the stored text for the current user and partner pair.
		 */
		ChatSendTask(ChatActivity chatActivity, String str2) {
			this.activity = chatActivity;
			this.inData = str2;
		}

		public void run() {
			// Read at run time, so the partner is whoever is current when the task executes.
			String str = ChatActivity.currentUid; // 注意，这是uid
			DraftDao dataManager = new DraftDao(activity.getApplicationContext());
			ChatDraft chatMessage = new ChatDraft();
			chatMessage.setContent(this.inData);
			chatMessage.setMyUid(activity.app.getUid());
			chatMessage.setOtherUid(str);
			dataManager.saveChatDraft(chatMessage);
		}
	}
