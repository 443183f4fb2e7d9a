/*
 * Leaves registration for the login screen. It closes the registration screens, saves the entered
 * mobile number and password to "userinformation" with exit set to false, starts LoginActivity
 * with type "1" and finishes this activity.
 */
package com.garmemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 用于去登录
 */
class RegisterLoginClickListener implements View.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    RegisterLoginClickListener(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void onClick(View v) {
        RegisterActivity.clearOnResume = true;
        RegisteSecondActivity.finishSecondaryActivities();

        SharedPreferences preferences = registeSecondActivity.getSharedPreferences(
                "userinformation", 32768);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", registeSecondActivity.mobile);
        editor.putString("password", registeSecondActivity.password);
        editor.putBoolean("exit", false);
        // commit writes synchronously, so the saved mobile number and password are stored before
        // LoginActivity starts.
        editor.commit();

        Intent intent = new Intent(registeSecondActivity, LoginActivity.class);
        intent.putExtra("type", "1");
        registeSecondActivity.startActivity(intent);
        BaseActivity.finishTertiaryActivities();
        registeSecondActivity.finish();
    }
}
