/*
 * Clears a voice recording: hides the too-short hint and the record popup, resets recordTooShort,
 * deletes the .spx file of the next queued recording name from the chat folder, and finally
 * cancels the activity's timers.
 */
package com.dallano.garmemex.chat;

import android.os.Environment;
import android.view.View;

import java.io.File;

class ClearRecordRunnable implements Runnable {
    final ChatActivity activity;

    ClearRecordRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tooShortHintLayout.setVisibility(View.GONE);
        activity.recordPopupLayout.setVisibility(View.GONE);
        activity.recordTooShort = false;

        // poll removes and returns the head entry, so each run consumes one queued name.
        String recordFileName = (String) activity.recordFileNames.poll();
        // Only an empty-string name skips the file step.
        if (!"".equals(recordFileName)) {
            File recordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    com.dallano.garmemex.util.ApiConstants.imageChatPath + ChatActivity.currentUid + File.separator +
                    recordFileName + ".spx");

            if (recordFile.exists()) {
                recordFile.delete();
            }
        }

        activity.cancelTimers();
    }
}
