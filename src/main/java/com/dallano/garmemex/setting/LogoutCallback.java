/*
 * Acknowledgement handler for the "leave" emit sent by LogoutClickListener; it writes the reply
 * arguments to the info log under the tag "tag".
 */
package com.dallano.garmemex.setting;

import com.github.nkzawa.socketio.client.Ack;
import com.dallano.garmemex.logs.Logger;

class LogoutCallback implements Ack {
    final LogoutClickListener listener;
    LogoutCallback(LogoutClickListener logoutClickListener) {
        this.listener = logoutClickListener;
    }
    @Override
    public void call(Object... objArr) {
        Logger.info("tag", objArr.toString());
    }
}
