/*
 * Reconnect-failed listener: stores 2 under "connecting" and, in debug mode, prints args[0] and
 * appends it to server.txt. The connection flag and the socket are not touched.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ReconnectFailedHandler implements com.github.nkzawa.emitter.Emitter.Listener{
    final ConnectTask owner;

    ReconnectFailedHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        if(ApiConstants.debugMode){
          System.out.println("EVENT_RECONNECT_FAILED" + args[0].toString());
          DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_RECONNECT_FAILED" + args[0].toString(),"server.txt");

        }
    }
}
