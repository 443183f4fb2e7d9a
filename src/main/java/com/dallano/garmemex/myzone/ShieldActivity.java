/*
 * Warning screen that logs the user out as soon as it is created. It sets "exit" true and
 * "autologin" and "login" false in the "userinformation" preferences, clears the app's logged-in
 * flag and hands the back button to ShieldClickListener. The hardware Back key finishes this
 * activity, resets the network type to 0 and runs every activity-group finish helper, then
 * consumes the key.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.garmemex.BaseActivity;
import com.garmemex.R;

public class ShieldActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shield_main);
		TextView titleView = (TextView) findViewById(R.id.tab_title);
		titleView.setText(getResources().getString(R.string.jinggao));
		SharedPreferences sp = getSharedPreferences("userinformation",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("exit", true);
		editor.putBoolean("autologin", false);
		editor.putBoolean("login", false);
		editor.commit();
		app.setLoggedIn(false);
		Button backButton = (Button) findViewById(R.id.return_button_restrick);
		backButton.setOnClickListener(new ShieldClickListener(this));
	}

	/**
	 * Returning true keeps Back from reaching the base handler; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			showUpgradeDialog();
			finishAllActivities();
			finish();
			app.setNetworkType(0);
			finishTertiaryActivities();
			finishSecondaryActivities();
			finishMainActivities();
			finishAllActivities();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showUpgradeDialog() {
	}

}
