/*
 * Sends a session-ending request to the server on a background thread through a lazily created
 * singleton. syncData returns at once, and the thread picks one of two requests based on
 * exitLogin. Any exception is printed and dropped, so the caller learns nothing of the outcome.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.server.PushServer;

import java.util.HashMap;

public class SyncManager {

    public static SyncManager instance;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        // The instance is made on the first call and kept in a public static field.
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void syncData(final Context context, final boolean exitLogin) { 
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SharedPreferences userInfo = context.getSharedPreferences(
                            "userinformation", Context.MODE_APPEND);
                    String sessionId = userInfo.getString("sessionid", "");
                    // true sends exitLoginAction to keepLoginUrl. false first cancels the push
                    // heartbeat, then sends exitAppCommand to logoutUrl. Both send an empty
                    // parameter map.
                    if (exitLogin) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        RequestManager.getInstance().sendRequest(context,
                                false, params, false,
                                ServerConfig.exitLoginAction,
                                ServerConfig.keepLoginUrl, null, false);
                    } else {
                        PushServer.cancelHeartbeat();
                        HashMap<String, String> params = new HashMap<String, String>();
                        RequestManager.getInstance().sendRequest(context,
                                false, params, false,
                                ServerConfig.exitAppCommand,
                                ServerConfig.logoutUrl, null, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

}
