/*
 * Long-press handler for user rows that returns false, leaving the press unconsumed.
 */
package com.dallano.garmemex.adapter;

import android.view.View;

class UserLongClickListener implements View.OnLongClickListener {
    final UserListAdapter adapter;

    UserLongClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onLongClick(View view) {
        return false;
    }
}
