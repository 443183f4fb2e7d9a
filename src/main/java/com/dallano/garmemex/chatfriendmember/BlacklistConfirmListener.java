/*
 * Shows a confirmation dialog when a friend row's blacklist control is tapped; confirming passes
 * the stored row position to the list view's blockFriend through BlacklistPositiveListener, while
 * cancelling does nothing more.
 */
package com.dallano.garmemex.chatfriendmember;

import android.app.AlertDialog;
import android.view.View;

import com.garmemex.R;

class BlacklistConfirmListener implements View.OnClickListener {
    final ListFriendView view;
    /**
     * Row index fixed when the listener is built and handed unchanged to the confirm handler, so
     * it must still match the row when the user confirms.
     */
    private final int position;

    BlacklistConfirmListener(ListFriendView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Built from view.activity, since an AlertDialog needs an activity window rather than the
        // application context.
        new AlertDialog.Builder(view.activity).setTitle("你确定拉黑TA吗？")
                .setMessage(view.activity.getResources().getString(R.string.black_content_tishi))
                .setPositiveButton(view.activity.getText(R.string.trues), new BlacklistPositiveListener(this, position))
                .setNegativeButton(view.activity.getText(R.string.falses), new BlacklistNegativeListener(this)).create().show();
    }
}
