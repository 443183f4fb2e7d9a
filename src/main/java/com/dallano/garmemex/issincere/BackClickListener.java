/*
 * Closes the given AuthormemberQuality screen when the view this listener is attached to is
 * clicked.
 */
package com.dallano.garmemex.issincere;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final AuthormemberQuality activity;

	BackClickListener(AuthormemberQuality activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
