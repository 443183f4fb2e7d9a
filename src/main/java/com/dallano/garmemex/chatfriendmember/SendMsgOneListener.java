/*
 * Sets the message authority to "1", saves it as the "msg" user field through the chat friend
 * list, also passing the popup, then closes the popup.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class SendMsgOneListener implements View.OnClickListener {
    final ListFriendView view;

    SendMsgOneListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.pendingAuthority = "1";
        view.getChatFriendList().saveUserFieldWithPopup(view.handler, "msg", view.pendingAuthority, view.popupWindow);
        view.popupWindow.dismiss();
    }
}
