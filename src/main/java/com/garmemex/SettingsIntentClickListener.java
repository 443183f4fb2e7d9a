/*
 * Opens the system Settings screen through the Context given at construction. Unlike
 * OpenSettingsClickListener, it sets no SplashActivity flag.
 */
package com.garmemex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class SettingsIntentClickListener implements DialogInterface.OnClickListener {
    
    private final Context context;
    
    SettingsIntentClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        context.startActivity(new Intent("android.settings.SETTINGS"));
    }
}
