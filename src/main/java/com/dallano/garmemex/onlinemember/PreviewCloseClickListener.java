/*
 * AutoDismissTask installs this listener once its delay passes. A tap dismisses the preview popup
 * through the task's owner and cancels the timer.
 */
package com.dallano.garmemex.onlinemember;

import android.view.View;

import java.util.Timer;

class PreviewCloseClickListener implements View.OnClickListener {
    final AutoDismissTask task;

    private final Timer timer;

    PreviewCloseClickListener(AutoDismissTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    public void onClick(View paramView) {
        task.owner.popupWindow.dismiss();
        timer.cancel();
    }

}
