/*
 * Handles a push sent to all users. It first acknowledges with "pushallback", carrying the
 * logged-in uid or "0". It then parses the payload, records a "push_member" statistics event, and
 * shows the URL-decoded "content" through showNotification, passing the "exit" preference as its
 * flag. The acknowledgement has its own try block, so it is sent before, and regardless of, any
 * payload failure.
 */
package com.dallano.garmemex.server;

import android.content.SharedPreferences;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

import java.net.URLDecoder;

import org.json.JSONObject;

class PullAllHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    PullAllHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));

        try {
            JSONObject ack = new JSONObject();
            // A null application or a logged-out session both fall back to uid "0", so the
            // acknowledgement carries a uid in either case.
            if (this.owner.server.application != null && this.owner.server.application.isLoggedIn()) {
                ack.put("uid", this.owner.server.application.getUid());
            } else {
                ack.put("uid", "0");
            }

            PushServer.socket.emit("pushallback", ack);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
            }
        }

        // Only a null array is screened out here. An empty array fails at args[0], and the catch
        // below skips the notification.
        if (args != null) {
            try {
                if (ApiConstants.debugMode) {
                    DeviceIdStore.getInstance().appendLogAsync("pullall", "server.txt");
                }

                System.out.println("arg0" + args[0].toString());
                JSONObject json = new JSONObject(args[0].toString());
                System.out.println("===" + URLDecoder.decode(json.getString("content")));
                SharedPreferences prefs = this.owner.server.getSharedPreferences("userinformation", 32768);
                boolean exited = prefs.getBoolean("exit", false);
                StatService.onEvent(this.owner.server.application, "push_member", "eventLabel", 1);
                // The two calls differ only in the boolean: it is the stored "exit" flag, and both
                // decode the same "content" field.
                if (exited) {
                    this.owner.server.showNotification(URLDecoder.decode(json.getString("content")), true);
                } else {
                    this.owner.server.showNotification(URLDecoder.decode(json.getString("content")), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
