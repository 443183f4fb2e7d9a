/*
 * Loads the saved comment draft for the activity's userId and photoId, creating a new DraftDao on
 * each run. When a draft exists, it is handed to draftHandler as message 0. When none exists,
 * nothing is sent.
 */
package com.dallano.garmemex.myzone;

import android.os.Message;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.CommentEntity;

class PublicLoadTask implements Runnable{

	final PublicActivity activity;
	
	PublicLoadTask(PublicActivity a){
		activity = a;
	}
	
	@Override
	public void run() {
		DraftDao chatDataManager = new DraftDao(activity.getApplicationContext());
		CommentEntity text = chatDataManager.findMyPhotoCommentDraft(activity.userId, activity.photoId);
		if(text == null){
			return;
		}
		Message msg = new Message();
		msg.obj = text;
		msg.what = 0;
		// A pending undelivered draft message is dropped, so only the latest load is applied.
		activity.draftHandler.removeMessages(0);
		activity.draftHandler.sendMessage(msg);
	}

}
