/*
 * When the nickname field gains focus, hides its hint view and, after 500 ms, has ScrollHandler
 * return the scroller to the top through message 2222; losing focus does nothing.
 */
package com.garmemex;

import android.os.Message;
import android.view.View;

/**
 * 获得焦点移除内容侦听
 */
class NicknameFocusListener implements View.OnFocusChangeListener {

    final RegisteSecondActivity registeSecondActivity;

    private final View hintView;

    NicknameFocusListener(RegisteSecondActivity registeSecondActivity,
                          View hintView) {
        this.registeSecondActivity = registeSecondActivity;
        this.hintView = hintView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            hintView.setVisibility(View.GONE);
            Message mesage = new Message();
            mesage.what = 2222;
            registeSecondActivity.scrollHandler.sendMessageDelayed(mesage, 500);
        }
    }
}
