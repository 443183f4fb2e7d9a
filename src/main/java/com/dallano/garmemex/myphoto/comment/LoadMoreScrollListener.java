/*
 * Pages the owner's comment list. When the scroll state changes while the footer is the last
 * visible row, it requests the next page and updates the footer's state.
 */
package com.dallano.garmemex.myphoto.comment;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    final ListMyPhotoCommentView owner;

    LoadMoreScrollListener(ListMyPhotoCommentView listmyphotocommentview) {
        super();
        owner = listmyphotocommentview;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean canLoad = false;

        // load the next page once the footer is the last visible row
        try {
            int position = view.getPositionForView(owner.footer);
            if (position == view.getLastVisiblePosition()) {
                canLoad = true;
            }
        } catch (Exception e) {
            canLoad = false;
        }

        // The owner's canLoad flag must also be set and pageMode must equal 1. onScroll is empty,
        // so only scroll-state changes can trigger a load.
        if (owner.canLoad && canLoad && owner.pageMode == 1) {
            owner.loadPage(owner.currentPage + 1, false);
            owner.footer.setState(1);
        }
    }
}
