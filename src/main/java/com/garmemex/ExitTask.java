/*
 * Saves exit state to the "userinformation" preferences, then shuts the app down through
 * ExitManager and passes the forceExit flag through unchanged.
 */
package com.garmemex;

import android.content.SharedPreferences;

import com.dallano.garmemex.util.ExitManager;

class ExitTask implements Runnable {

    final MainActivityGroup mainGroup;

    private final boolean forceExit;

    ExitTask(MainActivityGroup mainGroup, boolean forceExit) {
        this.mainGroup = mainGroup;
        this.forceExit = forceExit;
    }

    @Override
    public void run() {
        // Notifications are cleared only when the application has a notification manager.
        if(mainGroup.app.getNotificationManager() != null ){
            mainGroup.clearNotifications();
        }
        mainGroup.app.setNetworkType(0);

        SharedPreferences preferences = mainGroup.getSharedPreferences(
                "userinformation", 32768);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("exit", true);

        // autologin records whether a user was logged in at exit.
        if (mainGroup.app.isLoggedIn()) {
            editor.putBoolean("autologin", true);
        } else {
            editor.putBoolean("autologin", false);
        }

        // commit writes synchronously, so both flags are stored before exitApp runs.
        editor.commit();
        ExitManager.getInstance().exitApp(
                mainGroup.getApplicationContext(), forceExit);
    }
}
