package com.dallano.garmemex.chat;

import com.dallano.garmemex.db.ChatDataManager;
import com.dallano.garmemex.db.entity.ChatRecord;

/**
 * Clears the stored chat record between the logged-in user and the chat partner whose uid is in
 * ChatActivity.currentUid.
 */
class ChatSaveTask implements Runnable {
		final ChatActivity activity;

		ChatSaveTask(ChatActivity chatActivity) {
			this.activity = chatActivity;
		}

		public void run() {
			// The static field is read when the task runs, not when it is built, so it follows any
			// partner change made in between.
			String str = ChatActivity.currentUid; // 注意，这是uid
			ChatDataManager dataManager = new ChatDataManager(activity.getApplicationContext());
			// Only the two uids are set, and they select which record is cleared.
			ChatRecord chatMessage = new ChatRecord();
			chatMessage.setUid(activity.app.getUid());
			chatMessage.setTargetUid(str);
			dataManager.clearRecord(chatMessage);
		}
	}
