/*
 * On click, marks the app offline, closes the tertiary, secondary and main activity groups and
 * then all activities through BaseActivity, shows the upgrade dialog, and finishes this activity.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

import com.garmemex.BaseActivity;

class ShieldClickListener implements View.OnClickListener {

	final ShieldActivity activity;
	ShieldClickListener(ShieldActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.app.setOnline(false);
		BaseActivity.finishTertiaryActivities();
		BaseActivity.finishSecondaryActivities();
		BaseActivity.finishMainActivities();
		BaseActivity.finishAllActivities();
		activity.showUpgradeDialog();
		activity.finish();
	}
}
