/*
 * Editor-action callback that always returns false, so the action is not consumed and the
 * TextView's default handling still runs.
 */
package com.dallano.garmemex.myzone;

import android.view.KeyEvent;
import android.widget.TextView;

class PublicEditorActionListener implements TextView.OnEditorActionListener{

	final PublicActivity activity;
	
	PublicEditorActionListener(PublicActivity a){
		activity = a;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

}
