/*
 * Handles a server event that pairs an "oldid" value with a "newid" value. It parses the JSON
 * payload, URL-decodes both fields and broadcasts them in-package followed by the tag "callback".
 * It also stores 2 under "connecting" and, in debug mode, notes the event in server.txt.
 */
package com.dallano.garmemex.server;

import android.content.Intent;

import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

class IdChangeHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    IdChangeHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        try {
            PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
            if (ApiConstants.debugMode) {
                DeviceIdStore.getInstance().appendLogAsync("图片语音回调", "server.txt");
            }

            // A null first argument skips the broadcast. A payload missing either key throws
            // JSONException, which the catch prints, so nothing is sent.
            if (args[0] != null) {
                JSONObject json = new JSONObject(args[0].toString());
                ArrayList values = new ArrayList();
                String oldId = URLDecoder.decode(json.getString("oldid"));
                String newId = URLDecoder.decode(json.getString("newid"));
                // The list holds old id, new id, then the "callback" tag: three entries, against
                // the two used by the blacklist and delete broadcasts.
                values.add(oldId);
                values.add(newId);
                values.add("callback");
                Intent intent = new Intent();
                intent.setAction("com.dallano.garmemex");
                intent.setPackage(this.owner.server.getPackageName());
                intent.putStringArrayListExtra("key", values);
                this.owner.server.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
