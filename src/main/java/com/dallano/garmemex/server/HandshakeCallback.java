package com.dallano.garmemex.server;

import com.c.a.f.a.a_2;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.util.ApiConstants;

/**
 * Handshake acknowledgement. In debug mode it appends the reply array's string form to
 * xintiao.txt; otherwise it does nothing.
 */
class HandshakeCallback implements a_2 {

    final HandshakeTask task;

    HandshakeCallback(HandshakeTask handshakeTask) {
        this.task = handshakeTask;
    }

    @Override
    public void a(Object... objArr) {
        if (ApiConstants.debugMode) {
            DeviceIdStore.getInstance().appendLogAsync("准备心跳 有网络" + objArr.toString(), "xintiao.txt");
        }
    }
}
