package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ListFriendView view;

    ReloadClickListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Tapping the reload view calls bindAuthority on the owning list view.
        view.bindAuthority();
    }
}
