package com.dallano.garmemex.chatfriendmember;

import android.database.DataSetObserver;
import android.view.View;

class EmptyStateObserver extends DataSetObserver {
    final ListFriendView view;

    EmptyStateObserver(ListFriendView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // The empty view shows only when both the adapter and friends are empty; otherwise it
        // is hidden.
        if (view.friendAdapter.isEmpty() && view.friends.size() == 0) {
            view.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            view.emptyLayout.setVisibility(View.GONE);
        }
    }
}
