/*
 * Forwards taps on the ad image to FreeActivity.handleAdClick, along with a flag set when the ad
 * was shown that tells it to launch the installed app.
 */
package com.dallano.garmemex.free;

import android.annotation.SuppressLint;
import android.view.View;

class AdClickListener implements View.OnClickListener {
    final FreeActivity activity;
    private final boolean openApp;

    AdClickListener(FreeActivity activity, boolean openApp) {
        this.activity = activity;
        this.openApp = openApp;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View arg0) {

        activity.handleAdClick(activity.adImageView, openApp);
    }
}
