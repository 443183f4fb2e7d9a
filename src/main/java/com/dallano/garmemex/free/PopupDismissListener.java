/*
 * Closes the full-screen web popup that handleAdClick opens for ads whose target is neither 1 nor
 * 2; a null popup is ignored.
 */
package com.dallano.garmemex.free;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnClickListener {
    final FreeActivity activity;
    private final PopupWindow popupWindow;

    PopupDismissListener(FreeActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
