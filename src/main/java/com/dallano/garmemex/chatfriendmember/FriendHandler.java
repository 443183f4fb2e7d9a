package com.dallano.garmemex.chatfriendmember;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Applies the result of a friend-permission change. 110 means failure, and 111 means success with
 * the value taken from pendingAuthority.
 */
class FriendHandler extends Handler {

	final ListFriendView friendView;

	FriendHandler(ListFriendView p_friendView) {
		super();
		friendView = p_friendView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what){
		case 110:
			if(friendView.popupWindow != null && friendView.popupWindow.isShowing()){
				friendView.popupWindow.dismiss();
			}
			Toast.makeText(friendView.activity, "权限修改失败,请检查网络设置！", Toast.LENGTH_SHORT).show();
			return;
		case 111:
			if(friendView.popupWindow != null && friendView.popupWindow.isShowing()){
				friendView.popupWindow.dismiss();
			}
			// Toasts only when the saved value differs from authorityLevel. pendingAuthority must be
			// numeric.
			if(friendView.authorityLevel != Integer.parseInt(friendView.pendingAuthority )){
				Toast.makeText(friendView.activity, "权限修改成功", Toast.LENGTH_SHORT).show();
			}
			// Any value other than "0" becomes authorityLevel 1, which matches the two labels in
			// updateAuthorityText.
			if ("0".equals(friendView.pendingAuthority)) {
				friendView.authorityLevel = 0;
			} else {
				friendView.authorityLevel = 1;
			}
			friendView.updateAuthorityText();
			break;
		}
	}
}
