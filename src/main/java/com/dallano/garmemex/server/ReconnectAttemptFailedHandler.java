/*
 * Listener that stores 2 under "connecting" and, only in debug mode, prints args[0] and appends it
 * to server.txt labelled "Socket.EVENT_RECONNECT_FAILED". It leaves PushServer.socketConnected
 * unchanged.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ReconnectAttemptFailedHandler implements com.github.nkzawa.emitter.Emitter.Listener{
    final ConnectTask owner;

    ReconnectAttemptFailedHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        if(ApiConstants.debugMode){

            System.out.println("====Socket.EVENT_RECONNECT_FAILED:======" + args[0].toString());

            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_RECONNECT_FAILED" + args[0].toString(),"server.txt");

        }

    }
}
