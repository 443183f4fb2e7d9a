/*
 * Turns a socket event with a JSON payload into an in-package broadcast. When the application's
 * getAge() value is non-empty, it URL-decodes the "chatterid" field and sends it with the tag
 * "black" on the "com.dallano.garmemex" action.
 */
package com.dallano.garmemex.server;

import android.content.Intent;
import android.text.TextUtils;

import com.dallano.garmemex.preferences.PrefsHelper;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

class BlackListHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    BlackListHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        try {
            // Written first and outside the getAge() check, so the 2 is stored even when the
            // payload later fails to parse or the broadcast is skipped.
            PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
            if (!TextUtils.isEmpty(this.owner.server.application.getAge())) {
                JSONObject json = new JSONObject(args[0].toString());
                // A missing "chatterid" key throws JSONException, which the catch below only
                // prints, so nothing is broadcast.
                String chatterId = URLDecoder.decode(json.getString("chatterid"));
                ArrayList values = new ArrayList();
                values.add(chatterId);
                values.add("black");
                Intent intent = new Intent();
                intent.setAction("com.dallano.garmemex");
                intent.setPackage(this.owner.server.getPackageName());
                // The list is the chatter id followed by "black". The trailing tag tells this
                // broadcast apart from the others sent on the same action: "delchatterback",
                // "callback" and "nocallback".
                intent.putStringArrayListExtra("key", values);
                this.owner.server.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
