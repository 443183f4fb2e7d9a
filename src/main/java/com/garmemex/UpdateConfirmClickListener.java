/*
 * Positive button handler of the dialog that shows its own progress bar. On the first click it
 * marks the manager confirmed, clears the dialog's mShowing flag by reflection, shows the progress
 * bar and starts the download. The confirmed flag turns later clicks into no-ops until
 * UpdateHandler resets it after success or failure.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

class UpdateConfirmClickListener implements DialogInterface.OnClickListener {

    final UpdateHandler handler;

    UpdateConfirmClickListener(UpdateHandler updateHandler) {
        this.handler = updateHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!handler.manager.confirmed) {
            handler.manager.confirmed = true;
            try {
                // With mShowing false the Dialog treats itself as hidden, so the dismiss that
                // follows a button click does nothing and the dialog stays open to show progress.
                Field field = handler.manager.updateDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(handler.manager.updateDialog, false);
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	// The finally block starts the download even if the reflection step threw.
            	handler.manager.progressBar.setVisibility(ProgressBar.VISIBLE);
            	handler.manager.startDownload(handler.manager.url);
            }
        }
    }

}
