/*
 * Dialog listener that either only dismisses the dialog or shuts the whole app down, depending on
 * the id given at construction.
 */
package com.garmemex;

import android.content.DialogInterface;


class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    private final int mDialogId;

    ExitDialogClickListener(BaseActivity activity,int i) {
        this.activity=activity;
        mDialogId = i;
    }

    @Override
	public void onClick(final DialogInterface dialog, final int which) {
        // Id 1001 only dismisses. Any other id finishes this activity, then the tertiary,
        // secondary and main activity groups, and finally calls exitApp(true).
        if (1001 == mDialogId) {
            dialog.dismiss();
            return;
        }
        activity.finish();
        BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishMainActivities();
        BaseActivity.exitApp(true);
    }
}
