package com.dallano.garmemex.server;

import com.dallano.garmemex.logs.Logger;

class LeaveResponseCallback implements com.c.a.f.a.a_2 {
    final NewMessageHandler handler;

    LeaveResponseCallback(NewMessageHandler messageHandler) {
        this.handler = messageHandler;
    }

    /**
     * args.toString() on an array prints its type and hash, not its elements.
     */
    public void a(Object... args) {
        Logger.info("tag", "tag  === " + args.toString());
    }
}
