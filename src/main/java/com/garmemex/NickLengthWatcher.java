/*
 * Shows or hides the nickname error text as the nickname is edited. The check uses the trimmed
 * length of the nickEdit field rather than the text passed in.
 */
package com.garmemex;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入长度侦听
 */
class NickLengthWatcher implements TextWatcher {

    final RegisteSecondActivity registeSecondActivity;

    NickLengthWatcher(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        try {
            // More than 12 characters after trimming shows register_nick_dayu, so 13 letters show
            // the error, while 12 letters with spaces around them do not.
            if (registeSecondActivity.nickEdit.getText().toString().trim().length() > 12) {
                registeSecondActivity.nickErrorText.setText(R.string.register_nick_dayu);
                registeSecondActivity.nickErrorText.setVisibility(View.VISIBLE);
            } else {
                registeSecondActivity.nickErrorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        try {
            // The same check runs here and in afterTextChanged, so the error state follows each
            // edit; exceptions are only printed.
            if (registeSecondActivity.nickEdit.getText().toString().trim().length() > 12) {
                registeSecondActivity.nickErrorText.setText(R.string.register_nick_dayu);
                registeSecondActivity.nickErrorText.setVisibility(View.VISIBLE);
            } else {

                registeSecondActivity.nickErrorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
