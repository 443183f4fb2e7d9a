/*
 * Copies the tapped entry of a choice list into the activity's height field and then closes the
 * dialog.
 */
package com.garmemex;

import android.content.DialogInterface;

class ArrayChoiceListener implements DialogInterface.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    private final String[] choices;

    ArrayChoiceListener(RegisteSecondActivity registeSecondActivity,
                        String[] choices) {
        this.registeSecondActivity = registeSecondActivity;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index from the dialog must fall inside choices, so the dialog has to show this same
        // array.
        registeSecondActivity.heightText.setText(choices[which]);
        dialog.dismiss();
    }
}
