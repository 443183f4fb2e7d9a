package com.dallano.garmemex.chatfriendmember;

import android.content.DialogInterface;

/** OnDismissListener: release the busy flag when the dialog is closed. */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ListFriendView view;

    DialogDismissListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every way the dialog closes, so itemMenuShowing resets even when no button was tapped.
        view.itemMenuShowing = false;
    }
}
