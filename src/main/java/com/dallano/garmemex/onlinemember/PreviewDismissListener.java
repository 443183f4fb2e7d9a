/*
 * Runs when ImagePreviewManager's popup is dismissed and calls dismiss() on that same popup
 * through the owner.
 */
package com.dallano.garmemex.onlinemember;

import android.widget.PopupWindow;

class PreviewDismissListener implements PopupWindow.OnDismissListener {
    final ImagePreviewManager owner;

    PreviewDismissListener(ImagePreviewManager manager) {
        owner = manager;
    }

    public void onDismiss() {
        owner.popupWindow.dismiss();
    }
}
