package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;

class SexItemClickListener implements DialogInterface.OnClickListener {
    final SexDialogClickListener listener;

    SexItemClickListener(SexDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 maps to sex 1 and item 1 to sex 0. Any other index leaves tempSex unchanged,
        // but the label is still redrawn.
        switch (which) {
            case 0:
                listener.activity.tempSex = 1;
                break;
            case 1:
                listener.activity.tempSex = 0;
                break;
        }
        listener.activity.sexValueText.setText(listener.activity.getSexText(listener.activity.tempSex));
    }
}
