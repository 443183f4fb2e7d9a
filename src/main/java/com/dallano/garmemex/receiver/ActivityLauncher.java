/*
 * Starts one of three screens from a shared static context, each in a new task so the call also
 * works from a receiver.
 */
package com.dallano.garmemex.receiver;

import android.content.Context;
import android.content.Intent;

import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.garmemex.NoFaceActivity;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.myzone.ShieldActivity;

public class ActivityLauncher {
	/**
	 * This must be set before any open method runs, because each method uses it directly.
	 */
	public static Context context;
	
	public static void openShieldPage() {
		Intent intent = new Intent(context, ShieldActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
		// is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void openRestrictPage() {
		Intent intent = new Intent(context, RestrickActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void openNoFacePage() {
		BaseActivity baseActivity = (BaseActivity) ((MyApplication)context.getApplicationContext()).getLoginActivity();
		Intent intent = new Intent(context, NoFaceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
