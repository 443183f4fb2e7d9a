package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.data.ChatDataManager;
import com.dallano.garmemex.data.model.ResultBean;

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
        ChatDataManager chatdatamanager = new ChatDataManager(
                activity.getApplicationContext());
        ResultBean resultbean = new ResultBean();
        resultbean.setCommentPid(activity.commentPid);
        resultbean.setSenderId(activity.senderId);
        resultbean.setPhotoId(activity.photoId);
        resultbean.setContent(content);

        chatdatamanager.save(resultbean);
    }
}
