/*
 * Sets the message authority to "0", saves it as the "msg" user field without passing the popup,
 * then closes the popup window.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class SendMsgZeroListener implements View.OnClickListener {
    final ListFriendView view;

    SendMsgZeroListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.pendingAuthority = "0";
        view.getChatFriendList().saveUserField(view.handler, "msg", view.pendingAuthority);
        view.popupWindow.dismiss();
    }
}
