package com.dallano.garmemex.server;

import com.c.a.f.a.a_2;
import com.dallano.garmemex.logs.Logger;

/**
 * Callback that only logs. The array's toString shows its identity, not its elements.
 */
class LogCallback implements a_2 {

    final PushServer server;

    LogCallback(PushServer pushServer) {
        this.server = pushServer;
    }

    @Override
    public void a(Object... objArr) {
        Logger.info("tag", "tag  === " + objArr.toString());
    }
}
