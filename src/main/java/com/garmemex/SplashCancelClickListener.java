/*
 * Dialog button handler that only finishes the SplashActivity it was built with, whatever button
 * index arrives.
 */
package com.garmemex;

import android.content.DialogInterface;

class SplashCancelClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    SplashCancelClickListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
