package com.dallano.garmemex.chatfriendmember;

import android.database.DataSetObserver;
import android.view.View;

/**
 * Shows the empty layout only when both the adapter and comments are empty. The loading layout is
 * hidden on every change.
 */
class CommentDataObserver extends DataSetObserver {
    final ListCommentView commentView;

    CommentDataObserver(ListCommentView p_commentList) {
        this.commentView = p_commentList;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        if ((commentView.adapter.isEmpty()) && (commentView.comments.size() == 0)) {
            commentView.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            commentView.emptyLayout.setVisibility(View.GONE);
        }
        commentView.loadingLayout.setVisibility(View.GONE);
    }
}
