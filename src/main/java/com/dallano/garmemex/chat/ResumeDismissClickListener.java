/*
 * Tap handler set by ResumeDismissTimerTask on the preview image; it closes that task's popup and
 * cancels the shared Timer to stop further runs.
 */
package com.dallano.garmemex.chat;

import android.view.View;

import java.util.Timer;

class ResumeDismissClickListener implements View.OnClickListener {
    final ResumeDismissTimerTask task;
    private final Timer timer;

    ResumeDismissClickListener(ResumeDismissTimerTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        task.downloader.popupWindow.dismiss();
        timer.cancel();
    }
}
