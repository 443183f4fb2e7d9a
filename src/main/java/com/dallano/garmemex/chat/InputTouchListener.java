/*
 * On any touch of the message input, shows its cursor, asks for the soft keyboard with flag 2
 * (SHOW_FORCED), and hides maxGridView if it is visible.
 */
package com.dallano.garmemex.chat;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    InputTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.messageInput.setCursorVisible(true);
        activity.inputMethodManager.showSoftInput(v, 2);
        if (activity.maxGridView != null && activity.maxGridView.getVisibility() == View.VISIBLE) {
            activity.maxGridView.setVisibility(View.GONE);
        }
        // Returning false lets the input go on to handle the touch normally.
        return false;
    }
}
