package com.dallano.garmemex.onlinemember;

import android.content.DialogInterface;

class EducationItemClickListener implements DialogInterface.OnClickListener {

    final EducationDialogClickListener parent;
    private final String[] items;

    EducationItemClickListener(EducationDialogClickListener educationdialogclicklistener, String items[]) {
        this.parent = educationdialogclicklistener;
        this.items = items;

    }

    /**
     * i is the tapped position in education_regeist_temp. It is stored as tempEducation next to
     * the text shown.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.activity.educationButtonText.setText(items[i]);
        parent.activity.tempEducation = i;
    }
}
