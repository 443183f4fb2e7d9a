/*
 * When the field gains focus, hides a hint view and the work error text, logs the event and queues
 * a delayed scroll; losing focus does nothing.
 */
package com.garmemex;

import android.os.Message;
import android.view.View;

import com.dallano.garmemex.logs.Logger;

class JobFocusListener implements View.OnFocusChangeListener {

    final RegisteSecondActivity registeSecondActivity;

    private final View hintView;

    JobFocusListener(RegisteSecondActivity registeSecondActivity,
                     View hintView) {
        this.registeSecondActivity = registeSecondActivity;
        this.hintView = hintView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            hintView.setVisibility(View.GONE);
            registeSecondActivity.workErrorText.setVisibility(View.GONE);
            Logger.info("TAG", "职业获得焦点....");

            Message mesage = new Message();
            // 1111 makes ScrollHandler scroll to y 10000 after 500 ms, the same request
            // HideAndScrollFocusListener sends.
            mesage.what = 1111;
            registeSecondActivity.scrollHandler.sendMessageDelayed(mesage, 500);
        }
    }
}
