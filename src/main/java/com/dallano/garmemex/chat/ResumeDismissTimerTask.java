/*
 * Timer task that, on each run, sets the popup image's click listener to a
 * ResumeDismissClickListener holding this task and its Timer, so that a tap closes the popup.
 */
package com.dallano.garmemex.chat;

import java.util.Timer;
import java.util.TimerTask;

class ResumeDismissTimerTask extends TimerTask {
    final ImagePreviewPopup downloader;
    private final Timer timer;

    ResumeDismissTimerTask(ImagePreviewPopup popup, Timer timer) {
        this.downloader = popup;
        this.timer = timer;
    }

    @Override
    public void run() {
        downloader.imageView.setOnClickListener(new ResumeDismissClickListener(this, timer));
    }
}
