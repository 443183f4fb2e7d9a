/*
 * Finishes the AuthorXieYi activity on click, the same action as the back listener.
 */
package com.dallano.garmemex.myzone;

import android.view.View;

class AuthorXieYiCloseListener implements View.OnClickListener {

	final AuthorXieYi agreement;
	AuthorXieYiCloseListener(AuthorXieYi agreement) {
		this.agreement = agreement;
	}

	@Override
	public void onClick(View v) {
		agreement.finish();
	}
}
