/*
 * Click handler that closes the InfoDialog given to its constructor and leaves the activity and
 * everything else untouched.
 */
package com.dallano.garmemex.chat;

import android.view.View;

import com.dallano.garmemex.util.InfoDialog;

class DialogDismissListener implements View.OnClickListener {
    final ChatActivity activity;
    private final InfoDialog dialog;

    DialogDismissListener(ChatActivity activity, InfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
