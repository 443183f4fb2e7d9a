/*
 * Swaps the loading hint for the recording hint unless recordTooShort is set, in which case both
 * views stay as they are.
 */
package com.dallano.garmemex.chat;

import android.view.View;

class HideVoiceViewRunnable implements Runnable {
    final ChatActivity activity;

    HideVoiceViewRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.recordTooShort) {
            activity.loadingHintLayout.setVisibility(View.GONE);
            activity.recordingHintLayout.setVisibility(View.VISIBLE);
        }
    }
}
