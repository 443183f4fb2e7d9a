package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;

import com.dallano.garmemex.logs.Logger;

/**
 * Cancel only logs tempProvince. The area text and the temp area fields keep their values.
 */
class AreaCancelListener implements DialogInterface.OnClickListener {

    final AreaDialogClickListener parent;

    AreaCancelListener(AreaDialogClickListener areadialogclicklistener) {
        this.parent = areadialogclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Logger.info("TAG", "province = " + parent.activity.tempProvince);
    }
}
