package com.dallano.garmemex.onlinemember;

import android.view.View;

/**
 * Any click calls access$4200 on the activity with 1 and true.
 */
class AllMemberClickListener implements View.OnClickListener {

    final AllMemberActivity activity;

    AllMemberClickListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AllMemberActivity.access$4200(this.activity, 1, true);
    }

}
