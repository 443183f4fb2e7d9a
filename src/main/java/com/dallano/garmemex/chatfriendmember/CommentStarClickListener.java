package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentStarClickListener implements View.OnClickListener {
	final ListCommentView commentView;

	CommentStarClickListener(ListCommentView p_commentList) {
		this.commentView = p_commentList;
	}

	@Override
	public void onClick(View v) {
		// Set before the request because the handler reads authorityValue when the 111 result
		// arrives.
		commentView.authorityValue="0";
		commentView.host
		.updateUserField(
				commentView.handler,
				"cmt",
				commentView.authorityValue);
		commentView.popupWindow.dismiss();
	}
}
