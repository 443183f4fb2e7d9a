package com.dallano.garmemex.onlinemember;

import android.widget.AbsListView;

class MemberScrollListener implements AbsListView.OnScrollListener {
    final AllMemberActivity activity;

    MemberScrollListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwards the event so the list's own scroll handling still runs.
        activity.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.listView.onScrollStateChanged(view, scrollState);
        // Loads the next page only when the last row is visible, footerState is 1 and no load
        // is running. pageCount 2 marks a load-more, as opposed to 1 for pull-to-refresh.
        if (activity.listView.getLastVisiblePosition() == (activity.listView.getCount() - 1)
                && activity.footerState == 1
                && !activity.loading) {
            activity.footer.setState(1);
            activity.loadMembers(activity.lastPage + 1, false);
            activity.pageCount = 2;
        }
    }
}
