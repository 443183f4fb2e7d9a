/*
 * Click handler for a dialog button that is meant to do nothing; onClick is empty and the
 * MyInformation field is only stored.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

class MyInformationNoopClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MyInformation information;
	MyInformationNoopClickListener(MyInformation information) {
		this.information = information;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
