/*
 * Dialog button listener whose onClick body is empty, so choosing that button triggers no profile
 * change or other app code.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

class MyInformationEmptyClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MyInformation information;
	MyInformationEmptyClickListener(MyInformation information) {
		this.information = information;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
