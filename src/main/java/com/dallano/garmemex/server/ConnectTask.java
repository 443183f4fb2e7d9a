/*
 * Builds a socket.io connection to the node URL and wires each named server event to its handler
 * before connecting. It raises the server's connecting flag at the start. The flag is lowered here
 * only when the URL fails validation; otherwise ConnectListener lowers it once the connection
 * comes up. Each handler gets this task so it can reach the PushServer and its state.
 */
package com.dallano.garmemex.server;

import android.text.TextUtils;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.UserPreferences;

class ConnectTask implements Runnable {
    final PushServer server;

    ConnectTask(PushServer pushServer) {
        this.server = pushServer;
    }

    @Override
    public void run() {
        try {
            server.connecting = true;
            // The application's URL takes priority and an empty one falls back to the stored
            // node_url. The result is written back, so the application holds it next time.
            String url = server.application.getNodeUrl();
            if (TextUtils.isEmpty(url)) {
                url = UserPreferences.getInstance().getString("node_url", server.getApplicationContext());
            }
            server.application.setNodeUrl(url);
            if(FileNameUtils.isValid(url)){
                Logger.info("tag",
                        "===========连接一次===============" + PrefsHelper.get(server.getApplicationContext(), "connecting", Integer.class));
                com.github.nkzawa.socketio.client.IO.Options options = new com.github.nkzawa.socketio.client.IO.Options();
                // forceNew asks for a fresh manager instead of a reused one. The zero delays make
                // reconnection attempts follow one another without waiting.
                options.forceNew = true;
                options.reconnection = true;
                options.reconnectionDelay = 0L;
                options.reconnectionDelayMax = 0L;
                // This goes in the static field that ConnectListener and the other listeners read,
                // and it replaces any earlier socket.
                PushServer.socket = com.github.nkzawa.socketio.client.IO.socket(url, options);
                PushServer.socket.on("connect", new ConnectListener(this));
                PushServer.socket.on("reconnecting", new ReconnectingHandler(this));
                PushServer.socket.on("disconnect", new DisconnectHandler(this));
                PushServer.socket.on("error", new ErrorHandler(this));
                PushServer.socket.on("connect_timeout", new ConnectTimeoutHandler(this));
                PushServer.socket.on("reconnect", new ReconnectListener(this));
                PushServer.socket.on("connect_error", new ConnectErrorHandler(this));
                PushServer.socket.on("message", new SocketMessageListener(this));
                PushServer.socket.on("reconnect_attempt", new ReconnectAttemptFailedHandler(this));
                PushServer.socket.on("reconnect_error", new ReconnectErrorListener(this));
                PushServer.socket.on("reconnect_failed", new ReconnectFailedHandler(this));
                PushServer.socket.on("pushm", new NewMessageHandler(this));
                PushServer.socket.on("processmsg", new IdChangeHandler(this));
                PushServer.socket.on("black", new BlackListHandler(this));
                PushServer.socket.on("delchatterback", new DeleteChatterHandler(this));
                PushServer.socket.on("caution", new PushTypeHandler(this));
                PushServer.socket.on("pushmsg", new RefreshHandler(this));
                PushServer.socket.on("pushall", new PullAllHandler(this));
                // Connecting only after every listener is registered means no early event, such as
                // connect, arrives unhandled.
                PushServer.socket.connect();


            }else {
                server.connecting = false;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
