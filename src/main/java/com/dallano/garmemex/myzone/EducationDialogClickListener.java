/*
 * Maps the six choices of the education dialog to codes: positions 0 to 5 set educationView to the
 * matching string resource and send codes "1" to "6" to updateProfile under "education". Any other
 * position does nothing.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;

import com.garmemex.R;

class EducationDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	EducationDialogClickListener(MyInformation information) {
		this.information = information;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The code is always the position plus one; for example the third item (which 2) stores
		// "3". The dialog's item order must match these cases.
		switch (which) {
		case 0:
			information.educationView
							.setText(R.string.zhuan_educations);
			// educationCode is set on MyInformation before the update, so it keeps the most recent
			// choice even if the update fails.
			information.educationCode = "1";
			information.updateProfile("education", information.educationCode);

			break;
		case 1:
			information.educationView
					.setText(R.string.zhuan_educationsss);
			information.educationCode = "2";
			information.updateProfile("education", information.educationCode);
			break;
		case 2:
			information.educationView.setText(R.string.ben_educationss);
			information.educationCode = "3";
			information.updateProfile("education", information.educationCode);
			break;
		case 3:
			information.educationView.setText(R.string.shuo_educationss);
			information.educationCode = "4";
			information.updateProfile("education", information.educationCode);
			break;
		case 4:
			information.educationView.setText(R.string.bo_educationss);
			information.educationCode = "5";
			information.updateProfile("education", information.educationCode);
			break;
		case 5:
			information.educationView
					.setText(R.string.boshihou_educationss);
			information.educationCode = "6";
			information.updateProfile("education", information.educationCode);
			break;
		default:
			break;
		}

	}

}
