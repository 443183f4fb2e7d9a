/*
 * Deletes the comment at the saved row position once the user confirms. It reads the comment's id
 * and numeric parent from the adapter's JSON list and hands both to adapter.reply.
 */
package com.dallano.garmemex.adapter;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * Confirm button click for delete comment dialog
 */
class DeleteConfirmClickListener implements DialogInterface.OnClickListener {

    final CommentDeleteClickListener commentDeleteOwner;
    private final int position;

    DeleteConfirmClickListener(CommentDeleteClickListener owner, int position) {
        this.commentDeleteOwner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String commentId = ((JSONObject) commentDeleteOwner.adapter.comments
                    .get(position)).getString("id");
            // The row is read at click time. A parent that is missing or not a number throws, and
            // the catch then skips the reply call.
            int parentId = ((JSONObject) commentDeleteOwner.adapter.comments
                    .get(position)).getInt("parent");
            commentDeleteOwner.adapter.reply(commentId, parentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
