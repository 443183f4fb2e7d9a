/*
 * Reads the recorder's static volume, passes it to accessUpdateVolume, stores the result in
 * voiceAvailable, then schedules activity.volumeRunnable on uiHandler 300 ms later.
 */
package com.dallano.garmemex.chat;

import com.dallano.garmemex.voice.AudioRecordTask;

class LocationUpdateRunnable implements Runnable {
    final ChatActivity activity;

    LocationUpdateRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        double volume = AudioRecordTask.volume;
        activity.voiceAvailable = ChatActivity.accessUpdateVolume(activity, volume);
        activity.uiHandler.postDelayed(activity.volumeRunnable, 300L);
    }
}
