/*
 * Click handler that opens the comment view's permission dialog through showAuthorityDialog; it
 * does not reload any data.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentRefreshClickListener implements View.OnClickListener {
    final ListCommentView commentView;

    CommentRefreshClickListener(ListCommentView p_commentList) {
        this.commentView = p_commentList;
    }

    @Override
    public void onClick(View v) {
        commentView.showAuthorityDialog();
    }
}
