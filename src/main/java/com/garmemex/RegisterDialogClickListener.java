/*
 * Dialog button handler for RegisterActivity. Depending on the flag given at construction, it
 * either shuts the app down or passes the entered mobile number, password and safe code on to
 * RegisteSecondActivity.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.content.Intent;

class RegisterDialogClickListener implements DialogInterface.OnClickListener {

    final RegisterActivity activity;

    private final boolean exitApp;

    RegisterDialogClickListener(RegisterActivity registerActivity, boolean b) {
        activity = registerActivity;
        exitApp = b;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The exit path finishes this activity, then the tertiary, secondary and main activity
        // groups, before exitApp(true).
        if (exitApp) {
            activity.finish();
            BaseActivity.finishTertiaryActivities();
            BaseActivity.finishSecondaryActivities();
            BaseActivity.finishMainActivities();
            BaseActivity.exitApp(true);
        } else {
            Intent intent = new Intent(activity, RegisteSecondActivity.class);
            // The field text is read when the button is clicked, so edits made while the dialog
            // was open are included.
            intent.putExtra("mobile", activity.userNameInput.getText().toString());
            intent.putExtra("password", activity.passwordInput.getText().toString());
            intent.putExtra("safecode", activity.safeCode);
            activity.startActivity(intent);
        }
    }

}
