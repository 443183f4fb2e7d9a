/*
 * Routes a tap on a comment row's photo to a photo page: the own photo manager when the row's uid
 * matches the current user, otherwise the commenter's page. All values come from the JSON object
 * at the stored position. Any exception is printed and nothing is started.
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
class PhotoItemClickListener implements android.view.View.OnClickListener {

    final CommentAdapter adapter;
    private final int position;

    PhotoItemClickListener(CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // A null current uid cannot call equals without throwing. In that case the commenter's
            // page always opens.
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
                // The manager's position extra is the commenter's faceid. When faceid is empty it
                // becomes "1", so "" yields "1" and "12" stays "12".
                intent.putExtra("position",
                        TextUtils.isEmpty(((JSONObject) adapter.comments.get(position)).getString("faceid"))
                        ? "1"
                        : ((JSONObject) adapter.comments.get(position)).getString("faceid"));
                adapter.activity.startActivity(intent);
            } else {
                // Reached when both uids are non-null and differ. It passes uid and faceid as
                // photoid to OtherPersonPhotoNew.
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
