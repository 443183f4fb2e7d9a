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
    		adapter.activity.hideKeyboard();
    		if (ChatMessageAdapter.sSending) {
    			adapter.app.getUserProfile().stop();
    		}
    		// A message with status "0" is set to "1" and sent again before the preview opens.
    		if (("0").equals(adapter.messages.get(position).getStatus())) {
    			for (int i = 0; i < adapter.messages.size(); i++) {
    				if (adapter.messages.get(i) == adapter.messages
    						.get(position)) {
    					adapter.messages.get(position).setStatus("1");
    					adapter.messages.set(i, adapter.messages.get(position));
    					break;
    				} else {
    					// Each entry before the match re-posts 123456789 after removing the
    					// pending copy, so at most one stays queued.
    					adapter.handler.removeMessages(123456789);
    					adapter.handler.sendEmptyMessage(123456789);
    				}
    			}
    			adapter.sendMessage(adapter.messages.get(position).getMessageId(),
    					adapter.messages.get(position), true);
    		}
    		String url = adapter.messages.get(position).getUrl();

    		Log.i("TAG", getClass().getName() + " :  url = " + url);
    		// Set only after any resend, and it stays true if a preview is already showing.
    		adapter.activity.imagePreviewing = true;
    		if (!ImagePreviewPopup.getInstance().isShowing()) {
    			View contentView = LayoutInflater.from(adapter.activity).inflate(R.layout.chat_image_max, null);
    			ImagePreviewPopup.getInstance().show(adapter.app, contentView, url, adapter.app.getUid(), adapter.chatId, adapter.activity);
    			adapter.activity.imagePreviewing = false;
    		}
    	}

    }
