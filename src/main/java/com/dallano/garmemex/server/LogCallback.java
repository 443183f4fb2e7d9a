/*
 * Acknowledgement handler, held for a PushServer, that writes its reply arguments to the info log
 * under the tag "tag".
 */
package com.dallano.garmemex.server;

import com.github.nkzawa.socketio.client.Ack;
import com.dallano.garmemex.logs.Logger;

class LogCallback implements Ack {

    final PushServer server;

    LogCallback(PushServer pushServer) {
        this.server = pushServer;
    }

    @Override
    public void call(Object... args) {
        Logger.info("tag", "tag  === " + args.toString());
    }
}
