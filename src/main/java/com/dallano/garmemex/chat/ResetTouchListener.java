/*
 * On touch, detaches the audio button's own touch listener, clears recordPaused and recordTimeUp,
 * makes the record popup visible, clickable and focusable so it takes later touches, and cancels
 * the timers.
 */
package com.dallano.garmemex.chat;

import android.view.MotionEvent;
import android.view.View;

class ResetTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    ResetTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.audioButton.setOnTouchListener(null);
        activity.recordPaused = false;
        activity.recordTimeUp = false;
        activity.recordPopupLayout.setVisibility(View.VISIBLE);
        activity.recordPopupLayout.setClickable(true);
        activity.recordPopupLayout.setFocusable(true);
        activity.recordPopupLayout.setFocusableInTouchMode(true);
        activity.cancelTimers();
        // Returning false passes the event on to the view's usual handling.
        return false;
    }
}
