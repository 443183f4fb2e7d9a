/*
 * Cancel-button handler for the logout dialog built in SettingActivity.showLogoutDialog. It only
 * dismisses the dialog, so no logout step runs.
 */
package com.dallano.garmemex.setting;

import android.view.View;

import com.dallano.garmemex.util.ExitDialog;

class DismissClickListener implements View.OnClickListener {
    final SettingActivity activity;
    private final ExitDialog dialog;
    DismissClickListener(SettingActivity settingActivity, ExitDialog exitDialog) {
        this.activity = settingActivity;
        this.dialog = exitDialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
