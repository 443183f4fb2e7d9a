/*
 * Neutral button handler of the two-button update dialog. Its onClick is empty, so choosing it
 * leaves all update state unchanged.
 */
package com.garmemex;

import android.content.DialogInterface;

class UpdateLaterClickListener implements DialogInterface.OnClickListener {

    final UpdateHandler handler;

    UpdateLaterClickListener(UpdateHandler updateHandler) {
        this.handler = updateHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 推迟更新
    }

}
