/*
 * Loads the next page of loveDianView when scrolling settles with the footer as the last visible
 * row, footerState at 1 and no load running.
 */
package com.dallano.garmemex.myzone;

import android.widget.AbsListView;

class ListLoveDianScrollListener implements AbsListView.OnScrollListener {

	final ListLoveDianView loveDianView;
	ListLoveDianScrollListener(ListLoveDianView loveDianView) {
		this.loveDianView = loveDianView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean isLastRow = false;
		// Any exception from the position lookup is swallowed, which leaves isLastRow false and
		// skips loading.
		try {
			if (view.getPositionForView(loveDianView.footer) == view
					.getLastVisiblePosition()) {
				isLastRow = true;
			}
		} catch (Exception e) {

		}
		if (isLastRow && loveDianView.footerState == 1 && !loveDianView.loading) {
            loveDianView.footer.setState(1);
			loveDianView.refresh(loveDianView.loadedPage + 1);
		}

	}

}
