package com.dallano.garmemex.util;

import android.content.Context;

/**
 * Sends the exit request on a new thread: keeplogin when push stays on, otherwise logout (see SessionCheckTask).
 */
public class ExitManager {

    private static ExitManager instance;

    public static ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    public void exitApp(Context context, boolean keepLogin) {
        new Thread(new SessionCheckTask(this, context, keepLogin)).start();
    }
}
