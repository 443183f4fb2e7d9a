/*
 * Focus listener for RegisterActivity that keeps a reference to it, but onFocusChange has an empty
 * body, so every focus change is ignored.
 */
package com.garmemex;

import android.view.View;

class RegisterFocusListener implements View.OnFocusChangeListener {

    RegisterFocusListener(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    final RegisterActivity activity;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

}
