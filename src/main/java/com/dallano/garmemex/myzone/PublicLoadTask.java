package com.dallano.garmemex.myzone;

import android.os.Message;

import com.dallano.garmemex.db.ChatDataManager;
import com.dallano.garmemex.db.model.DraftRecord;

/**
 * Reads the draft for userId and photoId; nothing is posted when none exists.
 */
class PublicLoadTask implements Runnable{

	final PublicActivity activity;
	
	PublicLoadTask(PublicActivity a){
		activity = a;
	}
	
	@Override
	public void run() {
		ChatDataManager chatDataManager = new ChatDataManager(activity.getApplicationContext());
		DraftRecord text = chatDataManager.queryDraft(activity.userId, activity.photoId);
		if(text == null){
			return;
		}
		Message msg = new Message();
		msg.obj = text;
		msg.what = 0;
		// Drops any queued draft message, so only the most recent load is applied.
		activity.draftHandler.removeMessages(0);
		activity.draftHandler.sendMessage(msg);
	}

}
