package com.dallano.garmemex.adapter;

import android.view.View;

import com.dallano.garmemex.util.RegionHelper;

/**
 * Opens the own photo manager when the uid is the current user's, otherwise the photo page
 * of that user; does nothing without network.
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
        if (RegionHelper.isNetworkConnected(adapter.activity)) {
            if (uid.equals(adapter.app.getUid())) {
                adapter.openPhotoManager(parent);
            } else {
                adapter.openOtherPhoto(parent, uid);
            }
        }
    }
}
