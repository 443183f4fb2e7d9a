/*
 * Positive-button handler for the ad download confirmation dialog built in handleAdClick;
 * confirming passes the ad item captured at construction to startAdDownload.
 */
package com.dallano.garmemex.free;

import android.content.DialogInterface;

import com.dallano.garmemex.bean.UserBrief;

class DownloadDialogListener implements DialogInterface.OnClickListener {
    final FreeActivity activity;
    private final UserBrief adItem;

    DownloadDialogListener(FreeActivity activity, UserBrief adItem) {
        this.activity = activity;
        this.adItem = adItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startAdDownload(adItem);
    }
}
