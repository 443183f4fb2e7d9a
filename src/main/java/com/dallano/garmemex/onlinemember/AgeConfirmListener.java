/*
 * Reads both spinner labels when the dialog's positive button is pressed and compares each against
 * the bu_xian string. Which of the two labels equal bu_xian picks one of four branches. Numeric
 * ages come from the first two characters of a label, so every other entry must start with two
 * digits. The activity fields are reached through the AgeDialogClickListener that built the dialog
 * and passed both spinners in.
 */
package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.garmemex.R;

/**
 * Writes the chosen range back to tempMinAge and tempMaxAge, where 0 means no bound, and updates the age text
 * to match.
 */
class AgeConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Spinner whose label is read as the lower-bound candidate.
     */
    private final Spinner spAge;
    /**
     * Spinner whose label is read as the upper-bound candidate.
     */
    private final Spinner spAgeAI;
    final AgeDialogClickListener parent;

    AgeConfirmListener(AgeDialogClickListener agedialogclicklistener,
                                       Spinner spinner, Spinner spinner2) {
        this.parent = agedialogclicklistener;
        this.spAge = spinner;
        this.spAgeAI = spinner2;
    }

    /**
     * The four conditions cover every combination of minText and maxText being bu_xian or not, so
     * exactly one branch runs on each click.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        String minText = this.spAge.getSelectedItem().toString();
        String maxText = spAgeAI.getSelectedItem().toString();
        if(parent.activity.getText(R.string.bu_xian).toString().equals(minText) && parent.activity.getText(R.string.bu_xian).toString().equals(maxText))
        {
            parent.activity.tempMinAge = 0;
            parent.activity.tempMaxAge = 0;
            parent.activity.ageValueText.setText(parent.activity.getText(R.string.bu_xian).toString());
        }

        else if(!parent.activity.getText(R.string.bu_xian).toString().equals(minText) && parent.activity
                .getText(R.string.bu_xian).toString().equals(maxText))
        {
            // Only the first two characters are parsed, so a label beginning "35" gives 35. A
            // label shorter than two characters, or with a non-digit there, throws, and nothing
            // here catches it.
            parent.activity.tempMinAge = Integer.valueOf(minText.substring(0, 2).toString()).intValue();
            parent.activity.tempMaxAge = 0;
            // Text is the number, then app_age, then yi_shang; a minimum of 35 shows "35" followed
            // by those two strings.
            parent.activity.ageValueText.setText((new StringBuilder(String.valueOf(parent.activity.tempMinAge))).append(parent.activity.getResources().getString(R.string.app_age)).append(parent.activity.getText(R.string.yi_shang).toString()).toString());
        }

        else if(parent.activity.getText(R.string.bu_xian).toString().equals(minText) && !
                parent.activity.getText(R.string.bu_xian).toString().equals(maxText))
        {
            parent.activity.tempMinAge = 0;
            // Mirrors the minimum-only branch, with yi_xia appended after the number and app_age.
            parent.activity.tempMaxAge = Integer.valueOf(maxText.substring(0, 2).toString()).intValue();
            parent.activity.ageValueText.setText((new StringBuilder(String.valueOf(parent.activity.tempMaxAge))).append(parent.activity.getResources().getString(R.string.app_age)).append(parent.activity.getText(R.string.yi_xia).toString()).toString());
        }
        else if(!parent.activity.getText(R.string.bu_xian).toString().equals(minText) && !
                parent.activity.getText(R.string.bu_xian).toString().equals(maxText))
        {

            // The prefixes are kept as strings so the middle branch can compare the text directly.
            String minDigits = minText.substring(0, 2).toString();
            String maxDigits = maxText.substring(0, 2).toString();
            int first = Integer.valueOf(minDigits).intValue();
            int second = Integer.valueOf(maxDigits).intValue();
            // The bounds are reordered so tempMinAge never exceeds tempMaxAge. Picking 30 and 25 stores 25
            // and 30 and shows "25… - 30…".
            if(first<second)
            {
                parent.activity.tempMinAge = first;
                parent.activity.tempMaxAge= second;
                parent.activity.ageValueText.setText((new StringBuilder(String.valueOf(parent.activity.tempMinAge))).append(parent.activity.getResources().getString(R.string.app_age)).append(" - ").append(  parent.activity.tempMaxAge).append(parent.activity.getResources().getString(R.string.app_age)).toString());

            }
            else if(minDigits.equals(maxDigits))
            {
                // Equal prefixes give a single age, stored in both fields, and the text shows only
                // that number plus app_age.
                parent.activity.tempMinAge = first;
                parent.activity.tempMaxAge = first;
                parent.activity.ageValueText.setText((new StringBuilder(String.valueOf(parent.activity.tempMinAge))).append(parent.activity.getResources().getString(R.string.app_age)).toString());
            }

            else
            {
                parent.activity.tempMinAge = second;
                parent.activity.tempMaxAge = first;
                parent.activity.ageValueText.setText((new StringBuilder(String.valueOf(parent.activity.tempMinAge))).append(parent.activity.getResources().getString(R.string.app_age)).append(" - ").append(parent.activity.tempMaxAge).append(parent.activity.getResources().getString(R.string.app_age)).toString());
            }

        }
    }
}
