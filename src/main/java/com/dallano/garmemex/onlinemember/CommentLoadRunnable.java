package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.draft.DraftDao;

/**
 * Deletes the draft stored under commentPid, senderId and photoId, using a new DraftDao on
 * each run.
 */
class CommentLoadRunnable implements Runnable {
    final CommentSendActivity activity;

    CommentLoadRunnable(CommentSendActivity commentSendActivity) {
        this.activity = commentSendActivity;
    }

    public void run() {
        new DraftDao(activity.getApplicationContext()).deletePhotoCommentDraft(
                activity.commentPid, activity.commentSenderId, activity.commentPhotoId);
    }
}
