/*
 * When the preview popup closes, frees its decoded bitmap unless it is already recycled, then
 * calls dismiss on the popup window.
 */
package com.dallano.garmemex.chat;

import android.widget.PopupWindow;

class ImagePreviewDismissListener implements PopupWindow.OnDismissListener {
		final ImagePreviewPopup owner;

		ImagePreviewDismissListener(ImagePreviewPopup imagePreviewPopup) {
			this.owner = imagePreviewPopup;
		}

		public void onDismiss() {
			if ((this.owner.bitmap != null) && (!this.owner.bitmap.isRecycled())) {
				this.owner.bitmap.recycle();
			}
			this.owner.popupWindow.dismiss();
		}
	}
