/*
 * Maps the row tapped in an education dialog to a label shown in educationText and a string code
 * stored in the activity's educationCode.
 */
package com.garmemex;

import android.content.DialogInterface;

class EducationDialogListener implements DialogInterface.OnClickListener {

    final RegisteSecondActivity registeSecondActivity;

    EducationDialogListener(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rows 0 to 5 give codes "1" to "6", so each code is the row plus one; row 2, for example,
        // shows ben_educationss and stores "3".
        switch (which) {
            case 0:
                registeSecondActivity.educationText
                        .setText(R.string.zhuan_educations);
                registeSecondActivity.educationCode = "1";
                break;
            case 1:
                registeSecondActivity.educationText
                        .setText(R.string.zhuan_educationsss);
                registeSecondActivity.educationCode = "2";
                break;
            case 2:
                registeSecondActivity.educationText.setText(R.string.ben_educationss);
                registeSecondActivity.educationCode = "3";
                break;
            case 3:
                registeSecondActivity.educationText
                        .setText(R.string.shuo_educationss);
                registeSecondActivity.educationCode = "4";
                break;
            case 4:
                registeSecondActivity.educationText.setText(R.string.bo_educationss);
                registeSecondActivity.educationCode = "5";
                break;
            case 5:
                registeSecondActivity.educationText
                        .setText(R.string.boshihou_educationss);
                registeSecondActivity.educationCode = "6";
                break;
            // Any other row leaves both the label and the code as they were.
            default:

                break;
        }
    }
}
