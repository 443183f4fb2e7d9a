/*
 * Dialog click listener with an empty onClick: a press runs no code of its own and only keeps a
 * MyInformation reference.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

class MyInformationCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final MyInformation information;
	MyInformationCancelListener(MyInformation information) {
		this.information = information;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
