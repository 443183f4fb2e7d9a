package com.dallano.garmemex.onlinemember;

import android.view.View;
import android.widget.PopupWindow;

class FilterDismissListener implements PopupWindow.OnDismissListener {
    final AllMemberActivity activity;

    FilterDismissListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Every time the filter popup closes, by any means, the search button is shown again.
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
