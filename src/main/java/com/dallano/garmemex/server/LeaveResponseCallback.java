/*
 * Acknowledgement callback passed with the "leave" emit in NewMessageHandler; it only logs the
 * reply under the tag "tag".
 */
package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.Logger;

class LeaveResponseCallback implements com.github.nkzawa.socketio.client.Ack {
    final NewMessageHandler handler;

    LeaveResponseCallback(NewMessageHandler messageHandler) {
        this.handler = messageHandler;
    }

    public void call(Object... args) {
        Logger.info("tag", "tag  === " + args.toString());
    }
}
