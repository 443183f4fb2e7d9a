/*
 * Dialog button handler that exits the app. It finishes the splash, then the tertiary, secondary
 * and main activity groups in that order, and finally calls exitApp(true) through SplashActivity.
 */
package com.garmemex;

import android.content.DialogInterface;

class SplashExitClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    SplashExitClickListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishMainActivities();
        SplashActivity.exitApp(true);
    }
}
