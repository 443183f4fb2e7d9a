/*
 * Cancel-button handler for the delete dialog; it only dismisses the dialog the parent's adapter
 * holds and deletes nothing.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

    class DialogCancelListener implements OnClickListener {
    	final DeleteCommentListener parent;
    	DialogCancelListener(DeleteCommentListener parent) {
    		this.parent = parent;
    	}

    	@Override
    	public void onClick(View v) {
    		parent.adapter.dialog.dismiss();
    	}
    }
