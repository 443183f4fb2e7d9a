/*
 * Writes the tapped entry of a choice list into the activity's birthday field and then closes the
 * dialog.
 */
package com.garmemex;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    private final String[] choices;

    ChoiceDialogListener(RegisteSecondActivity registeSecondActivity,
                         String[] choices) {
        this.registeSecondActivity = registeSecondActivity;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the choices array, so the dialog has to display this same list.
        registeSecondActivity.birthdayText.setText(choices[which]);
        dialog.dismiss();
    }
}
