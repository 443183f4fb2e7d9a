package com.dallano.garmemex.chat;

import com.dallano.garmemex.db.ChatDataManager;
import com.dallano.garmemex.db.entity.ChatRecord;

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
			ChatDataManager dataManager = new ChatDataManager(activity.getApplicationContext());
			ChatRecord chatMessage = new ChatRecord();
			chatMessage.setText(this.inData);
			chatMessage.setUid(activity.app.getUid());
			chatMessage.setTargetUid(str);
			dataManager.saveRecord(chatMessage);
		}
	}
