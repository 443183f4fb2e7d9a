/*
 * Shows a list dialog of education_regeist_temp and passes the same array to
 * EducationItemClickListener. The tapped index therefore maps both to the displayed text and to
 * tempEducation. The dialog is kept in activity.educationDialog.
 */
package com.dallano.garmemex.onlinemember;

import android.app.AlertDialog;
import android.view.View;

import com.garmemex.R;

class EducationDialogClickListener implements View.OnClickListener {

    final AllMemberActivity activity;

    EducationDialogClickListener(AllMemberActivity allmemberactivity) {
        this.activity = allmemberactivity;
    }

    public void onClick(View view) {
        final String[] education = activity.getResources().getStringArray(R.array.education_regeist_temp);
        activity.educationDialog = (new AlertDialog.Builder(activity)).setTitle(activity.getText(R.string.register_selsect_education)).setItems(R.array.education_regeist_temp, new EducationItemClickListener(this, education)).create();
        activity.educationDialog.show();
    }
}
