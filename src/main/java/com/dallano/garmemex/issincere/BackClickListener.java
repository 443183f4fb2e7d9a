package com.dallano.garmemex.issincere;

import android.view.View;

/**
 * Back only finishes the page and sets no result for the caller.
 */
class BackClickListener implements View.OnClickListener {
	final AuthormemberQuality test;

	BackClickListener(AuthormemberQuality activity) {
		test = activity;
	}

	@Override
	public void onClick(View view) {
		test.finish();
	}
}
