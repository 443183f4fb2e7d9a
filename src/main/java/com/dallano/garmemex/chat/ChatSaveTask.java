/*
 * Deletes the stored draft for the pair formed by the logged-in uid and ChatActivity.currentUid,
 * with both ids read when the task runs.
 */
package com.dallano.garmemex.chat;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;

class ChatSaveTask implements Runnable {
		final ChatActivity activity;

		ChatSaveTask(ChatActivity chatActivity) {
			this.activity = chatActivity;
		}

		public void run() {
			String otherUid = ChatActivity.currentUid; // 注意，这是uid
			DraftDao dataManager = new DraftDao(activity.getApplicationContext());
			ChatDraft draft = new ChatDraft();
			draft.setMyUid(activity.app.getUid());
			draft.setOtherUid(otherUid);
			dataManager.deleteChatDraft(draft);
		}
	}
