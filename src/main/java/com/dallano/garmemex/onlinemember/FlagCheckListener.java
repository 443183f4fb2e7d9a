/*
 * Copies the checkbox state into filterFlag and sets the pending sort to "1" when checked or "0"
 * when not; SearchClickListener later makes the pending sort active.
 */
package com.dallano.garmemex.onlinemember;

import android.widget.CompoundButton;

class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AllMemberActivity activity;

    FlagCheckListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.filterFlag = isChecked;
        if (isChecked) {
            activity.tempSort = "1";
        } else {
            activity.tempSort = "0";
        }
    }
}
