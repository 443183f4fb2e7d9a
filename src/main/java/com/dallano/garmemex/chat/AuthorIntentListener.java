/*
 * Click handler that opens GetAuthorActivity, built from the activity's application context, in a
 * new task, then closes the InfoDialog it was constructed with.
 */
package com.dallano.garmemex.chat;

import android.content.Intent;
import android.view.View;

import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.util.InfoDialog;

class AuthorIntentListener implements View.OnClickListener {
    final ChatActivity activity;
    private final InfoDialog dialog;

    AuthorIntentListener(ChatActivity activity, InfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.applicationContext, GetAuthorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The dialog is closed only after the launch call returns.
        dialog.dismiss();
    }
}
