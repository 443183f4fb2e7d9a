package com.garmemex;

import android.os.Message;

import com.dallano.garmemex.userdefind.view.ProgressListener;

class KeyboardStateListener implements ProgressListener {

	final LoginActivity activity;

	KeyboardStateListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void notifyHandler(int state) {
		Message msg = new Message();
		msg.arg1 = state;
		activity.loginHandler.sendMessage(msg);
	}

}
