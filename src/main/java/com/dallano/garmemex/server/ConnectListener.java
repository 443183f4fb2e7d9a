/*
 * Handles the socket's connect event by marking the connection in preferences and on the server,
 * then taking the user id from the application or from stored user information. When the user is
 * logged in with a non-empty id, it tags the socket with that id and the app version and starts
 * the heartbeat timer. The finally block always clears the server's connecting flag, so a later
 * connect attempt is not held back.
 */
package com.dallano.garmemex.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

class ConnectListener implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask task;

    ConnectListener(ConnectTask connectTask) {
        this.task = connectTask;
    }

    @Override
    public void call(Object... args) {
        try {
            PrefsHelper.put(task.server.getApplicationContext(),
                    "connecting", 2);
            task.server.application.setSocket(PushServer.socket);
            PushServer.socketConnected = true;
            if (task.server.application != null&&!"".equals(task.server.application.getUid())&&task.server.application.getUid()!=null) {
                if (task.server.application == null) {
                    task.server.application = (MyApplication) task.server.getApplication();
                }
                task.server.uid = task.server.application.getUid();
            } else {
                // This is the fallback when the application has no id. It uses the uid stored in
                // the userinformation preferences, or an empty string, which the login check below
                // then rejects.
                SharedPreferences sp = task.server.getSharedPreferences(
                        "userinformation", Context.MODE_APPEND);
                task.server.uid = sp.getString("uid", "");
                if (task.server.application == null) {
                    task.server.application = (MyApplication) task.server.getApplication();
                }
            }
            if(task.server.application.isLoggedIn()&&(!TextUtils.isEmpty(task.server.uid))){
                String version = task.server.application.getText(R.string.version)
                        .toString();
                // The payload joins the uid and the version with '|', so uid 42 with version 1.0
                // gives "42|1.0". The server's reply goes to SocketUidListener.
                PushServer.socket.emit("tag",
                        new String(task.server.uid + "|" + version),
                        new SocketUidListener(this));
                task.server.startHeartbeatTimer(task.server.getApplicationContext());
            }
            if (ApiConstants.debugMode) {
                DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_CONNECT" ,"server.txt");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ApiConstants.debugMode) {
                DeviceIdStore.getInstance().appendLogAsync("Socket.EVENT_CONNECT"+e.toString() ,"server.txt");
            }
        } finally {
            task.server.connecting = false;
        }

    }

}
