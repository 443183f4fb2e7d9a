package com.dallano.garmemex.onlinemember;

import android.view.View;

/**
 * Any click shows the loading state and calls loadMembers on the activity with 1 and true.
 */
class AllMemberClickListener implements View.OnClickListener {

    final AllMemberActivity activity;

    AllMemberClickListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showLoading();
        this.activity.loadMembers(1, true);
    }

}
