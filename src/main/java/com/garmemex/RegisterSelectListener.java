package com.garmemex;

import com.dallano.garmemex.userdefind.view.OnItemSelectListener;

class RegisterSelectListener implements OnItemSelectListener {

    RegisterSelectListener(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    final RegisterActivity activity;

    @Override
    public void onSelected(int id) {
        switch (id) {
            default:
                break;
        }
    }
}
