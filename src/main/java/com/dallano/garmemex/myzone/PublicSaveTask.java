package com.dallano.garmemex.myzone;

import com.dallano.garmemex.db.ChatDataManager;

/**
 * Deletes the stored draft for the activity's current userId and photoId through its own
 * ChatDataManager.
 */
class PublicSaveTask implements Runnable{

	final PublicActivity activity;
	
	PublicSaveTask(PublicActivity a){
		activity = a;
	}
	
	@Override
	public void run() {
		ChatDataManager chatDataManager = new ChatDataManager(activity.getApplicationContext());
		chatDataManager.clearDraft(activity.userId, activity.photoId);
	}

}
