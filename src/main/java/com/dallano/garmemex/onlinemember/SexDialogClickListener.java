/*
 * Opens a dialog of the R.array.sex_v items and keeps it in activity.sexDialog. A pick goes to
 * SexItemClickListener, which sets the pending tempSex that Search later applies.
 */
package com.dallano.garmemex.onlinemember;

import android.app.AlertDialog;
import android.view.View;

import com.garmemex.R;

class SexDialogClickListener implements View.OnClickListener {
    final AllMemberActivity activity;

    SexDialogClickListener(AllMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sexDialog = new AlertDialog.Builder(
                activity)
                .setTitle(
                        activity.getText(R.string.register_select_sex))
                .setItems(R.array.sex_v,
                        new SexItemClickListener(this)).create();
        activity.sexDialog.show();
    }
}
