/*
 * Negative-button handler for AboutActivity's call dialog; it does nothing, so the dialog simply
 * closes.
 */
package com.dallano.garmemex.other;

import android.content.DialogInterface;

class  CancelClickListener  implements   DialogInterface.OnClickListener {

	final AboutActivity activity   ;
	
	CancelClickListener(AboutActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
