/*
 * Saves the given comment text as a draft: builds a CommentEntity with the activity's userId and
 * photoId and passes it to saveMyPhotoCommentDraft, creating a new DraftDao on each run.
 */
package com.dallano.garmemex.myzone;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.CommentEntity;

class SubmitRunnable implements Runnable {

	final PublicActivity activity;

	private final String content;
	SubmitRunnable(PublicActivity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void run() {
		final DraftDao dm = new DraftDao(
				activity.getApplicationContext());

		CommentEntity t = new CommentEntity();

		t.setMyUid(activity.userId);

		t.setPhotoId(activity.photoId);

		t.setCommentContent(content);
		dm.saveMyPhotoCommentDraft(t);
	}

}
