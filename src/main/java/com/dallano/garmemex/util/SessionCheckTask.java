/*
 * Runnable that sends an exit request through RequestManager. With useLoginApi set, it posts an
 * empty map as exitLoginAction to keepLoginUrl. Otherwise it first cancels the PushServer
 * heartbeat, then posts an empty map as exitAppCommand to logoutUrl. Any Exception is printed and
 * swallowed, so none escapes run.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.server.PushServer;

import java.util.HashMap;
import java.util.Map;

class SessionCheckTask implements Runnable {
    final ExitManager owner;
    private final Context context;
    private final boolean useLoginApi;

    SessionCheckTask(ExitManager manager, Context context, boolean useLoginApi) {
        this.owner = manager;
        this.context = context;
        this.useLoginApi = useLoginApi;
    }

    @Override
    public void run() {
        try {
            SharedPreferences sp = this.context.getSharedPreferences("userinformation", Context.MODE_APPEND);
            sp.getString("sessionid", "");
            if (this.useLoginApi) {
                RequestManager.getInstance().sendRequest(this.context, false, new HashMap(), false, ApiConstants.exitLoginAction, ApiConstants.keepLoginUrl, null, false);
            } else {
                // Cancelled first, so the heartbeat is stopped even if building or sending the
                // logout request throws.
                PushServer.cancelHeartbeat();
                Map dataMap = new HashMap();
                RequestManager.getInstance().sendRequest(this.context, false, dataMap, false, ApiConstants.exitAppCommand, ApiConstants.logoutUrl, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
