/*
 * Closes the InfoDialog it was built with whenever the view it listens to is clicked, and changes
 * no other state.
 */
package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.InfoDialog;

class DismissClickListener2 implements View.OnClickListener {

    final BaseActivity baseActivity;

    private final InfoDialog dialog;

    DismissClickListener2(BaseActivity baseActivity, InfoDialog dialog) {
            this.baseActivity = baseActivity;
            this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
