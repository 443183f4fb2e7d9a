/*
 * Passes every scroll event on to memberView's pull-to-refresh list, then asks for the next page
 * when scrolling settles on the last row.
 */
package com.dallano.garmemex.myzone;

import android.widget.AbsListView;

class AuthenticationMemberScrollListener implements AbsListView.OnScrollListener {

	final AuthenticationMemberView memberView;
	AuthenticationMemberScrollListener(AuthenticationMemberView memberView) {
		this.memberView = memberView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		memberView.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		memberView.listView.onScrollStateChanged(view, scrollState);

		// Goes on only when the last row is visible and footerState is 1; the loading flag then
		// decides whether the footer is set to 1 and page + 1 is requested.
		if (memberView.listView.getLastVisiblePosition() == memberView.listView.getCount() - 1
				&& memberView.footerState == 1) {
			if (memberView.loading) {
                memberView.footer.setState(1);
				memberView.loadPage(memberView.page + 1);
			}
		}
	}
}
