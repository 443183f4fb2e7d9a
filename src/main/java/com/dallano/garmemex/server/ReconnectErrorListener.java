/*
 * Handles the socket's reconnect_error event by recording 2 under the connecting preference. In
 * debug mode it also prints the first event argument and appends it to server.txt.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ReconnectErrorListener implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask task;

    ReconnectErrorListener(ConnectTask connectTask) {
        this.task = connectTask;
    }

    @Override
    public void call(Object... args) {
        // ConnectListener writes the same value on connect, so this preference alone does not tell
        // the two events apart.
        PrefsHelper.put(task.server.getApplicationContext(),
                "connecting", 2);
        if (ApiConstants.debugMode) {
            System.out.println("EVENT_RECONNECT_ERROR" + args[0].toString());
            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_RECONNECT_ERROR" + args[0].toString()     ,"server.txt");
        }
    }
}
