/*
 * Checks the nickname typed in the dialog and, if it passes, shows it in nicknameView and sends it
 * to updateProfile under "nickname". The checks run in order: empty, contains < or >, empty after
 * XmlTextFilter.stripInvalidChars, longer than 12, and equal to "0". The first failure shows a
 * toast and stops. A name equal to defualtName is neither shown nor resent.
 */
package com.dallano.garmemex.myzone;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.garmemex.R;

import com.dallano.garmemex.util.XmlTextFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NicknameDialogClickListener implements DialogInterface.OnClickListener {

	final MyInformation information;
	NicknameDialogClickListener(MyInformation information, EditText nicknamed, String orignick) {
		this.information = information;
		nickname = nicknamed;
		defualtName = orignick;
	}

	private final EditText nickname;

	private final String defualtName;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {
			String name_nodeal = nickname.getText().toString().trim();

			Pattern p = Pattern
					.compile("([\u4e00-\u9fa5]*|[\\w]*|[\\d]*|[^\\s])");
			Matcher m = p.matcher(name_nodeal);
			@SuppressWarnings("unused")
			boolean rs = m.matches();

			p = Pattern.compile("[0-9]*");
			m = p.matcher(name_nodeal);
			@SuppressWarnings("unused")
			boolean rsa = m.matches();
			String regEx = "[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]";

			Pattern p1 = Pattern.compile(regEx);
			Matcher m1 = p1.matcher(name_nodeal);
			@SuppressWarnings("unused")
			boolean rs1 = m1.find();

			// current counts the trimmed raw input before filtering, so a 13-character entry is
			// refused even if filtering would shorten it.
			int current = name_nodeal.length();
			if (name_nodeal != null && !"".equals(name_nodeal)) {

				if (name_nodeal.contains("<")) {
					Toast.makeText(information.getApplicationContext(),
							R.string.emoj_name, Toast.LENGTH_SHORT)
							.show();
				} else if (name_nodeal.contains(">")) {
					Toast.makeText(information.getApplicationContext(),
							R.string.emoj_name, Toast.LENGTH_SHORT)
							.show();
				}

				// 不能输入<>
				else {
					// A space is put in front before filtering; the "0" check trims the result,
					// but the comparison with defualtName uses it untrimmed.
					String name = XmlTextFilter.stripInvalidChars(" "
							+ nickname.getText().toString().trim());
					if (TextUtils.isEmpty(name.trim())) {
						Toast.makeText(information.getApplicationContext(),
								R.string.emoj_name, Toast.LENGTH_SHORT).show();
						;
					} else if (current > 12) {
						Toast.makeText(information, R.string.register_nick_dayu,
								Toast.LENGTH_SHORT).show();
					} else if ("0".equals(name.trim())) {
						Toast.makeText(
								information.getApplicationContext(),
								information.getText(R.string.content_illegal_words)
										.toString(), Toast.LENGTH_SHORT).show();
						;
					}
					else if (!name.equals(defualtName)) {
						// Straight quotes become curly ones and < becomes the full-width ＜ in both
						// the display and the saved value; for example Tom's becomes Tom‘s.
						information.nicknameView
								.setText(name
										.replaceAll("'", "‘")
										.replaceAll("\"", "“")
										.replaceAll("<", "＜"));
						information.updateProfile(
								"nickname",
								name
										.replaceAll("'", "‘")
										.replaceAll("\"", "“")
										.replaceAll("<", "＜"));
					}
				}
			} else {
				Toast.makeText(information, R.string.register_nick_null,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
