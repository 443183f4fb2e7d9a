/*
 * Reloads the member list from page 1 through memberView.loadPage whenever the attached view is
 * clicked.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class AuthenticationMemberClickListener implements View.OnClickListener {

	final AuthenticationMemberView memberView;
	AuthenticationMemberClickListener(AuthenticationMemberView memberView) {
		this.memberView = memberView;
	}

	@Override
	public void onClick(View v) {
		memberView.loadPage(1);
	}

}
