/*
 * Tapping the bound view opens the authority dialog through the list view's showAuthorityDialog.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ListFriendView view;

    RetryClickListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showAuthorityDialog();
    }
}
