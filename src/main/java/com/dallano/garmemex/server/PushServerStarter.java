/*
 * A lazily created singleton that starts the PushServer service only when the application has no
 * socket and the service is not already running. Any exception is printed and swallowed.
 */
package com.dallano.garmemex.server;

import android.content.Context;
import android.content.Intent;

import com.garmemex.MyApplication;
import com.dallano.garmemex.util.ServiceHelper;

public class PushServerStarter {
    private static PushServerStarter instance;

    private PushServerStarter() {

    }

    public static PushServerStarter getInstance() {
        if (instance == null) {
            instance = new PushServerStarter();
        }
        return instance;
    }

    public void startServiceIfNeeded(Context context, MyApplication application) {
        try {
            // Both conditions must hold, so an existing socket alone prevents a restart.
            if (application.getSocket() == null && !ServiceHelper.isServiceRunning(context)) {
                context.startService(new Intent(context, PushServer.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
