/*
 * Dialog click listener that keeps a BaseActivity reference but runs no code when clicked.
 */
package com.garmemex;

import android.content.DialogInterface;


class IgnoreClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    IgnoreClickListener(BaseActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
