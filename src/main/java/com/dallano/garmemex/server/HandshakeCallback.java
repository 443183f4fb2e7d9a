/*
 * Acknowledgement handler for the "handshake" emit in HandshakeTask. Only when
 * ServerConfig.defaultEnabled is set, it appends the server's reply arguments to a log file
 * through CacheFiles; otherwise it does nothing.
 */
package com.dallano.garmemex.server;

import com.github.nkzawa.socketio.client.Ack;
import com.dallano.garmemex.log.CacheFiles;
import com.dallano.garmemex.network.ServerConfig;

import java.util.Arrays;

class HandshakeCallback implements Ack {

    final HandshakeTask task;

    HandshakeCallback(HandshakeTask handshakeTask) {
        this.task = handshakeTask;
    }

    @Override
    public void call(Object... args) {
        if (ServerConfig.defaultEnabled) {
            CacheFiles.getInstance().appendLog("准备心跳 有网络" + Arrays.toString(args), "xintiao.txt");
        }
    }
}
