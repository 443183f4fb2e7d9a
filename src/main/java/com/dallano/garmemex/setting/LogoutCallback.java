package com.dallano.garmemex.setting;

import com.c.a.f.a.a_2;
import com.dallano.garmemex.logs.Logger;

/**
 * Reply to the leave event. It only logs the argument array's string form.
 */
class LogoutCallback implements a_2 {
    final LogoutClickListener listener;
    LogoutCallback(LogoutClickListener logoutClickListener) {
        this.listener = logoutClickListener;
    }
    @Override
    public void a(Object... objArr) {
        Logger.info("tag", objArr.toString());
    }
}
