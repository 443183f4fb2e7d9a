/*
 * Click handler installed by DismissTimerTask on the preview image; a tap closes the task's popup
 * window and cancels the Timer, so the task runs no more.
 */
package com.dallano.garmemex.chat;

import android.view.View;

import java.util.Timer;

class DismissClickListener implements View.OnClickListener {
    final DismissTimerTask task;
    private final Timer timer;

    DismissClickListener(DismissTimerTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        // Dismiss the popup and stop the timer
        task.downloader.popupWindow.dismiss();
        timer.cancel();
    }
}
