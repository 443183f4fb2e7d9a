/*
 * One-shot task that ImagePreviewManager schedules after opening a preview. Once it fires, a tap
 * on the image closes the popup.
 */
package com.dallano.garmemex.onlinemember;

import com.polites.android.GestureImageView;

import java.util.Timer;
import java.util.TimerTask;

class AutoDismissTask extends TimerTask {
    final ImagePreviewManager owner;
    private final GestureImageView imageView;
    private final Timer timer;

    AutoDismissTask(ImagePreviewManager manager, GestureImageView iv, Timer timer) {
        owner = manager;
        this.imageView = iv;
        this.timer = timer;
    }

    // After the delay, a tap on the image closes the preview.
    @Override
    public void run() {
        imageView.setOnClickListener(new PreviewCloseClickListener(this, timer));
        // The timer exists only for this single run, so it is stopped right after the listener is
        // set.
        timer.cancel();
    }
}
