/*
 * Sets activity.pending to true on the first touch of any kind and leaves it set. Returning false
 * lets the view still handle the touch.
 */
package com.dallano.garmemex.myzone;

import android.view.MotionEvent;
import android.view.View;

class PublicTouchListener implements View.OnTouchListener{

	final PublicActivity activity;
	
	PublicTouchListener(PublicActivity a){
		activity = a;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(!activity.pending){
			activity.pending = true;
		}
		return false;
	}
	
	

}
