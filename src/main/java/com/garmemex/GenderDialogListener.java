/*
 * Shows the gender picked in a two-row dialog in the activity's sex field.
 */
package com.garmemex;

import android.content.DialogInterface;

class GenderDialogListener implements DialogInterface.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    GenderDialogListener(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 shows man_val and row 1 shows woman_val; any other row changes nothing. Only the
        // text is set, and no code value is stored.
        switch (which) {
            case 0:
                registeSecondActivity.sexText.setText(R.string.man_val);
                break;
            case 1:
                registeSecondActivity.sexText.setText(R.string.woman_val);
                break;
        }
    }
}
