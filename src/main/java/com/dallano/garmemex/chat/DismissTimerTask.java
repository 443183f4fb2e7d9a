/*
 * Timer task that, when it runs, makes the preview popup's image close on tap by installing a
 * DismissClickListener that shares this task's Timer.
 */
package com.dallano.garmemex.chat;

import java.util.Timer;
import java.util.TimerTask;

class DismissTimerTask extends TimerTask {
    private final Timer timer;

    DismissTimerTask(ImagePreviewPopup popup, Timer timer) {
        this.downloader = popup;
        this.timer = timer;
    }

    @Override
    public void run() {
        downloader.imageView.setOnClickListener(new DismissClickListener(this, timer));
    }

    final ImagePreviewPopup downloader;
}
