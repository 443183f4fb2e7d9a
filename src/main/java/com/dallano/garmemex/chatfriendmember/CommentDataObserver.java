package com.dallano.garmemex.chatfriendmember;

import android.database.DataSetObserver;
import android.view.View;

/**
 * Shows the empty layout only when both the adapter and items are empty. The loading layout is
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
        if ((commentView.adapter.isEmpty()) && (commentView.items.size() == 0)) {
            commentView.emptyView.setVisibility(View.VISIBLE);
        } else {
            commentView.emptyView.setVisibility(View.GONE);
        }
        commentView.progressLayout.setVisibility(View.GONE);
    }
}
