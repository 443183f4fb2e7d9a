/*
 * Positive button of the two-button update dialog. It starts downloading from the manager's url at
 * once, without the confirmed flag or the in-dialog progress bar used by
 * UpdateConfirmClickListener.
 */
package com.garmemex;

import android.content.DialogInterface;

class UpdateOkClickListener implements DialogInterface.OnClickListener {

    UpdateOkClickListener(UpdateHandler handler) {
        this.handler = handler;
    }

    final UpdateHandler handler;

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.manager.startDownload(handler.manager.url);

    }

}
