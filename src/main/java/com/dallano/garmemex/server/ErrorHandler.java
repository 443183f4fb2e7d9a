/*
 * Socket error listener: clears PushServer.socketConnected, stores 2 under "connecting", and in
 * debug mode prints args[0] and appends it to server.txt.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ErrorHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    ErrorHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PushServer.socketConnected = false;
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        // args[0] is only read in this debug branch, so an error event without arguments is
        // harmless when debug mode is off.
        if(ApiConstants.debugMode){
          System.out.println("====Socket.EVENT_ERROR:======" + args[0].toString());

          DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_ERROR" + args[0].toString(),"server.txt");
        }
    }
}
