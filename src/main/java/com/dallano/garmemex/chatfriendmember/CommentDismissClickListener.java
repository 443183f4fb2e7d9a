/*
 * Closes the comment view's popup on click without saving, so selectedValue and the permission
 * stay unchanged.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentDismissClickListener implements View.OnClickListener {
	final ListCommentView commentView;

	CommentDismissClickListener(ListCommentView p_commentList) {
		this.commentView = p_commentList;
	}

	@Override
	public void onClick(View v) {
	commentView.popupWindow.dismiss();
	}
}
