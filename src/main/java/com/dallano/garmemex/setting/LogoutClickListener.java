/*
 * Confirm-button handler for the logout dialog; it tears down the signed-in session. It tells the
 * socket server the user is leaving, sends the logout request and stops the session manager. It
 * then clears push and chat-related preferences, writes the close and exit flags, turns off
 * auto-login and drops the static banner ads. Finally it finishes every activity stack, exits,
 * marks the app logged out and closes the dialog.
 */
package com.dallano.garmemex.setting;

import android.text.TextUtils;
import android.view.View;

import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.location.SessionManager;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;

class LogoutClickListener implements View.OnClickListener {
    final SettingActivity activity;
    private final ExitDialog dialog;
    LogoutClickListener(SettingActivity settingActivity, ExitDialog exitDialog) {
        this.activity = settingActivity;
        this.dialog = exitDialog;
    }
    @Override
    public void onClick(View view) {
        NamedPrefs.getInstance("userinformation").putBoolean("socketuid", false);
        // The "leave" emit is skipped when there is no uid or no socket; the rest of the logout
        // still runs.
        if (!TextUtils.isEmpty(this.activity.app.getUid()) && this.activity.app.getSocket() != null) {
            this.activity.app.getSocket().emit("leave", new String(this.activity.app.getUid()), new LogoutCallback(this));
        }
        Map params = new HashMap();
        // The logout request is sent with an empty parameter map.
        RequestManager.getInstance().sendRequest(this.activity, false, params, Boolean.valueOf(false), ApiConstants.exitAppCommand, ApiConstants.logoutUrl, this.activity, true);
        SessionManager.getInstance().stop();
        this.activity.logoutFlag = true;
        this.activity.app.setOnline(false);
        this.activity.resetTimerAndNotification();
        NamedPrefs userPrefs = NamedPrefs.getInstance("userinformation");
        userPrefs.putBoolean("pushTemp", false);
        NamedPrefs.getInstance("next_person").putString("siliaoinfo", "");
        Map valuesToSave = new HashMap();
        Map settingsToClear = new HashMap();
        // SettingActivity.onCreate reads "close" back under the name "userinformation". When it is
        // true, onCreate finishes the stacks and returns early.
        settingsToClear.put("close", Boolean.valueOf(true));
        settingsToClear.put("exit", Boolean.valueOf(true));
        settingsToClear.put("autologin", Boolean.valueOf(false));
        settingsToClear.put("login", Boolean.valueOf(false));
        // These static banner views and ads are cleared so that none from this session stays
        // referenced.
        BaseActivity.bannerLayout = null;
        BaseActivity.baiduBannerLayout = null;
        BaseActivity.qqBannerAd = null;
        BaseActivity.baiduBannerAd = null;
        UserPreferences.getInstance().saveValues(valuesToSave, "userinformation", this.activity.getApplicationContext(), settingsToClear);
        BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishAllActivities();
        BaseActivity.finishMainActivities();
        BaseActivity.exitApp(false);
        // The logged-in flag is cleared only after the activities are finished and exitApp has
        // been called.
        this.activity.app.setLoggedIn(false);
        this.dialog.dismiss();
    }
}
