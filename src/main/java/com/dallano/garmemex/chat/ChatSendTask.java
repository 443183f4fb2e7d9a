/*
 * Stores the given text as the draft for the logged-in uid and ChatActivity.currentUid, reading
 * both ids when run rather than when constructed, so a conversation switch in between changes the
 * target.
 */
package com.dallano.garmemex.chat;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;

class ChatSendTask implements Runnable {
		private final String inData;
		final ChatActivity activity;

		ChatSendTask(ChatActivity chatActivity, String draftText) {
			this.activity = chatActivity;
			this.inData = draftText;
		}

		public void run() {
			String otherUid = ChatActivity.currentUid; // 注意，这是uid
			DraftDao dataManager = new DraftDao(activity.getApplicationContext());
			ChatDraft draft = new ChatDraft();
			draft.setContent(this.inData);
			draft.setMyUid(activity.app.getUid());
			draft.setOtherUid(otherUid);
			dataManager.saveChatDraft(draft);
		}
	}
