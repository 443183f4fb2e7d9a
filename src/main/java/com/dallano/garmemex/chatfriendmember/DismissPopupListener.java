/*
 * Closes the list view's popupWindow when the bound view is tapped, with no other effect.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

class DismissPopupListener implements View.OnClickListener {
    final ListFriendView view;

    DismissPopupListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.popupWindow.dismiss();
    }
}
