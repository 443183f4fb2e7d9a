package com.dallano.garmemex.onlinemember;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.userdefind.view.OnRefreshListener;

class MemberRefreshListener implements OnRefreshListener {
    final AllMemberActivity activity;

    MemberRefreshListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        Logger.info("TAG", "onRefresh() ...  .... ");
        // Pull-to-refresh sets loadType 1 and reloads page 1, passing true where load-more and
        // Search pass false.
        activity.loadType = 1;
        activity.loadMembers(1, true);
    }
}
