/*
 * Opens CommentSendActivity to write a reply to the comment at a fixed row position, or shows the
 * network error dialog when offline. The reply target is packed into a seven-slot string list
 * under the key "data". It mixes the comment's JSON fields with static state:
 * MyPhotoCommentActivity.userId and photoId, and ApiConstants.nullMarker, which this click
 * overwrites for every later reader.
 */
package com.dallano.garmemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmemex.BaseActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply button click listener for comment items
 */
class CommentReplyClickListener implements android.view.View.OnClickListener {

    final CommentAdapter adapter;
    private final int position;

    CommentReplyClickListener(CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (RegionHelper.isNetworkConnected(adapter.activity)) {
            try {
                // getInt throws when the comment has no isblack field. A missing field therefore
                // stops the reply before any intent is built, and the catch below only prints the
                // exception.
                Logger.error("TAG",
                "isblack = " + ((JSONObject) adapter.comments.get(position)).getInt("isblack"));
                Intent intent = new Intent();
                intent.setClass(adapter.activity, CommentSendActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> dataList = new ArrayList<String>();
                // isOwnerView picks MyPhotoCommentActivity, otherwise PhotoCommentActivity. The
                // choice is stored in the static field, where it outlives this click, and is also
                // sent in slot 3.
                if (adapter.isOwnerView) {
                    ApiConstants.nullMarker = "MyPhotoCommentActivity";
                } else {
                    ApiConstants.nullMarker = "PhotoCommentActivity";
                }
                dataList.add(0, MyPhotoCommentActivity.userId);
                dataList.add(1, MyPhotoCommentActivity.photoId);
                dataList.add(2, ((JSONObject) adapter.comments.get(position)).getString("uid"));
                dataList.add(3, ApiConstants.nullMarker);
                dataList.add(4, ((JSONObject) adapter.comments.get(position)).getString("id"));
                dataList.add(5, adapter.application.getUid());
                dataList.add(6, ((JSONObject) adapter.comments.get(position)).getString("parent"));
                bundle.putStringArrayList("data", dataList);
                intent.putExtras(bundle);
                adapter.activity.startActivityForResult(intent, 201);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BaseActivity.showNetworkErrorDialog((Context) adapter.activity);
        }
    }
}
