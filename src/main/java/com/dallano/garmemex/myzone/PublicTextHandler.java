package com.dallano.garmemex.myzone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dallano.garmemex.db.model.DraftRecord;

/**
 * Message 0 carries a DraftRecord posted by PublicLoadTask; a null content throws and is only
 * printed. A non-empty draft triggers fetchPhotoInfo and fills commentInput, trimmed, with the
 * cursor at the end.
 */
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
				DraftRecord text = (DraftRecord)msg.obj;
				if(text.getContent().trim() != null && !TextUtils.isEmpty(text.getContent())){
					activity.fetchPhotoInfo();
				}
				if(!TextUtils.isEmpty(text.getContent())){
					activity.commentInput.setText(text.getContent().trim());
					activity.commentInput.setSelection(text.getContent().trim().length());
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
