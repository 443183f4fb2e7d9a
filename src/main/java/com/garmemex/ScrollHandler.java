/*
 * Runs the delayed scroll requests that the focus listeners post: 1111 scrolls the activity's
 * scroller to y 10000, 2222 scrolls it back to (0, 0), and any other code is ignored.
 */
package com.garmemex;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {

    final RegisteSecondActivity registeSecondActivity;

    ScrollHandler(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1111:
                registeSecondActivity.scroller.scrollTo(0, 10000);
                break;
            case 2222:
                registeSecondActivity.scroller.scrollTo(0, 0);
                break;

        }
    }
}
