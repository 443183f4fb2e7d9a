package com.dallano.garmemex.adapter;

import android.view.View;

import com.dallano.garmemex.util.NetworkUtils;

/**
 * Opens the own chat when the uid is the current user's, otherwise the chat
 * with that user; does nothing without network.
 */
class ChatLinkClickListener implements View.OnClickListener {

    final MemberListAdapter adapter;
    private final String uid;
    private final String parent;

    ChatLinkClickListener(MemberListAdapter adapter, String uid, String parent) {
        this.adapter = adapter;
        this.uid = uid;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Without network the click is dropped with no dialog. uid must be non-null, since equals
        // is called on it.
        if (NetworkUtils.isNetworkAvailable(adapter.context)) {
            if (uid.equals(adapter.application.getUid())) {
                adapter.openSelfChat(parent);
            } else {
                adapter.openChat(parent, uid);
            }
        }
    }
}
