/*
 * Confirm handler for the blacklist dialog that blocks the friend at the stored position through
 * the list view's blockFriend.
 */
package com.dallano.garmemex.chatfriendmember;

import android.content.DialogInterface;

class BlacklistPositiveListener implements DialogInterface.OnClickListener {
    final BlacklistConfirmListener owner;
    private final int position;

    BlacklistPositiveListener(BlacklistConfirmListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list view's itemDialog is passed along with the position.
        owner.view.blockFriend(position, owner.view.itemDialog);
    }
}
