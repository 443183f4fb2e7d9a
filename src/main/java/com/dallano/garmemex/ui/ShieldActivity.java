/*
 * Warning screen that logs the user out as soon as it opens: it sets exit to true and clears
 * autologin and login in the "userinformation" preferences, then marks the app as logged out.
 * Leaving by the return button or the back key resets the app status to 0, finishes the activity
 * groups kept by BaseActivity and then finishes this screen.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;

public class ShieldActivity extends BaseActivity{
	
	public void openAuthorPage(){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shield_main);
		((TextView)findViewById(R.id.tab_title)).setText(getResources().getString(R.string.jinggao));
		SharedPreferences preference = getSharedPreferences("userinformation", Context.MODE_APPEND);
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean("exit", true);
		edit.putBoolean("autologin", false);
		edit.putBoolean("login", false);
		// commit writes the flags synchronously, so they are saved before the screen is shown.
		edit.commit();
		app.setLoggedIn(false);
		Button returButton = (Button)this.findViewById(R.id.return_button_restrick);
		returButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setStatus(0);
				finishOtherActivities();
				finishSubActivities();
				finishMainActivities();
				finishAllActivities();
				openAuthorPage();
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			openAuthorPage();
			finishAllActivities();
			finish();
			app.setStatus(0);
			finishOtherActivities();
			finishSubActivities();
			finishMainActivities();
			finishAllActivities();
			// Returning true consumes the back key, so the default back handling does not run
			// after this cleanup.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
