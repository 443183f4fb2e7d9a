/*
 * Keyboard state listener for RegisterActivity. Its switch has only a default branch, so every id
 * passed to onKeyboardStateChanged is ignored.
 */
package com.garmemex;

import com.dallano.garmemex.userdefind.view.KeyboardLayout;

class RegisterSelectListener implements KeyboardLayout.KeyboardStateListener {

    RegisterSelectListener(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    final RegisterActivity activity;

    @Override
    public void onKeyboardStateChanged(int id) {
        switch (id) {
            default:
                break;
        }
    }
}
