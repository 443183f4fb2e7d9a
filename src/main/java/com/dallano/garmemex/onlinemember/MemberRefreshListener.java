package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView.OnRefreshListener;

class MemberRefreshListener implements OnRefreshListener {
    final AllMemberActivity activity;

    MemberRefreshListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        Logger.info("TAG", "onRefresh() ...  .... ");
        // Pull-to-refresh sets pageCount 1 and reloads page 1, passing true where load-more and
        // Search pass false.
        activity.pageCount = 1;
        activity.loadMembers(1, true);
    }
}
