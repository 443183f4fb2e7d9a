/*
 * Socket event listener that marks the "connecting" preference as 2 and tracks the attempt count
 * given in its first argument. After six or more attempts, and only while the app is in the
 * foreground, it resets the count and asks PushServer to rebuild the socket; in every other case
 * it leaves the count at 1.
 */
package com.dallano.garmemex.server;

import com.github.nkzawa.emitter.Emitter;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ReconnectListener implements Emitter.Listener {
    final ConnectTask owner;

    ReconnectListener(ConnectTask connectTask) {
        this.owner = connectTask;
    }

    @Override
    public void call(Object... objArr) {
        // Each event writes 2 to "connecting", the same value SocketMessageListener writes.
        PrefsHelper.put(owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
        if (ApiConstants.debugMode) {
            System.out.println("EVENT_RECONNECT_ATTEMPT"+objArr[0].toString());
            DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_RECONNECT_ERROR"+objArr[0].toString(),"server.txt");
        }
        try {
            String obj = objArr[0].toString();
            int parseInt = Integer.valueOf(obj);
            PrefsHelper.put(owner.server.getApplicationContext(), "connectCount", Integer.decode(obj));
            // Example: argument "7" in the foreground stores 7, then 0, then reconnects. "7" in
            // the background, or "3" anywhere, ends with 1 stored. A non-numeric argument throws
            // at the parse, so connectCount is left unchanged.
            if (parseInt >= 6) {
                if (owner.server.isAppForeground(owner.server.getApplicationContext())) {
                    PrefsHelper.put(owner.server.getApplicationContext(), "connectCount", Integer.decode("0"));
                    PushServer.reconnectSocket(owner.server, PushServer.socket);
                } else {
                    PrefsHelper.put(owner.server.getApplicationContext(), "connectCount", Integer.decode("1"));
                }
            } else {
                PrefsHelper.put(owner.server.getApplicationContext(), "connectCount", Integer.decode("1"));
            }
            System.out.println("======service====="+PrefsHelper.get(owner.server.getApplicationContext(), "connectCount", Integer.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
