/*
 * Toggles the list's empty view whenever the observed adapter reports a change, based on the
 * adapter and comment list contents.
 */
package com.dallano.garmemex.comment;

import android.database.DataSetObserver;
import android.view.View;

class EmptyStateObserver extends DataSetObserver {
    final ListPhotoCommentView view;

    EmptyStateObserver(ListPhotoCommentView commentview) {
        view = commentview;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Both must be empty; either holding items hides the view.
        if (view.adapter.isEmpty() && view.comments.size() == 0) {
            view.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        view.emptyView.setVisibility(View.GONE);
    }
}
