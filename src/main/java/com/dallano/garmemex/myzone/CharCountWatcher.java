/*
 * Updates tipView after each edit of commentInput with "current/maxLength", where current is the
 * trimmed text length, and turns the counter red once that length passes 50.
 */
package com.dallano.garmemex.myzone;

import android.text.Editable;
import android.text.TextWatcher;

import com.garmemex.R;

class CharCountWatcher implements TextWatcher {

	final PublicActivity activity;
	CharCountWatcher(PublicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {

		String s = activity.commentInput.getText().toString().trim();
		s = s.replace("<", "");
		s = s.replace(">", "");
		// Spaces at either end are not counted: "  hi  " shows 2/maxLength.
		final int current = activity.commentInput.getText().toString().trim().length();
		@SuppressWarnings("unused")
		final int left = current / 2;
		activity.tipView.setText(String.valueOf(current) + "/"
				+ String.valueOf(activity.maxLength));

		if (current > 50) {
			// 0xFFFF0000 is opaque red in ARGB; the threshold 50 is fixed here and does not follow
			// maxLength.
			activity.tipView.setTextColor(0xFFFF0000);
		} else {
			activity.tipView
					.setTextColor(activity.getResources().getColor(R.color.card_textcolor));
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
