package com.dallano.garmemex.server;

import android.text.TextUtils;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.FileNameUtil;
import com.dallano.garmemex.util.UserPreferences;

/**
 * Started on a new thread by PushServer.startConnectThread. It rebuilds the static socket and
 * attaches a handler for each connection and push event.
 */
class ConnectTask implements Runnable {
    final PushServer server;

    ConnectTask(PushServer pushServer) {
        this.server = pushServer;
    }

    @Override
    public void run() {
        try {
            server.connecting = true;
            String url = server.application.getNodeUrl();
            // Falls back to the stored node_url when the application has none. The result is
            // written back so later attempts start from it.
            if (TextUtils.isEmpty(url)) {
                url = UserPreferences.getInstance().getString("node_url", server.getApplicationContext());
            }
            server.application.setNodeUrl(url);
            // An invalid url ends the attempt and clears connecting, so onStart can try again.
            if(FileNameUtil.isValid(url)){
                Logger.info("tag",
                        "===========连接一次===============" + PrefsHelper.get(server.getApplicationContext(), "connecting", Integer.class));
                com.c.a.f.a.c options = new com.c.a.f.a.c();
                options.p = true;
                options.r = true;
                options.t = 0L;
                options.u = 0L;
                // The new socket replaces PushServer.socket before any handler is attached. Every
                // handler receives this task to reach the service.
                PushServer.socket = com.c.a.f.a.b.a(url, options);
                PushServer.socket.a("connect", new ConnectListener(this));
                PushServer.socket.a("reconnecting", new ReconnectingHandler(this));
                PushServer.socket.a("disconnect", new DisconnectHandler(this));
                PushServer.socket.a("error", new ErrorHandler(this));
                PushServer.socket.a("connect_timeout", new ConnectTimeoutHandler(this));
                PushServer.socket.a("reconnect", new ReconnectListener(this));
                PushServer.socket.a("connect_error", new ConnectErrorHandler(this));
                PushServer.socket.a("message", new SocketMessageListener(this));
                PushServer.socket.a("reconnect_attempt", new ReconnectAttemptFailedHandler(this));
                PushServer.socket.a("reconnect_error", new ReconnectErrorListener(this));
                PushServer.socket.a("reconnect_failed", new ReconnectFailedHandler(this));
                PushServer.socket.a("pushm", new NewMessageHandler(this));
                PushServer.socket.a("processmsg", new IdChangeHandler(this));
                PushServer.socket.a("black", new BlackListHandler(this));
                PushServer.socket.a("delchatterback", new DeleteChatterHandler(this));
                PushServer.socket.a("caution", new PushTypeHandler(this));
                PushServer.socket.a("pushmsg", new RefreshHandler(this));
                PushServer.socket.a("pushall", new PullAllHandler(this));
                // Called only after every handler above is attached.
                PushServer.socket.c();


            }else {
                server.connecting = false;
            }

        } catch (Exception e) {

            // After an exception here, connecting stays true.
            e.printStackTrace();
        }
    }
}
