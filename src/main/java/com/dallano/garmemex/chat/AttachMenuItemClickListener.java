/*
 * Routes taps on the attach menu grid by position to one of four actions on the owning
 * ChatActivity: the emoji panel, the photo picker, a dialog gated on the app's getSincerity value,
 * or the blacklist. Only position 2 branches further, and it chooses between the flower dialog and
 * a confirmation dialog whose buttons are wired to ConfirmClickListener and CancelClickListener.
 */
package com.dallano.garmemex.chat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.garmemex.R;

class AttachMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ChatActivity activity;

    AttachMenuItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 hides maxGridView before showing the emoji panel and grid, so only one of the
        // panels is visible at a time.
        if (position == 0) {
            activity.maxGridView.setVisibility(View.GONE);
            activity.emotionPanel.setVisibility(View.VISIBLE);
            activity.emotionGridView.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            activity.showPhotoPicker();
        } else if (position == 2) {
            // Any value other than the string "1", including null, goes to the flower dialog.
            if (!"1".equals(activity.app.getSincerity())) {
                activity.showFlowerDialog();
            } else {
                // With occupation "1", a confirmation dialog is shown instead. Its dialog is kept
                // in activity.blackDialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                activity.blackDialog = builder
                        .setTitle(R.string.no_card_title)
                        .setMessage(R.string.your_send_image)
                        .setPositiveButton(R.string.trues, new ConfirmClickListener(this))
                        .setNegativeButton(R.string.falses, new CancelClickListener(this))
                        .show();
            }
        } else {
            // Last option: open blacklist
            activity.openBlackList();
        }
    }
}
