/*
 * Opens CommentSendActivity to reply to one CommentItem when the app reports sincerity "1", and
 * otherwise shows comment dialog 4. The reply data travels as a seven-slot string list under
 * "data", and the activity is started for a result with request code 201.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.onlinemember.CommentSendActivity;

import java.util.ArrayList;

/**
 * Reply click listener for comment items
 */
class ReplyClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;
    private final CommentItem comment;
    private final int position;

    ReplyClickListener(CommentListAdapter adapter, CommentItem comment, int position) {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the exact string "1" passes. A null or any other value goes to
            // showCommentDialog(4) without throwing.
            if ("1".equals(adapter.app.getSincerity())) {
            Intent intent = new Intent(adapter.context, CommentSendActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> dataList = new ArrayList<String>();
            // Slots 0 and 2 both carry getSid, slot 3 is the literal "ChatFriendList", and
            // slot 6 is the position as text: 4 becomes "4".
            dataList.add(0, comment.getSid());
            dataList.add(1, comment.getPhotoId());
            dataList.add(2, comment.getSid());
            dataList.add(3, "ChatFriendList");
            dataList.add(4, comment.getCid());
            // Slot 5 carries the current user's uid, slot 4 the comment's cid, and slot 1 its
            // photo id.
            dataList.add(5, adapter.app.getUid());
            dataList.add(6, new StringBuilder(String.valueOf(position)).toString());
            bundle.putStringArrayList("data", dataList);
            intent.putExtras(bundle);
            adapter.context.startActivityForResult(intent, 201);
            } else {
                adapter.context.showCommentDialog(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
