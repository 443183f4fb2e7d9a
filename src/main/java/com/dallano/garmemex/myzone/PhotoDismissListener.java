/*
 * Cancel button of MyPhotoManager.confirmDialog; it closes the dialog and deletes nothing.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class PhotoDismissListener implements View.OnClickListener{

	final MyPhotoManager manager;
	
	PhotoDismissListener(MyPhotoManager a){
		manager = a;
	}
	
	@Override
	public void onClick(View v) {
		manager.confirmDialog.dismiss();
	}

}
