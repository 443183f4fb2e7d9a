package com.dallano.garmemex.comment;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final ListPhotoCommentView view;

    LoadMoreScrollListener(ListPhotoCommentView commentView) {
        view = commentView;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Runs on scroll-state changes only. It loads the next page when the footer is the last
     * visible row, canLoadMore is set and loadState is 1. A failed position lookup counts as not
     * visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        boolean visible = false;
        try {
            visible = (absListView.getPositionForView(view.footer) == absListView
                    .getLastVisiblePosition());
        } catch (Exception e) {
        }
        if (view.canLoadMore && visible
                && view.loadState == 1) {
            view.loadPage(view.loadedPage + 1, false);
            view.footer.setState(1);
        }
    }
}
