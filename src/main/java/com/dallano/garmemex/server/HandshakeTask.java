/*
 * Timer job that sends a periodic "handshake" message over the application's socket. Each run
 * checks, in order, that the socket exists, that the network is up and that the user is logged in.
 * It then builds a JSON object with the stored uid and session id and emits it, with
 * HandshakeCallback as the acknowledgement. A missing socket, a logged-out user or a JSON error
 * stops the schedule through PushServer.cancelHeartbeat.
 */
package com.dallano.garmemex.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.UserPreferences;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeTask extends TimerTask {
   private final Context context;
   final  PushServer server;

    HandshakeTask(PushServer  server, Context context) {
        this.server = server;
        this.context = context;
    }

    @Override
    public void run() {
        // Without an application or a socket there is nothing to send on, so the schedule is
        // stopped rather than retried.
        if (server.application == null || server.application.getSocket()==null) {
            PushServer.cancelHeartbeat();
        } else {
            try {
                // With no network nothing is sent and nothing is cancelled, so the next run tries
                // again.
                if (RegionHelper.isNetworkConnected(server.getApplicationContext())) {
                    if (server.application.isLoggedIn()) {
                        JSONObject handshake = new JSONObject();
                        // putOpt leaves the uid key out when the stored value is null.
                        handshake.putOpt("uid", UserPreferences.getInstance().getString("uid", context));
                        // MODE_MULTI_PROCESS makes Android recheck the file on this call, so a
                        // session id saved by another process is seen.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("userinformation", Context.MODE_MULTI_PROCESS);
                        String sessionId = sharedPreferences.getString("sessionid", "");
                        if (sessionId.contains("PHPSESSION=")) {
                            // Drops the first 11 characters, the length of "PHPSESSION=", so
                            // "PHPSESSION=abc" is sent as "abc". The cut is made wherever the marker appears,
                            // so this assumes the marker leads the value.
                            handshake.put("sessionid", sessionId.subSequence(11, sessionId.length()));
                        } else {
                            handshake.put("sessionid", sessionId);
                        }
                        server.application.getSocket().emit("handshake", handshake, new HandshakeCallback(this));
                        // Returning here skips the cancel below, which is reached only when the
                        // network is up but the user is logged out.
                        return;
                    }
                    PushServer.cancelHeartbeat();
                }
            } catch (JSONException e) {
                PushServer.cancelHeartbeat();
                e.printStackTrace();
            }
        }
    }
}
