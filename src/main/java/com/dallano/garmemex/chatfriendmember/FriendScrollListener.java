/*
 * Forwards scroll callbacks to the list view's listView and, when scrolling state changes while
 * the footer is the last visible row, calls loadMore for paged loading.
 */
package com.dallano.garmemex.chatfriendmember;

import android.widget.AbsListView;

class FriendScrollListener implements AbsListView.OnScrollListener {
    final ListFriendView view;

    FriendScrollListener(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.view.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.view.listView.onScrollStateChanged(view, scrollState);
        boolean atFooter = false;
        // Any exception from the footer lookup leaves atFooter false, so no page load starts.
        try {
            if (view.getPositionForView(this.view.footer) == view.getLastVisiblePosition()) {
                atFooter = true;
            }
        } catch (Exception e) {
        }
        // Loads only when canLoad is set and pageMode is 1; any other page mode never loads on
        // scroll.
        if (atFooter && this.view.canLoad && this.view.pageMode == 1) {
            this.view.loadMore();
        }
    }
}
