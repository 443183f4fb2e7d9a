/*
 * Dialog button handler that only finishes its SplashActivity, regardless of which button index is
 * passed.
 */
package com.garmemex;

import android.content.DialogInterface;

class SplashDismissClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    SplashDismissClickListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
