/*
 * Also finishes UserAgreeMent on click, the same action as the back listener.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class UserAgreeMentCloseListener implements View.OnClickListener {

	final UserAgreeMent agreement;
	UserAgreeMentCloseListener(UserAgreeMent agreement) {
		this.agreement = agreement;
	}

	@Override
	public void onClick(View v) {
		agreement.finish();
	}
}
