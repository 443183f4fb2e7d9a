package com.dallano.garmemex.adapter;

import android.content.DialogInterface;

/**
 * Cancel button click for delete comment dialog
 */
class DeleteCancelClickListener implements DialogInterface.OnClickListener {

    final CommentDeleteClickListener commentDeleteOwner;

    DeleteCancelClickListener(CommentDeleteClickListener owner) {
        this.commentDeleteOwner = owner;
    }

    /**
     * Empty on purpose: AlertDialog already dismisses itself when a button is pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action needed on cancel
    }
}
