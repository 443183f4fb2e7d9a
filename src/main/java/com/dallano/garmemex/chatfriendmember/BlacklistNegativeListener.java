/*
 * Cancel handler for the blacklist confirmation dialog; it takes no action, and the dialog closes
 * on the button press as AlertDialog buttons do.
 */
package com.dallano.garmemex.chatfriendmember;

import android.content.DialogInterface;

class BlacklistNegativeListener implements DialogInterface.OnClickListener {
    final BlacklistConfirmListener owner;

    BlacklistNegativeListener(BlacklistConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
