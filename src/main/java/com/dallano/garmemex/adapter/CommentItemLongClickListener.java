package com.dallano.garmemex.adapter;

import android.view.View;

/**
 * Long click listener for comment items that does not consume the event
 */
class CommentItemLongClickListener implements android.view.View.OnLongClickListener {

    final CommentAdapter adapter;

    CommentItemLongClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the view's own handling still runs.
        return false;
    }
}
