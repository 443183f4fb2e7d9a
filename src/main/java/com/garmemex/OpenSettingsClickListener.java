/*
 * On click, sets the static SplashActivity.active flag to true, then opens the system Settings
 * screen from the given BaseActivity.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.content.Intent;


class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    OpenSettingsClickListener(BaseActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        SplashActivity.active = true;
        activity.startActivity(new Intent("android.settings.SETTINGS"));
    }
}
