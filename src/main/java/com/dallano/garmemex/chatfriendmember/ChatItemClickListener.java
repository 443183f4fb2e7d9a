/*
 * Handles a tap on a long-press menu item by closing the menu and calling sendFriendAction for the
 * friend at the stored position.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

import com.dallano.garmemex.bean.ProfileExtra;

class ChatItemClickListener implements View.OnClickListener {
    final ListFriendView view;
    private final int position;

    ChatItemClickListener(ListFriendView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        view.longPressDialog.dismiss();
        // A position past the end of friendList (for example position 5 with 5 items) sends
        // nothing and clears menuBusy.
        if (position >= view.friendList.size()) {
            view.longPressDialog.dismiss();
            view.menuBusy = false;
        } else {
            // Picks the action code from lastLogin: "0" sends "0", and any other value, including
            // null, sends "1".
            if ("0".equals(((ProfileExtra) view.friendList.get(position)).getLastLogin())) {
                view.sendFriendAction("0", ((ProfileExtra) view.friendList.get(position)).getUid(), (ProfileExtra) view.friendList.get(position), position);
            } else {
                view.sendFriendAction("1", ((ProfileExtra) view.friendList.get(position)).getUid(), (ProfileExtra) view.friendList.get(position), position);
            }
        }
    }
}
