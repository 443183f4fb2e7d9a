package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentStarClickListener implements View.OnClickListener {
	final ListCommentView commentView;

	CommentStarClickListener(ListCommentView p_commentList) {
		this.commentView = p_commentList;
	}

	@Override
	public void onClick(View v) {
		// Set before the request because the handler reads selectedValue when the 111 result
		// arrives.
		commentView.selectedValue="0";
		commentView.chatFriendList
		.saveUserField(
				commentView.messageHandler,
				"cmt",
				commentView.selectedValue);
		commentView.popupWindow.dismiss();
	}
}
