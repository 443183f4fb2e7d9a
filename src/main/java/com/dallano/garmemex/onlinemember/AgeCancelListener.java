package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;

/**
 * Cancel does nothing. The dialog closes, and minAge, maxAge and ageValueText keep their values.
 */
class AgeCancelListener implements DialogInterface.OnClickListener {

    final AgeDialogClickListener parent;

    AgeCancelListener(AgeDialogClickListener agedialogclicklistener) {
        this.parent = agedialogclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
