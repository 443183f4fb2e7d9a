/*
 * Builds a PhotoCommentDraft from the activity's pid as myUid, its sender id as otherUid, the
 * photo id and the given content, and saves it through a new DraftDao. The content is fixed when
 * the runnable is created, not read from the input at run time.
 */
package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.PhotoCommentDraft;

class CommentSendRunnable implements Runnable {

    final CommentSendActivity activity;
    private final String content;

    CommentSendRunnable(CommentSendActivity commentSendActivity, String content) {
        this.activity = commentSendActivity;
        this.content = content;
    }

    public void run() {
        DraftDao draftDao = new DraftDao(
                activity.getApplicationContext());
        PhotoCommentDraft draft = new PhotoCommentDraft();
        draft.setMyUid(activity.commentPid);
        draft.setOtherUid(activity.commentSenderId);
        draft.setPhotoId(activity.commentPhotoId);
        draft.setCommentContent(content);

        draftDao.savePhotoCommentDraft(draft);
    }
}
