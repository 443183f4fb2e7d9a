package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.PhotoCommentDraft;

/**
 * Saves the given content under commentPid, senderId and photoId, the same keys that fetch and
 * load use.
 */
class CommentSendRunnable implements Runnable {

    final CommentSendActivity activity;
    private final String content;

    CommentSendRunnable(CommentSendActivity commentSendActivity, String content) {
        this.activity = commentSendActivity;
        this.content = content;
    }

    public void run() {
        DraftDao chatdatamanager = new DraftDao(
                activity.getApplicationContext());
        PhotoCommentDraft resultbean = new PhotoCommentDraft();
        resultbean.setMyUid(activity.commentPid);
        resultbean.setOtherUid(activity.commentSenderId);
        resultbean.setPhotoId(activity.commentPhotoId);
        resultbean.setCommentContent(content);

        chatdatamanager.savePhotoCommentDraft(resultbean);
    }
}
