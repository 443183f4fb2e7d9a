/*
 * Hides a hint view while the work field is edited and shows workErrorText when the trimmed text
 * is too long. Two callbacks apply two different length rules.
 */
package com.garmemex;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.io.UnsupportedEncodingException;

/**
 * 输入长度侦听
 */
class WorkLengthWatcher implements TextWatcher {

    final RegisteSecondActivity registeSecondActivity;

    private final View hintView;

    WorkLengthWatcher(RegisteSecondActivity registeSecondActivity,
                      View hintView) {
        this.registeSecondActivity = registeSecondActivity;
        this.hintView = hintView;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        hintView.setVisibility(View.GONE);

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        hintView.setVisibility(View.GONE);
        try {
            // This rule halves the GBK byte count and runs on the text as it was before the edit.
            // GBK uses one byte per ASCII letter and two per Chinese character, so 13 Chinese
            // characters give 26 / 2 = 13 and show the error, while 20 letters give 10 and do not.
            byte bytes[] = registeSecondActivity.workEdit.getText().toString().trim().getBytes("gbk");
            if(bytes.length/2 > 12) {
                registeSecondActivity.workErrorText.setText(R.string.work_more_than_twelve);
                registeSecondActivity.workErrorText.setVisibility(View.VISIBLE);
            } else {
                registeSecondActivity.workErrorText.setVisibility(View.GONE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        try {
            // This rule counts characters, so 20 letters give 20 and show the error. It runs after
            // beforeTextChanged, so its result is the one left on screen.
            if (registeSecondActivity.workEdit.getText().toString().trim().length() > 12) {
                registeSecondActivity.workErrorText.setText(registeSecondActivity.getString(R.string.work_more_than_twelve));
                registeSecondActivity.workErrorText.setVisibility(View.VISIBLE);
            } else {

                registeSecondActivity.workErrorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
