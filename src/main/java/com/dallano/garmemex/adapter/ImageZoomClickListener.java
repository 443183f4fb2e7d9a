/*
 * Opens the shared full-size preview for the message at the bound position, using its content as
 * the image URL, after hiding the keyboard. Unlike ImageViewClickListener it leaves the read state
 * alone, and it raises isPickingPhoto first, lowering it only once a preview is shown.
 */
package com.dallano.garmemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.garmemex.R;
import com.dallano.garmemex.chat.ImagePreviewPopup;

    class ImageZoomClickListener implements OnClickListener {
    	final ChatMessageAdapter adapter;
    	private final int position;
    	ImageZoomClickListener(ChatMessageAdapter adapter, int pos) {
    		this.adapter = adapter;
    		this.position = pos;
    	}

    	@Override
    	public void onClick(View v) {
    		adapter.chatActivity.isPickingPhoto = true;
    		adapter.chatActivity.hideKeyboard();
    		// While sLockPlayback is set, voice playback stops before the preview opens.
    		if (ChatMessageAdapter.sLockPlayback) {
    			adapter.app.getVoiceRecorder().stop();
    		}
    		String url = adapter.messages.get(position).getContent();
    		// When a preview is already open, nothing is shown and isPickingPhoto stays true.
    		if (!ImagePreviewPopup.getInstance().isShowing()) {
    			//需求：点击发图，弹出大图
    			View contentView = LayoutInflater.from(adapter.chatActivity).inflate(R.layout.chat_image_max, null);
    			ImagePreviewPopup.getInstance().show(adapter.app, contentView, url, adapter.app.getUid(), adapter.uid, adapter.chatActivity);
    			adapter.chatActivity.isPickingPhoto = false;
    		}
    	}

    }
