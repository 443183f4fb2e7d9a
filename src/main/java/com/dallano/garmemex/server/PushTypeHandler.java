/*
 * Dispatches server push commands by the integer "type" field of a JSON payload. Some types are
 * handed to the current activity through postMessage. Others rewrite fields in the
 * "userinformation" preferences and mirror them on the application object. Type 2 forces a logout:
 * it clears and saves the login flag, exits or notifies the activity, then cancels the PushServer
 * timers. Types not matched by the chain change nothing beyond the "connecting" write.
 */
package com.dallano.garmemex.server;

import com.garmemex.BaseActivity;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PushTypeHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    PushTypeHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        // A null first argument skips everything, including the "connecting" write that the other
        // listeners make first.
        if (args[0] != null) {
            try {
                PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
                // Fetched once before dispatch. It may be null, and every branch that uses it
                // checks for null first.
                BaseActivity activity = (BaseActivity) this.owner.server.application.getCurrentActivity();
                JSONObject json = new JSONObject(args[0].toString());
                // getInt also accepts a numeric string. A missing or non-numeric "type" throws,
                // and the catch below prints it.
                int type = json.getInt("type");
                HashMap values;
                Object extras;
                if (1 == type) {
                    if (activity != null) {
                        activity.postMessage("1");
                    }
                } else if (2 == type) {
                    this.owner.server.logout();
                    if (this.owner.server.application.getNotificationManager() != null && activity != null) {
                        activity.resetTimerAndNotification();
                    }

                    // values stays empty; only extras carries login=false into saveValues for the
                    // "userinformation" store.
                    values = new HashMap();
                    extras = new HashMap();
                    ((Map) extras).put("login", false);
                    this.owner.server.application.setLoggedIn(false);
                    UserPreferences.getInstance().saveValues(values, "userinformation", this.owner.server.getApplicationContext(), (Map) extras);
                    if (activity != null) {
                        // Foreground: finish the tertiary, secondary and main activities in that
                        // order, then exit. Background: only post "2" to the activity.
                        if (activity.isAppOnForeground(this.owner.server.getApplicationContext())) {
                            BaseActivity.finishTertiaryActivities();
                            BaseActivity.finishSecondaryActivities();
                            BaseActivity.finishMainActivities();
                            BaseActivity.exitApp(true);
                        } else {
                            activity.postMessage("2");
                        }
                    }

                    // Runs whether or not an activity was available.
                    PushServer.cancelTimers();
                } else if (40 == type) {
                    // Types 40 and 41 differ only in the stored sex, "0" or "1". Both set
                    // issincere to "1" and turn on autoplay and avatar display in SettingsFlags.
                    values = new HashMap();
                    values.put("sex", "0");
                    values.put("issincere", "1");
                    extras = new HashMap();
                    UserPreferences.getInstance().saveValues(values, "userinformation", this.owner.server.getApplicationContext(), (Map) extras);
                    this.owner.server.application.setSex("0");
                    this.owner.server.application.setSincerity("1");
                    SettingsFlags.getInstance().setAutoPlay(true);
                    SettingsFlags.getInstance().setShowAvatar(true);
                } else if (41 == type) {
                    values = new HashMap();
                    values.put("sex", "1");
                    values.put("issincere", "1");
                    extras = new HashMap();
                    UserPreferences.getInstance().saveValues(values, "userinformation", this.owner.server.getApplicationContext(), (Map) extras);
                    this.owner.server.application.setSex("1");
                    this.owner.server.application.setSincerity("1");
                    SettingsFlags.getInstance().setAutoPlay(true);
                    SettingsFlags.getInstance().setShowAvatar(true);
                } else if (42 == type) {
                    // Type 42 only clears sincerity; sex and SettingsFlags are left as they were.
                    values = new HashMap();
                    values.put("issincere", "0");
                    extras = new HashMap();
                    UserPreferences.getInstance().saveValues(values, "userinformation", this.owner.server.getApplicationContext(), (Map) extras);
                    this.owner.server.application.setSincerity("0");
                } else if (3 == type) {
                    values = new HashMap();
                    // Type 3 clears face_flag both in storage and on the application before
                    // posting "3".
                    values.put("face_flag", "0");
                    extras = new HashMap();
                    UserPreferences.getInstance().saveValues(values, "userinformation", this.owner.server.getApplicationContext(), (Map) extras);
                    this.owner.server.application.setFaceFlag("0");
                    if (activity != null) {
                        activity.postMessage("3");
                    }

                    Logger.info("TAG", PushServer.class.getName() + "  ：  形象照被屏蔽。。。。");
                } else if (999 == type && activity != null) {
                    activity.postMessage("999");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
