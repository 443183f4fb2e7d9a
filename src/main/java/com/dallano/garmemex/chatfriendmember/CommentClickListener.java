/*
 * Click handler that passes every click, whatever view was clicked, to the comment view's
 * bindAuthorityClick and keeps no state.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentClickListener implements View.OnClickListener {
    final ListCommentView commentView;

    CommentClickListener(ListCommentView p_commentList) {
        this.commentView = p_commentList;
    }

    @Override
    public void onClick(View v) {
        commentView.bindAuthorityClick();
    }
}
