package com.dallano.garmemex.adapter;

import android.view.View;

/**
 * Confirm button click listener for blacklist dialog
 */
class BlacklistConfirmClickListener implements android.view.View.OnClickListener {

    final CommentListAdapter adapter;
    private final String uid;
    private final String sex;

    BlacklistConfirmClickListener(CommentListAdapter adapter, String uid, String sex) {
        this.adapter = adapter;
        this.uid = uid;
        this.sex = sex;
    }

    @Override
    public void onClick(View v) {
        /** 拉黑操作 */
        // Relies on adapter.dialog still holding the dialog that owns this button; it is closed
        // before the request goes out.
        adapter.dialog.dismiss();
        // The outcome arrives later in onResult under isBlackAction.
        adapter.blockUser(uid, sex);
    }
}
