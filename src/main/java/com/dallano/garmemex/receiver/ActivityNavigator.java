/*
 * Opens one of three screens from the static context field, each with FLAG_ACTIVITY_NEW_TASK so
 * the call works from any context, not only from an activity.
 */
package com.dallano.garmemex.receiver;

import android.content.Context;
import android.content.Intent;

import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.garmemex.NoFaceActivity;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.myzone.ShieldActivity;

public  class ActivityNavigator {
    /**
     * Every method here reads this without a check, so it must be assigned before the first call
     * or a NullPointerException follows.
     */
    public static Context context;
    public static void startShieldActivity(){
        Intent intent = new Intent(context, ShieldActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void startRestrictActivity(){
        Intent intent = new Intent(context, RestrickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void startNoFaceActivity(){
        BaseActivity baseActivity = (BaseActivity)((MyApplication) context.getApplicationContext()).getLoginActivity();
        Intent intent = new Intent(context, NoFaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
