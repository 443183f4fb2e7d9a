/*
 * Forwards keyboard state changes from a KeyboardLayout to the LoginActivity's loginHandler as a
 * message whose arg1 holds the state and whose what stays 0.
 */
package com.garmemex;

import android.os.Message;

import com.dallano.garmemex.userdefind.view.KeyboardLayout;

class KeyboardStateListener implements KeyboardLayout.KeyboardStateListener {

	final LoginActivity activity;

	KeyboardStateListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKeyboardStateChanged(int state) {
		Message msg = new Message();
		msg.arg1 = state;
		activity.loginHandler.sendMessage(msg);
	}

}
