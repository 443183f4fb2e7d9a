/*
 * Handles editor actions from a LoginActivity text field by toggling the soft keyboard for one
 * action id.
 */
package com.garmemex;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

	final LoginActivity activity;

	EditorActionListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 5 is EditorInfo.IME_ACTION_NEXT; returning true consumes it so focus does not advance,
		// and any other action returns false for default handling.
		if (actionId == 5) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;
	}

}
