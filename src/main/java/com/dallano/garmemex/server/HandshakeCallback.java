package com.dallano.garmemex.server;

import com.github.nkzawa.socketio.client.Ack;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.util.ApiConstants;

/**
 * Handshake acknowledgement. In debug mode it appends the reply array's string form to
 * xintiao.txt; otherwise it does nothing.
 */
class HandshakeCallback implements Ack {

    final HandshakeTask task;

    HandshakeCallback(HandshakeTask handshakeTask) {
        this.task = handshakeTask;
    }

    @Override
    public void call(Object... objArr) {
        if (ApiConstants.debugMode) {
            DeviceIdStore.getInstance().appendLogAsync("准备心跳 有网络" + objArr.toString(), "xintiao.txt");
        }
    }
}
