/*
 * Connect-timeout listener: stores 2 under "connecting", clears the static
 * PushServer.socketConnected flag, and in debug mode prints args[0] and appends it to server.txt.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ConnectTimeoutHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    ConnectTimeoutHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        // This static flag is shared across the package; listeners in this package only ever set
        // it to false.
        PushServer.socketConnected = false;
        if(ApiConstants.debugMode){
            System.out.println("====Socket.EVENT_CONNECT_TIMEOUT:======" + args[0].toString());
            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_CONNECT_TIMEOUT"+args[0].toString(),"server.txt");
        }

    }
}
