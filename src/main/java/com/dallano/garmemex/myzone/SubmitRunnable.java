package com.dallano.garmemex.myzone;

import com.dallano.garmemex.database.ChatDataManager;
import com.dallano.garmemex.database.model.ChatRecord;

/**
 * Saves one chat record built from the activity's current user id, photo id and the given text.
 */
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
		final ChatDataManager dm = new ChatDataManager(
				activity.getApplicationContext());

		ChatRecord t = new ChatRecord();

		t.setUserId(activity.userId);

		t.setPhotoId(activity.photoId);

		t.setContent(content);
		dm.insert(t);
	}

}
