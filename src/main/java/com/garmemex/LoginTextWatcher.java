package com.garmemex;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Hides the login error tip as soon as the mobile or password text changes.
 */
class LoginTextWatcher implements TextWatcher {

	final LoginActivity activity;

	LoginTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.errorTip.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
