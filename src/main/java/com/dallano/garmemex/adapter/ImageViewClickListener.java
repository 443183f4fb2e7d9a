/*
 * Opens the full-size preview for a chat image message, using the message content as the URL. It
 * hides the keyboard, stops voice playback while ChatMessageAdapter.sLockPlayback is set, and
 * shows the shared ImagePreviewPopup unless one is already open.
 */
package com.dallano.garmemex.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.garmemex.R;
import com.dallano.garmemex.chat.ImagePreviewPopup;

    class ImageViewClickListener implements OnClickListener {
    	final ChatMessageAdapter adapter;
    	private final int position;
    	ImageViewClickListener(ChatMessageAdapter adapter, int pos) {
    		this.adapter = adapter;
    		this.position = pos;
    	}

    	@Override
    	public void onClick(View v) {
    		adapter.chatActivity.hideKeyboard();
    		if (ChatMessageAdapter.sLockPlayback) {
    			adapter.app.getVoiceRecorder().stop();
    		}
    		// A message with read state "0" is set to "1" and its read receipt sent before the preview opens.
    		if (("0").equals(adapter.messages.get(position).getReadState())) {
    			// The message is found by reference; for each index before the match, handler
    			// message 123456789 is re-posted with any pending one removed first, so one
    			// refresh stays queued.
    			for (int i = 0; i < adapter.messages.size(); i++) {
    				if (adapter.messages.get(i) == adapter.messages
    						.get(position)) {
    					adapter.messages.get(position).setReadState("1");
    					adapter.messages.set(i, adapter.messages.get(position));
    					break;
    				} else {
    					adapter.handler.removeMessages(123456789);
    					adapter.handler.sendEmptyMessage(123456789);
    				}
    			}
    			adapter.requestReadReceipt(adapter.messages.get(position).getMsgId(),
    					adapter.messages.get(position), true);
    		}
    		String url = adapter.messages.get(position).getContent();

    		Log.i("TAG", getClass().getName() + " :  url = " + url);
    		// Set only after any read receipt, and it stays true if a preview is already showing.
    		adapter.chatActivity.isPickingPhoto = true;
    		if (!ImagePreviewPopup.getInstance().isShowing()) {
    			//需求：点击发图，弹出大图
    			View contentView = LayoutInflater.from(adapter.chatActivity).inflate(R.layout.chat_image_max, null);
    			ImagePreviewPopup.getInstance().show(adapter.app, contentView, url, adapter.app.getUid(), adapter.uid, adapter.chatActivity);
    			adapter.chatActivity.isPickingPhoto = false;
    		}
    	}

    }
