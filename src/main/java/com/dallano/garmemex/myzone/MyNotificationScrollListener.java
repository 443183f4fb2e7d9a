/*
 * Pages the notification list: when the scroll state changes with listState 1 and the footer as
 * the last visible row, it requests ApiConstants.newZoneUrl through loadPage and sets the footer
 * state to 1.
 */
package com.dallano.garmemex.myzone;

import android.widget.AbsListView;

import com.dallano.garmemex.util.ApiConstants;

class MyNotificationScrollListener implements AbsListView.OnScrollListener {

	final MyNotificationActivity activity;
	MyNotificationScrollListener(MyNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Returns early unless isRequesting is true and listState is not 3.
		if (!activity.isRequesting || activity.listState == 3) {
			return;
		}

		boolean isLastRow = false;

		try {
			if (view.getPositionForView(activity.footerView) == view
					.getLastVisiblePosition()) {
				isLastRow = true;

			}
		} catch (Exception e) {

		}

		if (activity.listState == 1 && isLastRow) {
			activity.loadPage(ApiConstants.newZoneUrl);
			activity.footerView.setState(1);
		}

	}

}
