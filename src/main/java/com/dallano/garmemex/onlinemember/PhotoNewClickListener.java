/*
 * Click handler for a loaded pager image in OtherPersonPhotoNew. It opens the photo at its
 * position in ImagePreviewManager's full-screen popup with allowSave false, so the save button is
 * not made visible.
 */
package com.dallano.garmemex.onlinemember;

import android.view.LayoutInflater;
import android.view.View;

import com.garmemex.R;

class PhotoNewClickListener implements View.OnClickListener {
	final PhotoNewLoadingListener listener;
	private final int position;

	PhotoNewClickListener(PhotoNewLoadingListener photoPagerLoadingListener,
			int position) {
		listener = photoPagerLoadingListener;
		this.position = position;
	}

	public void onClick(View paramView) {
		try{
			// Guards against photoList having shrunk after this listener was created.
			if (position >= listener.adapter.activity.photoList.size())
				return;
			View localView = LayoutInflater.from(listener.adapter.activity)
					.inflate(R.layout.image_show_main, null);
			// A preview already on screen makes the tap do nothing.
			if(!ImagePreviewManager.getInstance().isShowing())
				ImagePreviewManager
						.getInstance()
						.show(listener.adapter.activity.app,
								localView,
								listener.adapter.activity.photoList.get(
										position
										).getCity(), false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
