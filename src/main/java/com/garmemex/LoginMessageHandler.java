/*
 * Login-screen Handler that toggles two views or retries a pending login, chosen by each Message's
 * arg1 rather than its what field.
 */
package com.garmemex;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoginMessageHandler extends Handler {

    final LoginActivity activity;
	/**
	 * The implicit no-argument Handler constructor binds to the creating thread's Looper, so this
	 * must be built on a thread that has one.
	 */
	LoginMessageHandler(LoginActivity activity){
	    this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.arg1) {
		case -3:
		    activity.findViewById(R.id.tab_button_id).setVisibility(View.GONE);
		    activity.findViewById(R.id.custom_service).setVisibility(View.GONE);
		    break;
		case -2:
		    activity.findViewById(R.id.tab_button_id).setVisibility(View.VISIBLE);
		    activity.findViewById(R.id.custom_service).setVisibility(View.VISIBLE);
		    break;
		case -1:
			// -1 resends only while requestPending is set, and reads the current trimmed field
			// text at that moment.
			if (activity.requestPending) {
				String strPhone = activity.editTextName.getText().toString().trim();
		        String strPsw = activity.editTextPassword.getText().toString().trim();
		        activity.requestLogin(strPhone, strPsw);
			}
			break;
		default:
			break;
		}
	}
  
}
