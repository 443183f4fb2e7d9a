/*
 * Negative-button handler for the confirmation dialog built in AttachMenuItemClickListener; it
 * adds nothing beyond the dialog closing on the button press.
 */
package com.dallano.garmemex.chat;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AttachMenuItemClickListener menuListener;

    CancelClickListener(AttachMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
