/*
 * Closes the login activity and the tertiary, secondary and main activity groups in that order,
 * then ends the app through LoginActivity.exitApp(true).
 */
package com.garmemex;

import android.content.DialogInterface;

class LoginExitClickListener  implements DialogInterface.OnClickListener {
    
    final LoginActivity activity;

    LoginExitClickListener(LoginActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
        BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishMainActivities();
        LoginActivity.exitApp(true);
    }
}
