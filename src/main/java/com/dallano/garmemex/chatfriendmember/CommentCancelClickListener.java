/*
 * Click handler that sets the comment permission to "1", saves it as the cmt field, then closes
 * the popup.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class CommentCancelClickListener implements View.OnClickListener {
	final ListCommentView commentView;

	CommentCancelClickListener(ListCommentView p_commentList) {
		this.commentView = p_commentList;
	}

	@Override
	public void onClick(View v) {
		// Set before saving because CommentHandler reads selectedValue when the 111 result
		// arrives.
		commentView.selectedValue="1";
		commentView.chatFriendList
		.saveUserFieldWithPopup(
				commentView.messageHandler,
				"cmt",
				commentView.selectedValue,commentView.popupWindow);
		commentView.popupWindow.dismiss();
	}
}
