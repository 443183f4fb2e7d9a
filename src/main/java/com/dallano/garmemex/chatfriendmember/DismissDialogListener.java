package com.dallano.garmemex.chatfriendmember;

import android.view.View;

/** OnClickListener: dismiss the long press dialog. */
class DismissDialogListener implements View.OnClickListener {
    final ListFriendView view;

    /**
     * Keeps the owning view so the click can reach its itemDialog.
     */
    DismissDialogListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.itemDialog.dismiss();
    }
}
