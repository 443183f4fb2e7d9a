/*
 * Opens a photo page for the commenter at a fixed row of the adapter's JSON list. It picks the
 * target by comparing the current user's uid with the comment's uid. Any JSON, cast or index
 * failure is caught and printed, and the click then opens nothing.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;

import org.json.JSONObject;

/**
 * Opens the commenter's photo page, or the own photo manager when the
 * commenter is the current user.
 */
class PhotoItemAltClickListener implements android.view.View.OnClickListener {

    final CommentAdapter adapter;
    private final int position;

    PhotoItemAltClickListener(CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // This check comes first because calling equals on a null uid would throw. With no
            // current uid, every commenter is treated as another user.
            if (adapter.application.getUid() == null) {
                Intent intent = new Intent(adapter.activity, OtherPersonPhotoNew.class);
                intent.putExtra("uid", ((JSONObject) adapter.comments.get(position))
                        .getString("uid"));
                intent.putExtra("photoid", ((JSONObject) adapter.comments.get(position))
                        .getString("faceid"));
                adapter.activity.startActivity(intent);
            } else if (adapter.application.getUid().equals(((JSONObject) adapter.comments.get(position))
                    .getString("uid"))) {
                Intent intent = new Intent(adapter.activity, MyPhotoManager.class);
                // An empty faceid falls back to "1". A comment with faceid "" opens the manager at
                // "1", and one with "37" opens it at "37".
                intent.putExtra("position",
                        TextUtils.isEmpty(((JSONObject) adapter.comments.get(position)).getString("faceid"))
                        ? "1"
                        : ((JSONObject) adapter.comments.get(position)).getString("faceid"));
                adapter.activity.startActivity(intent);
            } else {
                // Gets the same extras as the null-uid branch: the commenter's uid, and faceid
                // under the key photoid.
                Intent intent = new Intent(adapter.activity, OtherPersonPhotoNew.class);
                intent.putExtra("uid", ((JSONObject) adapter.comments.get(position))
                        .getString("uid"));
                intent.putExtra("photoid", ((JSONObject) adapter.comments.get(position))
                        .getString("faceid"));
                adapter.activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
