/*
 * Confirms the exit dialog: it records the exit state, cancels notifications, clears the static
 * banner ads, finishes every activity tier and then calls BaseActivity.exitApp(false). The
 * exitFlag that ToggleClickListener flips picks the path. False writes exit=true, calls the logout
 * endpoint when a socket exists and emits "leave" with the uid. True calls activity.exitApp(true)
 * and skips both network steps.
 */
package com.garmemex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;

class LogoutClickListener implements View.OnClickListener {

   final MainActivityGroup activity;

   private final ExitDialog dialog;

   LogoutClickListener(MainActivityGroup activity, ExitDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {

      // Set before either branch, so it happens on every confirmed exit.
      activity.app.setFirstRun(true);
      if (!activity.exitFlag) {
         SharedPreferences.Editor editors = activity.getSharedPreferences("userinformation", 32768).edit();
         editors.putBoolean("exit", true);
         editors.commit();

         if (activity.app != null && activity.app.getSocket() != null) {
            Map<String, String> ha = new HashMap<String, String>();
            Map<String, Boolean> tempFlag = new HashMap<String, Boolean>();
            // Saves an empty value map and an empty flag map through UserPreferences before the
            // logout request goes out.
            UserPreferences.getInstance().saveValues(ha, "userinformation", activity.getApplicationContext(), tempFlag);
            if (!activity.exitFlag) {
               Map<String, String> params = new HashMap<String, String>();
               RequestManager.getInstance().sendRequest(activity.getApplicationContext(), false, params, false,
                                                    ApiConstants.exitAppAction, ApiConstants.logoutUrl, activity, false);
            }
         }
      } else {
         activity.exitApp(activity.exitFlag);
      }
      NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.cancelAll();
      // Clearing these static fields leaves no banner views or ads referenced once the activities
      // below are finished.
      BaseActivity.bannerLayout = null;
      BaseActivity.baiduBannerLayout = null;
      BaseActivity.qqBannerAd = null;
      BaseActivity.baiduBannerAd = null;
      NamedPrefs.getInstance("userinformation").putBoolean("close", true);
      // pushTemp records which exit path was chosen.
      NamedPrefs.getInstance("userinformation").putBoolean("pushTemp", activity.exitFlag);

      dialog.dismiss();
      // Activities finish from the tertiary tier down to the main tier, after the dialog has been
      // dismissed.
      BaseActivity.finishTertiaryActivities();
      BaseActivity.finishSecondaryActivities();
      BaseActivity.finishMainActivities();

      if (!activity.exitFlag) {
         // The leave emit needs both a non-empty uid and a live socket; socketuid is set to false
         // first, and the reply goes to LeaveResultCallback.
         if (!TextUtils.isEmpty(activity.app.getUid()) && activity.app.getSocket() != null) {
            NamedPrefs.getInstance("userinformation").putBoolean("socketuid", false);
            activity.app.getSocket().emit("leave", new String(activity.app.getUid()), new LeaveResultCallback(LogoutClickListener.this));
         }

         BaseActivity.exitApp(false);
      } else {
         BaseActivity.exitApp(false);
      }

   }
}
