/*
 * Confirm-button handler for the delete dialog; it closes the dialog held by the parent's adapter
 * and asks the adapter to delete the bound comment by its cid and parent.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.dallano.garmemex.model.CommentItem;

    class DeleteConfirmListener implements OnClickListener {
    	final DeleteCommentListener parent;
    	private final CommentItem item;
    	DeleteConfirmListener(DeleteCommentListener parent, CommentItem item) {
    		this.parent = parent;
    		this.item = item;
    	}

    	@Override
    	public void onClick(View v) {
    		// Dismisses before deleting, so the dialog closes even if deleteReply throws.
    		parent.adapter.dialog.dismiss();
    		parent.adapter.deleteReply(item.getCid(), item.getParent(), 0);
    	}
    }
