/*
 * Applies a loaded comment draft (message 0 carrying a CommentEntity) to PublicActivity. Only a
 * non-empty draft calls fetchPhotoInfo and fills commentInput.
 */
package com.dallano.garmemex.myzone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dallano.garmemex.draft.model.CommentEntity;

class PublicTextHandler extends Handler{

	final PublicActivity activity;
	
	PublicTextHandler(PublicActivity a){
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				CommentEntity text = (CommentEntity)msg.obj;
				// trim() runs before the empty check, so a null comment content throws here. That
				// exception is caught below and printed, and nothing is applied.
				if(text.getCommentContent().trim() != null && !TextUtils.isEmpty(text.getCommentContent())){
					activity.fetchPhotoInfo();
				}
				if(!TextUtils.isEmpty(text.getCommentContent())){
					// The text is trimmed and the cursor is put at its end. For example, "  hi "
					// becomes "hi" with the selection at 2.
					activity.commentInput.setText(text.getCommentContent().trim());
					activity.commentInput.setSelection(text.getCommentContent().trim().length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}

}
