/*
 * Tap handler that passes its bound row position to ChatMessageAdapter.postPlayMessage and keeps
 * no other state.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

   class RetryClickListener implements OnClickListener {
    	final ChatMessageAdapter adapter;
    	private final int position;
    	RetryClickListener(ChatMessageAdapter adapter, int pos) {
    		this.adapter = adapter;
    		this.position = pos;
    	}

    	@Override
    	public void onClick(View v) {
    		adapter.postPlayMessage(position);
    	}
    }
