/*
 * Click handler that asks the comment view to load its data, always passing true to loadData.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentLoadClickListener implements View.OnClickListener {
	final ListCommentView commentView;

	CommentLoadClickListener(ListCommentView p_commentList) {
		this.commentView = p_commentList;
	}

	@Override
	public void onClick(View v) {
		commentView.loadData(true);
	}
}
