/*
 * Asks for confirmation before deleting a comment, but only when the adapter's parent view is a
 * ListMyPhotoCommentView; in any other view the click does nothing. The row position is passed to
 * the confirm listener, which reads and deletes that comment. The cancel listener does nothing,
 * and either button closes the dialog.
 */
package com.dallano.garmemex.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.garmemex.R;
import com.dallano.garmemex.myphoto.comment.ListMyPhotoCommentView;

/**
 * Delete comment click listener
 */
class CommentDeleteClickListener implements android.view.View.OnClickListener {

    final CommentAdapter adapter;
    private final int position;

    CommentDeleteClickListener(CommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.parentView instanceof ListMyPhotoCommentView) {
            AlertDialog dialog = new AlertDialog.Builder(adapter.activity)
                    .setTitle("提示")
                    .setMessage("你确定要删除该评论吗？")
                    .setPositiveButton(adapter.activity.getText(R.string.trues),
                            new DeleteConfirmClickListener(this, position))
                    .setNegativeButton(adapter.activity.getText(R.string.falses),
                            new DeleteCancelClickListener(this))
                    .create();
            dialog.show();
        }
    }
}
