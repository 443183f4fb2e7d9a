package com.dallano.garmemex.adapter;

import android.view.View;

import com.dallano.garmemex.model.CommentItem;

/**
 * Long click listener for reply layout
 */
class CommentLongClickListener implements android.view.View.OnLongClickListener {

    final CommentListAdapter adapter;
    private final CommentItem comment;
    private final String replyFlag;

    CommentLongClickListener(CommentListAdapter adapter, CommentItem comment, String replyFlag) {
        this.adapter = adapter;
        this.comment = comment;
        this.replyFlag = replyFlag;
    }

    @Override
    public boolean onLongClick(View v) {
        //将自己状态为正常的评论下的回复拉黑
        // Only getBlack 0 with flag "0" opens the dialog; returning false leaves the press
        // unconsumed either way.
        if (comment.getBlack() == 0 && "0".equals(replyFlag)) {
            adapter.showBlacklistDialog(comment, replyFlag, 1);
        }
        return false;
    }
}
