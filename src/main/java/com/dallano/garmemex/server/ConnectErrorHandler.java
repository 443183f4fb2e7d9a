/*
 * Socket.IO connect-error listener. It stores 2 under "connecting" and, only in debug mode, prints
 * the error together with the stored "node_url" and appends the error to server.txt.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.UserPreferences;

class ConnectErrorHandler implements com.github.nkzawa.emitter.Emitter.Listener {

    final ConnectTask owner;

    ConnectErrorHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        // Unlike the timeout, error and disconnect listeners, this one leaves
        // PushServer.socketConnected unchanged.
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        if(ApiConstants.debugMode){

            // args[0] is read only inside this debug branch, so with debug off an event without
            // arguments does nothing more.
            System.out.println("====Socket.EVENT_CONNECT_ERROR:======" + args[0].toString() + " ++ " + UserPreferences.getInstance().getString("node_url", this.owner.server.getApplicationContext()));

            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_CONNECT_ERROR" + args[0].toString(),"server.txt");
        }

    }
}
