/*
 * Closes the blacklist dialog held in the adapter's dialog field when its cancel button is
 * pressed, without calling blockUser.
 */
package com.dallano.garmemex.adapter;

import android.view.View;

/**
 * Cancel button click listener for blacklist dialog
 */
class BlacklistCancelClickListener implements android.view.View.OnClickListener {

    final CommentListAdapter adapter;

    BlacklistCancelClickListener(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.dismiss();
    }
}
