package com.dallano.garmemex.chat;

import android.content.DialogInterface;

/**
 * Positive button of the dialog built in AttachMenuItemClickListener. Passes the current chat's
 * uid to ChatActivity.accessSendCertPhoto.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AttachMenuItemClickListener menuListener;

    ConfirmClickListener(AttachMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatActivity.accessSendCertPhoto(menuListener.activity, ChatActivity.currentUid);
    }
}
