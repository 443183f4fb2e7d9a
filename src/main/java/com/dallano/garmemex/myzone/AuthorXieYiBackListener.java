/*
 * Closes the AuthorXieYi activity by calling finish when the attached view is clicked.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class AuthorXieYiBackListener implements View.OnClickListener {

	final AuthorXieYi agreement;
	AuthorXieYiBackListener(AuthorXieYi agreement) {
		this.agreement = agreement;
	}

	@Override
	public void onClick(View v) {
		agreement.finish();
	}
}
