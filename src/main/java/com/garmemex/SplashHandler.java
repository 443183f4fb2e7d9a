/*
 * Handler that turns SplashActivity's message codes into navigation. It opens or schedules the
 * main group, saves a restricted account's credentials with auto login before moving to
 * RestrickActivity, or shows an update error text. Codes it does not list are ignored.
 */
package com.garmemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dallano.garmemex.myzone.RestrickActivity;

class SplashHandler extends Handler {

    SplashHandler(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    final SplashActivity activity;

	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 333333:
            	activity.scheduleOpenMainGroup();
                break;
		// 账号被限制
  		case 555555:
  			// Acts only when the activity's resultCode is -6; any other value drops the message.
  			if (-6 == activity.resultCode) {
  				SharedPreferences userinfo = activity.getSharedPreferences("userinformation",
  		                Context.MODE_APPEND);
  				SharedPreferences.Editor editor = userinfo.edit();
  				editor.putString("username", activity.username);
  				editor.putString("password", activity.password);
  				editor.putBoolean("autologin", true);
  				// commit writes the preferences synchronously, so they are stored before the
  				// activity switch below.
  				editor.commit();
  				Intent intent = new Intent(activity.getApplicationContext(), RestrickActivity.class);
  				activity.startActivity(intent);
  				activity.finish();
			}
  			break;
        case 123456789:
            activity.openMainGroup();
            break;
        // 999 服务器维护
        case 1234567:
            try {
                // msg.obj is expected to be a String. A different type throws ClassCastException,
                // which is caught so the message is only logged.
                String message = (String) msg.obj;
                activity.showUpdateError(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }
}
