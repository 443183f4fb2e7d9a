/*
 * Handles a chatter-deletion push whose first argument is a plain uid string, not JSON. After
 * storing 2 under "connecting", it URL-decodes the uid and broadcasts it in-package with the tag
 * "delchatterback". The broadcast is skipped when either the uid or the application's getAge()
 * value is empty.
 */
package com.dallano.garmemex.server;

import android.content.Intent;
import android.text.TextUtils;

import com.dallano.garmemex.preferences.PrefsHelper;

import java.net.URLDecoder;
import java.util.ArrayList;

class DeleteChatterHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    DeleteChatterHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        // Read before the try block, so a missing or null args[0] throws out of call instead of
        // reaching the catch.
        String uid = args[0].toString();
        System.out.println("删除聊友推送 uid= " + uid);

        try {
            PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));

            // TextUtils.isEmpty treats null and "" alike. Either an unset getAge() value or a
            // blank uid ends the handler with no broadcast.
            if (TextUtils.isEmpty(this.owner.server.application.getAge()) || TextUtils.isEmpty(uid)) {
                return;
            }

            uid = URLDecoder.decode(uid);
            ArrayList values = new ArrayList();
            values.add(uid);
            values.add("delchatterback");
            Intent intent = new Intent();
            intent.setAction("com.dallano.garmemex");
            intent.setPackage(this.owner.server.getPackageName());
            intent.putStringArrayListExtra("key", values);
            this.owner.server.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
