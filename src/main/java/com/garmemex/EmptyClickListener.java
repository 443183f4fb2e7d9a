/*
 * Dialog click listener with an empty body, so a click runs none of its own code.
 */
package com.garmemex;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    EmptyClickListener() {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
