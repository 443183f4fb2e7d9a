/*
 * Reconnecting listener: stores 2 under "connecting", clears PushServer.socketConnected, and in
 * debug mode logs the event with a wall-clock time.
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

class ReconnectingHandler implements com.github.nkzawa.emitter.Emitter.Listener{
    final ConnectTask owner;

    ReconnectingHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        PushServer.socketConnected = false;
        if(ApiConstants.debugMode){
            // The HH:mm:ss stamp (for example, 14:05:09) goes only to the console line; the
            // server.txt entry carries no time.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String time = format.format(new Date());
            System.out.println("====Socket.EVENT_RECONNECTING:======timer" + time + "  ==  " + args.toString());
            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_RECONNECTING" + args.toString(),"server.txt");

        }
    }
}
