/*
 * Disconnect listener. It stores 2 under "connecting", records a "push_member" event through the
 * StatService analytics library, and clears PushServer.socketConnected. After optional debug
 * logging, it asks the server to reconnect with the shared static PushServer.socket.
 */
package com.dallano.garmemex.server;

import android.content.SharedPreferences;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class DisconnectHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    DisconnectHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        SharedPreferences prefs = this.owner.server.getSharedPreferences("userinformation", 32768);
        boolean exited = prefs.getBoolean("exit", false);
        StatService.onEvent(this.owner.server.application, "push_member", "eventLabel", 1);
        PushServer.socketConnected = false;
        if(ApiConstants.debugMode){
          System.out.println("====Socket.EVENT_DISCONNECT:======" + args[0].toString());
          DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_DISCONNECT" + args[0].toString(),"server.txt");

        }
        // Runs last, after the flag and preference updates, so the reconnect starts from the
        // disconnected state. It uses the same static socket the other listeners emit on.
        this.owner.server.reconnectIfNetworkAvailable(PushServer.socket);

    }
}
