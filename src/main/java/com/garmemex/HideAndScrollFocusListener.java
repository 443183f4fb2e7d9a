/*
 * Hides a hint view on every focus change. When the field gains focus it also hides the work error
 * text and asks ScrollHandler to scroll.
 */
package com.garmemex;

import android.os.Message;
import android.view.View;

/**
 * 焦点变化时隐藏提示并滚动
 */
class HideAndScrollFocusListener implements View.OnFocusChangeListener {

    final RegisteSecondActivity registeSecondActivity;

    private final View hintView;

    HideAndScrollFocusListener(RegisteSecondActivity registeSecondActivity,
                               View hintView) {
        this.registeSecondActivity = registeSecondActivity;
        this.hintView = hintView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hintView.setVisibility(View.GONE);
        if (hasFocus) {
            registeSecondActivity.workErrorText.setVisibility(View.GONE);
            Message mesage = new Message();
            // Code 1111 makes ScrollHandler scroll the scroller to y 10000 once the 500 ms delay
            // has passed.
            mesage.what = 1111;
            registeSecondActivity.scrollHandler.sendMessageDelayed(mesage, 500);
        }
    }
}
