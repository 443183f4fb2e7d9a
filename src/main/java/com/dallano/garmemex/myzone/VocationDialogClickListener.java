/*
 * Checks the occupation typed in the dialog and saves it through updateProfile under "vocation".
 * An empty entry, one left empty by XmlTextFilter.stripInvalidChars, or one over 12 characters
 * gets a toast and is not saved. Unlike the nickname dialog, there is no check against the
 * previous value, so an unchanged entry is sent again. Any exception is printed and finishes the
 * MyInformation activity.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.garmemex.R;
import com.garmemex.RegisteSecondActivity;
import com.dallano.garmemex.util.XmlTextFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VocationDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	VocationDialogClickListener(MyInformation information, EditText vocationd) {
		this.information = information;
		vocation = vocationd;
	}

	private final EditText vocation;

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {

			String tvocation = vocation.getText().toString().trim();
			RegisteSecondActivity.containsDigit(tvocation);
			Pattern p5 = Pattern
					.compile("([\u4e00-\u9fa5]*|[\\w]*|[^\\s])");
			@SuppressWarnings("unused")
			Matcher m5 = p5.matcher(tvocation);
			@SuppressWarnings("unused")
			boolean rs5 = m5.matches();

			String regEx = "[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]";

			Pattern p1 = Pattern.compile(regEx);
			Matcher m1 = p1.matcher(tvocation);
			@SuppressWarnings("unused")
			boolean rs = m1.find();

			// The 12-character limit uses the trimmed raw text, measured before filtering adds or
			// removes anything.
			int current = tvocation.length();
			if ("".equals(tvocation) || tvocation == null) {
				Toast.makeText(information,
						"职业不能为空", Toast.LENGTH_SHORT).show();
			} else {
				String name = XmlTextFilter.stripInvalidChars(" "
						+ vocation.getText().toString().trim());
				if (TextUtils.isEmpty(name.trim())) {
					Toast.makeText(information.getApplicationContext(),
							R.string.emoj_name, Toast.LENGTH_SHORT).show();
					;
				}else if (current > 12){
					Toast.makeText(information, "职业不能超过12个字",
							Toast.LENGTH_SHORT).show();
				}
				else{
					// Angle brackets are deleted outright before the quote swap; for example a<b>'
					// is saved as ab‘.
					name = name.replace("<", "");
					name = name.replace(">", "");
					information.updateProfile(
							"vocation",
							name
									.replaceAll("'", "‘")
									.replaceAll("\"", "“")
									.replaceAll("<", "＜"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			information.finish();
		}
	}
}
