/*
 * On click, closes this activity and then the tertiary, secondary and main activity groups in that
 * order, and ends with exitApp(true).
 */
package com.garmemex;

import android.content.DialogInterface;


class FinishAppClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    FinishAppClickListener(BaseActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.finish();
        BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishMainActivities();
        BaseActivity.exitApp(true);
    }
}
