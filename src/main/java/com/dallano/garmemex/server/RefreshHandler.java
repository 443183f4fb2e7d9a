/*
 * Refresh-push listener. When arguments are present, it advances the application's new-chat-friend
 * state and posts a CountLabel(0) on the default EventBus. It then asks the main activity group
 * and the current activity to refresh, each only if present.
 */
package com.dallano.garmemex.server;

import com.garmemex.BaseActivity;
import com.garmemex.MainActivityGroup;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.preferences.PrefsHelper;

import de.greenrobot.event.EventBus;

class RefreshHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    RefreshHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));

        try {
            if (args != null) {
                // State step: "0" becomes "2" and "1" becomes "3"; any other value, null included,
                // is left as is. A second push after "0" therefore finds "2" and changes nothing.
                if ("0".equals(this.owner.server.application.getNewChatFriend())) {
                    this.owner.server.application.setNewChatFriend("2");
                } else if ("1".equals(this.owner.server.application.getNewChatFriend())) {
                    this.owner.server.application.setNewChatFriend("3");
                }

                // Posted whether or not the state changed, so subscribers receive a CountLabel
                // built with 0 on every refresh push that has arguments.
                EventBus.getDefault().post(new CountLabel(0));
                if (this.owner.server.application.getMainActivity() != null) {
                    ((MainActivityGroup) this.owner.server.application.getMainActivity()).postRefresh(true);
                }

                if (this.owner.server.application.getCurrentActivity() != null) {
                    ((BaseActivity) this.owner.server.application.getCurrentActivity()).scheduleRefresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
