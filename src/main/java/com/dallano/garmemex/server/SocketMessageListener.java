/*
 * Socket message listener that sets the "connecting" preference to 2 on every message, the same
 * value ReconnectListener writes. In debug mode it also prints the first argument and appends it
 * to the server log file.
 */
package com.dallano.garmemex.server;

import com.github.nkzawa.emitter.Emitter;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class SocketMessageListener implements Emitter.Listener {
    final ConnectTask owner;

    SocketMessageListener(ConnectTask connectTask) {
        this.owner = connectTask;
    }

    @Override
    public void call(Object... objArr) {
        PrefsHelper.put(owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        if (ApiConstants.debugMode) {
            System.out.println("EVENT_MESSAGE"+objArr[0].toString());
            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_MESSAGE"+objArr[0].toString(),"server.txt");
        }
    }
}
