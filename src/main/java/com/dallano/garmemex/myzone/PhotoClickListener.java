/*
 * Opens a full-screen preview of the photo URL at this listener's position in the manager's
 * photoUrls, inflating image_show_main with the manager as context.
 */
package com.dallano.garmemex.myzone;

import android.view.LayoutInflater;
import android.view.View;

import com.garmemex.R;
import com.dallano.garmemex.onlinemember.ImagePreviewManager;

class PhotoClickListener implements View.OnClickListener{

	final PhotoLoadingListener listener;
	
	private final int position;
	
	PhotoClickListener(PhotoLoadingListener a, int n){
		listener = a;
		position = n;
	}
	
	@Override
	public void onClick(View v) {
		View dlgView = LayoutInflater.from(listener.adapter.manager).inflate(R.layout.image_show_main,
				null);
		// The view is inflated on every click, but the preview is shown only when none is already
		// open, so repeated taps do not stack previews.
		if(!ImagePreviewManager.getInstance().isShowing()){
			ImagePreviewManager.getInstance().show(listener.adapter.manager.app, dlgView, (String) listener.adapter.manager.photoUrls.get(position), true);
		}
	}

}
