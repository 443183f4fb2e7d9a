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
        activity.memberList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.memberList.onScrollStateChanged(view, scrollState);
        // Loads the next page only when the last row is visible, loadMoreState is 1 and no refresh
        // is pending. loadType 2 marks a load-more, as opposed to 1 for pull-to-refresh.
        if (activity.memberList.getLastVisiblePosition() == (activity.memberList.getCount() - 1)
                && activity.loadMoreState == 1
                && !activity.refreshPending) {
            activity.memberAdapter.setFooterState(1);
            activity.loadMembers(activity.currentPage + 1, false);
            activity.loadType = 2;
        }
    }
}
