/*
 * Answers a pull-to-refresh on the member list by reloading it from page 1 through
 * memberView.loadPage.
 */
package com.dallano.garmemex.myzone;

import com.dallano.garmemex.userdefind.view.PullToRefreshListView.OnRefreshListener;

class AuthenticationMemberRefreshListener implements OnRefreshListener {

	final AuthenticationMemberView memberView;
	AuthenticationMemberRefreshListener(AuthenticationMemberView memberView) {
		this.memberView = memberView;
	}

	@Override
	public void onRefresh() {
		memberView.loadPage(1);

	}

}
