/*
 * Looks up the stored photo-comment draft for the activity's pid, sender and photo ids. If one
 * exists, it posts the draft to draftHandler as a what-0 message. Any what-0 message still queued
 * is removed first, so only the latest draft is delivered.
 */
package com.dallano.garmemex.onlinemember;

import android.os.Message;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.PhotoCommentDraft;

class CommentFetchRunnable implements Runnable {

    final CommentSendActivity activity;

    CommentFetchRunnable(CommentSendActivity commentSendActivity) {
        this.activity = commentSendActivity;
    }

    public void run() {
        DraftDao draftDao = new DraftDao(activity.getApplicationContext());
        PhotoCommentDraft draft = draftDao.findPhotoCommentDraft(activity.commentPid,
                activity.commentSenderId, activity.commentPhotoId);
        if (draft != null) {
            Message message = new Message();
            message.obj = draft;
            message.what = 0;
            activity.draftHandler.removeMessages(0);
            activity.draftHandler.sendMessage(message);
        }
    }
}
