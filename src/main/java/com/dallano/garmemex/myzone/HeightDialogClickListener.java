/*
 * Handles a pick in the height dialog: shows the entry in heightView, sends its first three
 * characters to updateProfile under "height", then dismisses; substring needs each entry to be at
 * least three characters long.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

class HeightDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	HeightDialogClickListener(MyInformation information, String[] tempHeights) {
		this.information = information;
		items = tempHeights;
	}

	private final String[] items;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		information.heightView.setText(items[which]);
		information.updateProfile("height", information.heightView.getText().toString().substring(0,3).toString());
		dialog.dismiss();
	}
}
