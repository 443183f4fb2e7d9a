/*
 * Checks the date picked in a birth-date dialog and, when the date is accepted, shows it as
 * year/month/day in the activity's birthday field. The picked values are stored on the activity
 * first, even when the date is rejected. Today's date, or any year from 1997 on, shows an error
 * toast and leaves the text unchanged.
 */
package com.garmemex;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {

    final RegisteSecondActivity registeSecondActivity;

    BirthDateSetListener(RegisteSecondActivity registeSecondActivity) {
        this.registeSecondActivity = registeSecondActivity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        registeSecondActivity.birthYear = year;
        registeSecondActivity.birthMonth = monthOfYear;
        registeSecondActivity.birthDay = dayOfMonth;
        System.out.println("mYear" + registeSecondActivity.birthYear + "mMonth:"
                + registeSecondActivity.birthMonth + "mDay:" + registeSecondActivity.birthDay);

        // Today's date here means the date held by the activity's calendar field.
        if (registeSecondActivity.birthYear == registeSecondActivity.calendar.get(Calendar.YEAR)
                && registeSecondActivity.birthMonth == registeSecondActivity.calendar.get(Calendar.MONTH)
                && registeSecondActivity.birthDay == registeSecondActivity.calendar.get(Calendar.DAY_OF_MONTH)) {

            Toast.makeText(registeSecondActivity.getApplicationContext(),
                    registeSecondActivity.getText(R.string.register_date_error).toString(), Toast.LENGTH_SHORT)
                    .show();
        } else if (registeSecondActivity.birthYear >= 1997) {
            Toast.makeText(registeSecondActivity.getApplicationContext(),
                    registeSecondActivity.getText(R.string.register_date_eerror).toString(), Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                int chosenYear = Integer.valueOf(registeSecondActivity.birthYear);
                // Years before 1935 are shown as 1934 while birthYear keeps the real value;
                // picking 1920 with monthOfYear 2 and day 5 shows "1934/3/5".
                if (chosenYear < 1935) {
                    registeSecondActivity.birthdayText.setText("1934/" + (Integer.valueOf(registeSecondActivity.birthMonth) + 1) + "/"
                            + registeSecondActivity.birthDay);
                } else {
                    // monthOfYear is zero-based, hence the +1: picking 1980, 0, 9 shows
                    // "1980/1/9".
                    registeSecondActivity.birthdayText.setText(registeSecondActivity.birthYear + "/"
                            + (Integer.valueOf(registeSecondActivity.birthMonth) + 1) + "/" + registeSecondActivity.birthDay);
                }

            } catch (Exception e) {
                registeSecondActivity.birthdayText.setText(registeSecondActivity.birthYear + "/"
                        + (Integer.valueOf(registeSecondActivity.birthMonth) + 1) + "/" + registeSecondActivity.birthDay);
            }

        }
    }
}
