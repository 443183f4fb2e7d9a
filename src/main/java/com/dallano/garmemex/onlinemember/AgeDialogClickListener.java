/*
 * Inflates the age layout, fills both spinners from the shared adapter and positions them from the
 * activity's pending ages. It then builds the dialog, whose positive button hands both spinners to
 * AgeConfirmListener. Only the lower spinner gets a selection listener. The created dialog is
 * stored on activity.ageDialog before it is shown.
 */
package com.dallano.garmemex.onlinemember;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garmemex.R;

/**
 * Opens the age-range dialog. Both spinners share one adapter built from R.array.age_v, and the
 * pending tempMinAge and tempMaxAge decide where each spinner starts, with 0 meaning no bound.
 */
class AgeDialogClickListener implements View.OnClickListener {

    /**
     * Activity whose temp ages, ageValueText and ageDialog are read and written;
     * AgeConfirmListener and AgeCancelListener reach it through this field.
     */
    final AllMemberActivity activity;

    AgeDialogClickListener(AllMemberActivity allmemberactivity) {
        this.activity = allmemberactivity;
    }

    public void onClick(View view) {
        // The layout is inflated with the parent activity's context, while the adapter and dialog
        // use activity itself.
        Object dialogView = LayoutInflater.from(activity.getParent()).inflate(R.layout.search_age_item, null);
        Object spAge = (Spinner) ((View) (dialogView)).findViewById(R.id.spinner1);
        Object spAgeAI = (Spinner) ((View) (dialogView)).findViewById(R.id.spinner2);
        ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(activity, R.array.age_v, android.R.layout.simple_spinner_item);
        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) (spAge)).setAdapter(arrayadapter);
        ((Spinner) (spAgeAI)).setAdapter(arrayadapter);
        int i;
        int j;
        // spinner position is the age minus 17
        if (activity.tempMinAge == 0 && activity.tempMaxAge == 0) {
            ((Spinner) (spAge)).setSelection(0);
            ((Spinner) (spAgeAI)).setSelection(0);
        } else if (activity.tempMinAge != 0 && activity.tempMaxAge == 0) {
            // With tempMinAge 20 this selects position 3.
            i = activity.tempMinAge - 17;
            ((Spinner) (spAge)).setSelection(i);
            ((Spinner) (spAgeAI)).setSelection(0);
        } else if (activity.tempMinAge == 0 && activity.tempMaxAge != 0) {
            j = activity.tempMaxAge - 17;
            ((Spinner) (spAge)).setSelection(0);
            ((Spinner) (spAgeAI)).setSelection(j);
        } else {
            i = activity.tempMinAge - 17;
            // With a stored range of 20 to 30 the spinners start at positions 3 and 13.
            j = activity.tempMaxAge - 17;
            ((Spinner) (spAge)).setSelection(i);
            ((Spinner) (spAgeAI)).setSelection(j);
        }
        ((Spinner) (spAge)).setOnItemSelectedListener(new AgeSpinnerSelectedListener(this));
        // spAgeAI is reused to hold the dialog. The confirm listener still receives the spinner,
        // because the argument is evaluated before the assignment. Title and button labels are
        // Unicode-escaped literals, not resources.
        spAgeAI = (new AlertDialog.Builder(activity)).setTitle("\u8BF7\u9009\u62E9\u5E74\u9F84").setView(((View) (dialogView))).setPositiveButton("\u786E\u5B9A", new AgeConfirmListener(this, (Spinner) (spAge), ((Spinner) (spAgeAI)))).setNeutralButton("\u53D6\u6D88", new AgeCancelListener(this)).create();
        activity.ageDialog = ((AlertDialog) (spAgeAI));
        activity.ageDialog.show();
    }
}
