/*
 * Hides the keyboard when any chat list item is tapped; position and id are ignored, so every row
 * acts the same.
 */
package com.dallano.garmemex.chat;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ChatActivity activity;

    ListItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.hideKeyboard();
    }
}
