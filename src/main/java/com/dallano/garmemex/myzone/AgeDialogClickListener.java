/*
 * Handles a pick in the age dialog: shows the chosen entry in birthdayView, sends its first two
 * characters to updateProfile under "age", then dismisses the dialog.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

class AgeDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	AgeDialogClickListener(MyInformation information, String[] tempAges) {
		this.information = information;
		items = tempAges;
	}

	private final String[] items;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		information.birthdayView.setText(items[which]);
		information.updateProfile("age", information.birthdayView.getText().toString().substring(0,2).toString());
		dialog.dismiss();
	}
}
