/*
 * Negative-button handler for the ad download confirmation dialog; it only cancels the dialog, so
 * no download starts.
 */
package com.dallano.garmemex.free;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final FreeActivity activity;

    CancelDialogListener(FreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
    }
}
