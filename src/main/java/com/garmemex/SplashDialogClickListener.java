/*
 * Dialog button handler whose action depends on the code string fixed at construction. "1"
 * finishes the splash, "2" schedules opening the main group, and "3" opens ShieldActivity and then
 * finishes the splash.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallano.garmemex.myzone.ShieldActivity;

class SplashDialogClickListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    private final String code;

    SplashDialogClickListener(SplashActivity splashActivity, String s) {
        activity = splashActivity;
        code = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other code, including null, does nothing. equals is called on the literal, so a null
        // code does not throw.
        if ("1".equals(code)) {
            activity.finish();
        } else if ("2".equals(code)) {
        	activity.scheduleOpenMainGroup();
        } else if ("3".equals(code)) {
            Intent intent = new Intent(activity.getApplicationContext(), ShieldActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
