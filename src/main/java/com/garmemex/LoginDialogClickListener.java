/*
 * Login-screen dialog listener whose click behaviour is fixed by the action string given at
 * construction.
 */
package com.garmemex;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallano.garmemex.myzone.ShieldActivity;

class LoginDialogClickListener implements DialogInterface.OnClickListener {
    
    final LoginActivity activity;
    private final String mAction;

    LoginDialogClickListener(LoginActivity activity,String action){
        this.activity=activity;
        mAction = action;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Action "1" exits the app, "2" calls enterMainGroup, and "3" opens ShieldActivity and
        // closes login. Any other action does nothing beyond the dialog's own dismissal.
        if ("1".equals(mAction)){
            // This uses the same shutdown order as the other exit listeners: this activity, then
            // the tertiary, secondary and main groups, then exitApp(true).
            activity.finish();
            BaseActivity.finishTertiaryActivities();
            BaseActivity.finishSecondaryActivities();
            BaseActivity.finishMainActivities();
            BaseActivity.exitApp(true);
            
        }else if ("2".equals(mAction)){
        	   activity.enterMainGroup();
        }else if ("3".equals(mAction)){
        	Intent intent=new Intent(activity.getApplicationContext(),ShieldActivity.class);
            activity.startActivity(intent);
            // Finishing after startActivity removes the login screen from the back stack once
            // ShieldActivity opens.
            activity.finish();
       }
    }
}
