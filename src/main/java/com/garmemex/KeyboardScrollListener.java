/*
 * Watches scroll changes and scrolls the activity's scroller back to the top whenever the new y is
 * not less than the old one.
 */
package com.garmemex;

import com.dallano.garmemex.userdefind.view.ScrollChangeListener;

/**
 * 用于监控是否打开了输入法
 */
class KeyboardScrollListener implements ScrollChangeListener {

    final RegisteSecondActivity registeSecondActivity;

    KeyboardScrollListener(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // 101: 输入法打开, 102: 输入法关闭
        int keyboardState = y < oldy ? 101 : 102;
        // For example, y 500 after oldy 300 gives 102 and resets the scroller to (0, 0), while y
        // 300 after 500 gives 101 and no scroll; equal values also give 102.
        if (keyboardState == 102)
            registeSecondActivity.scroller.scrollTo(0, 0);
    }
}
