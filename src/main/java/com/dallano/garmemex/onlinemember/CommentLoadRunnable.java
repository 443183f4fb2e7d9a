package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.data.ChatDataManager;

/**
 * Loads the comment stored under commentPid, senderId and photoId, using a new ChatDataManager on
 * each run.
 */
class CommentLoadRunnable implements Runnable {
    final CommentSendActivity activity;

    CommentLoadRunnable(CommentSendActivity commentSendActivity) {
        this.activity = commentSendActivity;
    }

    public void run() {
        new ChatDataManager(activity.getApplicationContext()).load(
                activity.commentPid, activity.senderId, activity.photoId);
    }
}
