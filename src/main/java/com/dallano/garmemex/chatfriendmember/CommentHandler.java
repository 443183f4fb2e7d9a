package com.dallano.garmemex.chatfriendmember;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Message 110 reports a failed comment-permission change. Message 111 reports success and stores
 * the new value from selectedValue.
 */
class CommentHandler extends Handler {

	final ListCommentView commentView;

	CommentHandler(ListCommentView p_commentView) {
		super();
		commentView = p_commentView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		case 110:
			if(commentView.popupWindow != null && commentView.popupWindow.isShowing()){
				commentView.popupWindow.dismiss();
			}
			Toast.makeText(commentView.context, "权限修改失败,请检查网络设置！", Toast.LENGTH_SHORT).show();
			return;
		case 111:
			if(commentView.popupWindow != null && commentView.popupWindow.isShowing()){
				commentView.popupWindow.dismiss();
			}
			// Toasts success only when the value really changed. selectedValue must be a numeric
			// string.
			if(commentView.sincereComment != Integer.parseInt(commentView.selectedValue )){
				Toast.makeText(commentView.context, "权限修改成功", Toast.LENGTH_SHORT).show();
			}
			// Any value other than "0" is stored as 1.
			if ("0".equals(commentView.selectedValue)) {
				commentView.sincereComment = 0;
			} else {
				commentView.sincereComment = 1;
			}
			commentView.updateAuthorityLabel(commentView.selectedValue);
			break;
		}
	
	}
}
