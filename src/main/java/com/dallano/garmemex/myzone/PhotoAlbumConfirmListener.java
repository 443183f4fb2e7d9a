/*
 * Confirm button of MyPhotoManager.confirmDialog. It deletes the photo whose id is in
 * currentPhotoId when the click happens, not when this listener was built.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class PhotoAlbumConfirmListener implements View.OnClickListener{

	final MyPhotoManager manager;
	
	PhotoAlbumConfirmListener(MyPhotoManager a){
		manager = a;
	}
	
	@Override
	public void onClick(View v) {
		manager.confirmDialog.dismiss();
		manager.deletePhoto(manager.currentPhotoId);
	}

}
