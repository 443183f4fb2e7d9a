/*
 * Shows or hides the owner's empty-state layout whenever the observed adapter reports a data
 * change.
 */
package com.dallano.garmemex.myphoto.comment;

import android.database.DataSetObserver;
import android.view.View;

class EmptyViewObserver extends DataSetObserver {

    final ListMyPhotoCommentView owner;

    EmptyViewObserver(ListMyPhotoCommentView listmyphotocommentview) {
        super();
        owner = listmyphotocommentview;
    }

    public void onChanged() {
        super.onChanged();
        // The layout shows only when both the adapter and the comments list are empty; an item in
        // either one hides it.
        if (owner.adapter.isEmpty() && owner.comments.size() == 0) {
            owner.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            owner.emptyLayout.setVisibility(View.GONE);
        }
    }
}
