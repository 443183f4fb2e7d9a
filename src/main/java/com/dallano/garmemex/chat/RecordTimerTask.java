/*
 * Timer tick for voice recording. A zero volumeLevel stops the recording and posts message 4794.
 * Otherwise it derives the whole seconds recorded since recordStartTime and, for seconds 55 to 60,
 * posts message 2345678 with that second as obj. At 60 it also sets volumeTimerStopped and calls
 * cancelTimers.
 */
package com.dallano.garmemex.chat;

import android.os.Message;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {
    final ChatActivity activity;

    RecordTimerTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // volumeLevel 0 clears volumeTimerStarted before cancelTimers; removing first keeps a
        // single 4794 pending.
        if (activity.volumeLevel == 0) {
            activity.volumeTimerStarted = false;
            activity.cancelTimers();
            activity.uiHandler.removeMessages(4794);
            activity.uiHandler.sendEmptyMessage(4794);
        } else {
            activity.recordEndTime = System.currentTimeMillis();
            // Integer division truncates: start 10,000 and end 65,400 ms give 55,400 / 1000 = 55
            // seconds.
            activity.recordSeconds = (int) ((activity.recordEndTime - activity.recordStartTime) / 1000L);

            // Without volumeTimerStarted, or with volumeTimerStopped already set, the tick only
            // cancels the timers.
            if (!activity.volumeTimerStarted) {
                activity.cancelTimers();
            } else if (activity.volumeTimerStopped) {
                activity.volumeTimerStopped = true;
                activity.cancelTimers();
            } else if (activity.recordSeconds >= 1) {
                if (activity.recordSeconds == 55) {
                    if (!activity.volumeTimerStopped) {
                        // Each send removes a pending 2345678 first, so the handler sees at most
                        // one queued countdown value.
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 55;
                        activity.uiHandler.sendMessage(msg);
                    }
                } else if (activity.recordSeconds == 56) {
                    if (!activity.volumeTimerStopped) {
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 56;
                        activity.uiHandler.sendMessage(msg);
                    }
                } else if (activity.recordSeconds == 57) {
                    if (!activity.volumeTimerStopped) {
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 57;
                        activity.uiHandler.sendMessage(msg);
                    }
                } else if (activity.recordSeconds == 58) {
                    if (!activity.volumeTimerStopped) {
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 58;
                        activity.uiHandler.sendMessage(msg);
                    }
                } else if (activity.recordSeconds == 59) {
                    if (!activity.volumeTimerStopped) {
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 59;
                        activity.uiHandler.sendMessage(msg);
                    }
                } else if (activity.recordSeconds == 60) {
                    if (!activity.volumeTimerStopped) {
                        // Setting volumeTimerStopped before sending makes any later tick take the
                        // stop branch above.
                        activity.volumeTimerStopped = true;
                        activity.uiHandler.removeMessages(2345678);
                        Message msg = new Message();
                        msg.what = 2345678;
                        msg.obj = 60;
                        activity.uiHandler.sendMessage(msg);
                        activity.cancelTimers();
                    }
                }
            }
        }
    }
}
