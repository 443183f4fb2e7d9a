/*
 * Deletes the stored comment draft for the activity's userId and photoId. Nothing is written or
 * saved.
 */
package com.dallano.garmemex.myzone;

import com.dallano.garmemex.draft.DraftDao;

class PublicSaveTask implements Runnable{

	final PublicActivity activity;
	
	PublicSaveTask(PublicActivity a){
		activity = a;
	}
	
	@Override
	public void run() {
		DraftDao chatDataManager = new DraftDao(activity.getApplicationContext());
		chatDataManager.deleteMyPhotoCommentDraft(activity.userId, activity.photoId);
	}

}
