package com.dallano.garmemex.chatfriendmember;

import android.view.View;

/**
 * Click handler that reloads the friend list through loadFriends(true).
 */
class RefreshClickListener implements View.OnClickListener {
    final ListFriendView view;

    RefreshClickListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.loadFriends(true);
    }
}
