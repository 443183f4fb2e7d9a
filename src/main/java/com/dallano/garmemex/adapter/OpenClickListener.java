/*
 * Keeps the row position given at construction, so the listener must be rebuilt when the row is
 * bound to another index.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;

   class OpenClickListener implements OnClickListener {
    	final ChatMessageAdapter adapter;
    	private final int position;
    	OpenClickListener(ChatMessageAdapter adapter, int pos) {
    		this.adapter = adapter;
    		this.position = pos;
    	}
    	@Override
    	public void onClick(View v) {
    		// Calls postPlayMessage for the captured position, just as RetryClickListener does.
    		adapter.postPlayMessage(position);
    	}
    }
