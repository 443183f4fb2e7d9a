/*
 * Applies a date from the birthday picker: it stores year, month and day on MyInformation and
 * rejects today's date or any year from 1997 on with a toast. Any other date is written to
 * birthdayView as year/month/day and sent to updateProfile under "birthday".
 */
package com.dallano.garmemex.myzone;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.garmemex.R;

import java.util.Calendar;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {

	final MyInformation information;
	BirthdayDateSetListener(MyInformation information) {
		this.information = information;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		information.defaultBirthYear = year;
		information.defaultBirthMonth = monthOfYear;
		information.defaultBirthDay = dayOfMonth;
		// All three fields must match information.calendar for this branch to fire; the same day
		// in another year falls through to the later checks.
		if (information.defaultBirthYear == information.calendar.get(Calendar.YEAR)
				&& information.defaultBirthMonth == information.calendar.get(Calendar.MONTH)
				&& information.defaultBirthDay == information.calendar.get(Calendar.DAY_OF_MONTH)) {
			Toast.makeText(
					information.getApplicationContext(),
					information.getText(R.string.register_date_error).toString(),
					Toast.LENGTH_SHORT).show();
			;
		} else if (information.defaultBirthYear >= 1997) {
			Toast.makeText(
					information.getApplicationContext(),
					information.getText(R.string.register_date_eerror).toString(),
					Toast.LENGTH_SHORT).show();

		} else {
			try {
				int cunt = Integer.valueOf(information.defaultBirthYear);
				// Years below 1935 are shown and saved as 1934; for example 1920 with month index
				// 4 and day 9 becomes "1934/5/9".
				if (cunt < 1935) {
					// monthOfYear is zero-based, hence the + 1 before formatting.
					information.birthdayView.setText("1934" + "/"
							+ String.valueOf(Integer.valueOf(information.defaultBirthMonth) + 1)
							+ "/" + String.valueOf(information.defaultBirthDay));
					information.updateProfile("birthday", information.birthdayView.getText().toString()
							.trim());
				} else {
					information.birthdayView.setText(String.valueOf(information.defaultBirthYear) + "/"
							+ String.valueOf(Integer.valueOf(information.defaultBirthMonth) + 1)
							+ "/" + String.valueOf(information.defaultBirthDay));
					information.updateProfile("birthday", information.birthdayView.getText().toString()
							.trim());
				}
			} catch (Exception ex) {
				// Reached only if the try block throws; it writes the picked year without the 1934
				// floor, in the same format.
				information.birthdayView.setText(String.valueOf(information.defaultBirthYear) + "/"
						+ String.valueOf(Integer.valueOf(information.defaultBirthMonth) + 1)
						+ "/" + String.valueOf(information.defaultBirthDay));
				information.updateProfile("birthday", information.birthdayView.getText().toString()
						.trim());
			}

		}
	}
}
