/*
 * Acknowledgement for the uid tag sent on connect. It stores socketuid as true in the
 * userinformation preferences when the server's first reply value reads exactly "1", and as false
 * otherwise.
 */
package com.dallano.garmemex.server;

import android.text.TextUtils;

import com.dallano.garmemex.preferences.NamedPrefs;

class SocketUidListener implements com.github.nkzawa.socketio.client.Ack {
    final ConnectListener listener;

    SocketUidListener(ConnectListener connectListener) {
        this.listener = connectListener;
    }

    @Override
    public void call(Object... message) {
        // Any other reply, such as "0" or an empty string, stores false.
        if (!TextUtils.isEmpty(message[0].toString())
                && "1".equals(message[0].toString())) {
            NamedPrefs.getInstance("userinformation").putBoolean("socketuid",true);
        } else {
            NamedPrefs.getInstance("userinformation").putBoolean("socketuid",false);
        }
    }
}
