/*
 * Shows the signed-in user's profile (nickname, sex, age, area, height, education and vocation)
 * and lets the user change one editable field at a time. onCreate binds the views, then asks the
 * server for the profile; RequestManager reports back through onResult or onError2, tagged with an
 * action string. A profile reply either opens the login or registration screen or fills the rows
 * through fillProfile. Each edit dialog saves a single field through updateProfileField, and
 * onResult reads that field and value back from entityParams. It then shows success or failure
 * using fields such as nickname, vocation, the area names, isTempOverseas and updateResult, which
 * the dialogs set before the request goes out.
 */
package com.dallano.garmemex.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ConfigManager;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.TextCleaner;
import com.dallano.garmemex.util.RegionHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row, and as the receiver of network results
 * through the callbacks it overrides.
 */
public class MyInformation extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private RelativeLayout nicknameRow;
	private TextView nicknameText;
	private TextView sexText;
	private RelativeLayout birthdayRow;
	private TextView birthdayText;
	private RelativeLayout areaRow;
	private TextView areaText;
	private RelativeLayout heightRow;
	private TextView heightText;
	private RelativeLayout educationRow;
	private TextView educationText;
	private RelativeLayout workRow;
	private TextView workText;
	private ImageView birthdayArrow;
	/**
	 * Badge views on the bottom tabs, refreshed from the app's counters in fillProfile and
	 * onResume.
	 */
	private TextView sendCodeBadge, thirdBadge, firthBadge;
	private ProgressBar progressBar;
	/**
	 * Gates the age dialog in onClick; it starts as true.
	 */
	private boolean isAgeEditable = true;

	/**
	 * 省
	 */
	private String countryId = "";
	/**
	 * Defaults that showAreaDialog restores each time it opens; the area confirm button sends
	 * countryId and defaultCityId as the second and third parts of a district value.
	 */
	private String defaultCityId = "";
	private int defaultDistrictId = 100;

	/**
	 * 出生日期
	 */
	private int birthYear = 1990;
	/**
	 * Set by birthdayListener from the date picker; birthMonth holds the picker's zero-based
	 * month.
	 */
	private int birthMonth = 1;
	private int birthDay = 1;
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Set by onResult when the server rejects an edit: "1" for a nickname, "0" for other fields,
	 * or the old vocation text for a vocation. showUpdateFailure only checks for "1".
	 */
	private String updateResult = "0";
	/**
	 * When true, showUpdateSuccess rebuilds the area text from the stored names; when false,
	 * showUpdateFailure shows a generic failure toast.
	 */
	private boolean isDistrictChanged = true;
	/**
	 * Vocation text last accepted. showVocationDialog sets it to the current row text before
	 * editing, so a rejected update can put the old text back, and a successful one replaces it
	 * with the sent value.
	 */
	private String vocation = "";
	private boolean isPendingEdit = false;
	/**
	 * Rejects today's date and any year from 1997 on with a toast. Otherwise it shows and saves
	 * "year/month/day" with the month shifted to one-based; years before 1935 are written as 1934,
	 * so picking 1920, month index 0, day 5 gives "1934/1/5".
	 */
	private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			birthYear = arg1;
			birthMonth = arg2;
			birthDay = arg3;

			if (birthYear == calendar.get(Calendar.YEAR)
					&& birthMonth == calendar.get(Calendar.MONTH)
					&& birthDay == calendar.get(Calendar.DAY_OF_MONTH)) {
				// 注册的时候，选择了今天的日期，提示不能提前
				Toast.makeText(getApplicationContext(),
						getText(R.string.register_date_error).toString(),
						Toast.LENGTH_SHORT).show();
			} else if (birthYear >= 1997) {
				// 提示不能提前
				Toast.makeText(getApplicationContext(),
						getText(R.string.register_date_eerror).toString(),
						Toast.LENGTH_SHORT).show();

			} else {
				try {
					if (Integer.valueOf(birthYear) < 1935) {
						birthdayText.setText("1934" + "/"
								+ (Integer.valueOf(birthMonth) + 1) + "/"
								+ birthDay);
						updateProfileField("birthday", birthdayText
								.getText().toString().trim());

					} else {
						birthdayText.setText(birthYear + "/"
								+ (Integer.valueOf(birthMonth) + 1) + "/"
								+ birthDay);
						updateProfileField("birthday", birthdayText.getText()
								.toString().trim());
					}
				} catch (Exception e) {
					birthdayText.setText(birthYear + "/"
							+ (Integer.valueOf(birthMonth) + 1) + "/"
							+ birthDay);
					updateProfileField("birthday", birthdayText.getText()
							.toString().trim());
				}

			}
		}

	};
	/**
	 * countryName, provinceName and cityName hold the area being saved; showAreaDialog fills them
	 * before the request and showUpdateSuccess reads them after the reply.
	 */
	private String educationCode, districtCode, countryName, provinceName,
			cityName;
	private String nickname;
	/**
	 * True when the server's district string has a single token, which the code treats as a place
	 * outside the province list.
	 */
	private boolean isDistrictSingle;

	private boolean isWorkIllegal = false;

	/**
	 * Preselected positions for the height and age choice dialogs; if no entry matches the current
	 * text, they keep their last value.
	 */
	int heightIndex, ageIndex;
	/**
	 * True while the area being edited is the "other country" choice; it decides both the district
	 * format sent and how showUpdateSuccess prints the area.
	 */
	private boolean isTempOverseas = false;
	private boolean isNicknameEditable = true;
	private boolean isWorkEditable = true;

	/**
	 * Shows the spinner and posts one field/value pair to the update URL. The reply arrives in
	 * onResult under alterInformationAction, and onResult reads "field" and "value" from its
	 * entityParams to decide which row to update. An empty field name sends an empty map.
	 */
	private void updateProfileField(String field, String value) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		if (!"".equals(field)) {
			map.put("field", field);
			map.put("value", value);
		}
		RequestManager.getInstance().sendRequest(appContext, true, map, false,
				ServerConfig.alterInformationAction,
				ServerConfig.updateUserUrl, this, true);
	}

	/**
	 * Copies the profile JSON into the rows. The district is split on spaces: "中国 广东 深圳" gives
	 * country, province and city and displays "广东 深圳". A single token such as a foreign country is
	 * displayed as is and marks the area as single. A missing key throws, and the catch leaves
	 * every row after it unset.
	 */
	private void fillProfile(JSONObject jsonObject) {
		try {
			Log.e("wzzn", "object = " + jsonObject.toString());
			nickname = jsonObject.getString("nickname");
			nicknameText.setText(jsonObject.getString("nickname"));
			if (Integer.parseInt(jsonObject.getString("sex")) == 0) {
				sexText.setText(getResources().getString(R.string.woman_val) + " (不可修改)");
			} else {
				sexText.setText(getResources().getString(R.string.man_val) + " (不可修改)");
			}
			// When the app reports the age as locked ("1"), a note is appended here, and
			// openAuthorPage also hides the arrow and leaves the row without a click listener.
			if("1".equals(app.getAgeLocked())){
				birthdayText.setText(jsonObject.getString("age") + "岁" + " (不可修改)");
			}else{
				birthdayText.setText(jsonObject.getString("age") + "岁");
			}

			String districtTemp = jsonObject.getString("district");
			String[] temp = districtTemp.split(" ");
			if (temp.length > 1) {
				isDistrictSingle = false;
				countryName = temp[0];
				provinceName = temp[1];
				cityName = temp.length > 2 ? temp[2] : "";
				// A province token of "0" is replaced by fixed default province and city names
				// before display.
				if (temp[1].equals("0")) {
					provinceName = "北京";
				}
				if (temp[1].equals("0")) {
					cityName = "东城";
				}
				areaText.setText(provinceName + " " + cityName);

			} else {
				isDistrictSingle = true;
				countryName = districtTemp;
				provinceName = getString(R.string.other_country);
				cityName = districtTemp;
				areaText.setText(districtTemp);
			}
			Logger.debug("TAG", "areaDetail ： " + districtTemp);
			heightText.setText(jsonObject.getString("height") + "厘米");
			educationText.setText(jsonObject.getString("education"));
			workText.setText(jsonObject.getString("vocation"));

			// The comment and message flags from the reply feed the badge state before the tab
			// badges are redrawn.
			setNewComments(jsonObject.getBoolean("newcmts"));
			setLeftMsg(jsonObject.getString("leftmsgnew"));

			setBadgeVisibility(thirdBadge, sendCodeBadge, app.getThirdTabBadge(),
					app.getSecondTabBadge(), firthBadge,getMessageCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends an empty parameter map to the given URL. The reply comes back in onResult tagged with
	 * getInformationAction, whatever URL was used.
	 */
	private void requestProfile(String action) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		RequestManager.getInstance().sendRequest(appContext, true, map, false,
				ServerConfig.getInformationAction, action, this, true);
	}

	/**
	 * Storing the current text in vocation first lets showUpdateFailure restore it if the server
	 * rejects the new value.
	 */
	private void showVocationDialog(String vocationSub) {

		vocation = vocationSub;
		LayoutInflater inflater2 = LayoutInflater.from(getApplicationContext());
		final View view = inflater2.inflate(R.layout.information_edit, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.edit_contact_item);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText("请输入职业（限8字）");
		view.findViewById(R.id.edit_contact_weixin_item).setVisibility(View.GONE);
		view.findViewById(R.id.qq_wx_tishi).setVisibility(View.GONE);
		editText.setHint("职业必填");
		// The input filter caps typing at 8 characters, while the confirm handler separately
		// refuses text longer than 12.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		AlertDialog.Builder builder = new Builder(this);
		builder.setView(view);
		editText.setText(vocationSub);
		try {
			editText.setSelection(vocationSub.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		builder.setPositiveButton(getText(R.string.trues),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							String vocation = editText.getText().toString()
									.trim();
							boolean containNum = RegisteSecondActivity
									.containsDigit(vocation);
							Pattern p = Pattern
									.compile("([\u4e00-\u9fa5]*|[\\w]*|[^\\s])");
							Matcher m = p.matcher(vocation);
							
							boolean isOk = m.matches();

							Pattern Epattern = Pattern
									.compile("[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]");
							Matcher emojiMatcher = Epattern.matcher(vocation);
							boolean isFalse = emojiMatcher.find();

							int length = vocation.length();
							// Empty input gets the "required" toast. Otherwise the text is
							// prefixed with a space, cleaned by TextCleaner and trimmed; if
							// nothing is left, an invalid-characters toast is shown.
							if (!"".equals(vocation) && vocation != null) {
									{

										String contentTextTemp = " "
												+ editText.getText().toString()
														.trim();
										String contentTextString = TextCleaner
												.stripInvalidChars(contentTextTemp);
										if (TextUtils
												.isEmpty(contentTextString
														.trim())) {
											Toast.makeText(
													getApplicationContext(),
													R.string.emoj_name, Toast.LENGTH_SHORT)
													.show();
										} else if (length > 12) {
											Toast.makeText(
													MyInformation.this,
													"职业不能超过12个字", 0).show();
										} else {
											// Angle brackets are removed, and quotes are swapped
											// for full-width lookalikes before sending, so 'a"b'
											// is sent as ‘a“b.
											contentTextString = contentTextString
													.replace("<", "");
											contentTextString = contentTextString
													.replace(">", "");
											updateProfileField(
													"vocation",
													contentTextString
															.replaceAll("'",
																	"‘")
															.replaceAll("\"",
																	"“")
															.replaceAll("<",
																	"＜"));
										}

									}

							} else {
								Toast.makeText(MyInformation.this, "职业不能为空", 0)
										.show();

							}

						} catch (Exception e) {
							e.printStackTrace();
							// Any exception in this handler closes the whole screen, not just the
							// dialog.
							finish();

						}
					}
				});

		builder.setNegativeButton(getText(R.string.falses),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();

		dialog.show();

	}

	/**
	 * The current row text is matched against the height array to preselect it. Picking an entry
	 * shows it and sends its first three characters, so "175厘米" becomes "175"; every entry must
	 * therefore be at least three characters long.
	 */
	private void showHeightDialog(String heightSub) {
		final String[] heights = getResources().getStringArray(R.array.heigh);
		for (int i = 0; i < heights.length; i++) {
			if (heightSub.equals(heights[i])) {
				heightIndex = i;
			}
		}
		Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.register_selsect_height))
				.setSingleChoiceItems(R.array.heigh, heightIndex,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								heightText.setText(heights[which]);
								updateProfileField("height", heightText
										.getText().toString().substring(0, 3)
										.toString());
								dialog.dismiss();
							}
						});
		Dialog heightDialog = builder.create();

		heightDialog.show();
	}

	/**
	 * The row text is written at once, before the server replies. If the server rejects it,
	 * showUpdateFailure restores the value cached in nickname.
	 */
	private void showNicknameDialog(String nicknameSub) {
		LayoutInflater inflater2 = LayoutInflater.from(getApplicationContext());
		final View view = inflater2.inflate(R.layout.information_edit, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.edit_contact_item);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText("请输入昵称（限12字，禁含联系方式）");
		view.findViewById(R.id.edit_contact_weixin_item).setVisibility(View.GONE);
		view.findViewById(R.id.qq_wx_tishi).setVisibility(View.GONE);
		editText.setHint("昵称必填");
		AlertDialog.Builder builder = new Builder(this);
		builder.setView(view);
		editText.setText(nicknameSub);
		editText.setSelection(nicknameSub.length());

		builder.setPositiveButton(getText(R.string.trues),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							String nickname = editText.getText().toString()
									.trim();
							Pattern p = Pattern
									.compile("([\u4e00-\u9fa5]*|[\\w]*|[\\d]*|[^\\s])");
							Matcher m = p.matcher(nickname);

							boolean isOk = m.matches();
							
							Pattern p2 = Pattern
									.compile("[0-9]*");
							Matcher m2 = p2.matcher(nickname);

							boolean isOk2 = m2.matches();

							Pattern Epattern = Pattern
									.compile("[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]");
							Matcher emojiMatcher = Epattern.matcher(nickname);
							boolean isFalse = emojiMatcher.find();

							int length = nickname.length();

							// Order of checks: empty, then any "<" or ">", then text that is empty
							// after cleaning, then length over 12, then a cleaned value of "0".
							// Only text that passes all of them and differs from the current
							// nickname is shown and sent.
							if (nickname == null || "".equals(nickname)) {
								Toast.makeText(MyInformation.this,
										R.string.register_nick_null, 0).show();

							} else if (nickname.contains("<")) {
								Toast.makeText(getApplicationContext(),
										R.string.emoj_name, Toast.LENGTH_SHORT)
										.show();
							} else if (nickname.contains(">")) {
								Toast.makeText(getApplicationContext(),
										R.string.emoj_name, Toast.LENGTH_SHORT)
										.show();
							}
								else 
									{
								String contentTextTemp = " "
										+ editText.getText().toString().trim();
								String contentTextString = TextCleaner
										.stripInvalidChars(contentTextTemp);
								if (TextUtils.isEmpty(contentTextString.trim())) {
									Toast.makeText(
											getApplicationContext(),
											R.string.emoj_name, Toast.LENGTH_SHORT)
											.show();
								} else if (length > 12) {
									Toast.makeText(MyInformation.this,
											R.string.register_nick_dayu, 0).show();
								} else {
									if("0".equals(contentTextString.trim())){
										Toast.makeText(
												getApplicationContext(),
												getText(R.string.content_illegal_words), Toast.LENGTH_SHORT).show();
									}else{
												// An unchanged nickname sends nothing, so no success
												// toast appears.
												if (contentTextString.equals(nicknameSub)) {
												} else {
													nicknameText
															.setText(contentTextString
																	.replaceAll(
																			"'",
																			"‘")
																	.replaceAll(
																			"\"",
																			"“")
																	.replaceAll(
																			"<",
																			"＜"));
													updateProfileField(
															"nickname",
															contentTextString
																	.replaceAll(
																			"'",
																			"‘")
																	.replaceAll(
																			"\"",
																			"“")
																	.replaceAll(
																			"<",
																			"＜"));
												}
											}
									}

							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		builder.setNegativeButton(getText(R.string.falses),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Binds every view and registers this activity as their click listener. It must run after
	 * setContentView and before any request, because updateProfileField and the result callbacks
	 * use progressBar. The sex row gets no listener, so it cannot be edited from here.
	 */
	private void openAuthorPage() {
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		backButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.tab_title);
		textView.setText(R.string.ghmpzl);

		nicknameRow = (RelativeLayout) findViewById(R.id.relative_nickname);
		nicknameRow.setOnClickListener(this);
		nicknameText = (TextView) findViewById(R.id.nick_content);

		sexText = (TextView) findViewById(R.id.sex_content);

		birthdayRow = (RelativeLayout) findViewById(R.id.relative_data);
		birthdayText = (TextView) findViewById(R.id.birthday_content);
		birthdayArrow = (ImageView) findViewById(R.id.birthday_sub);
		// With a locked age the birthday row gets no listener, so the age dialog cannot be opened
		// from it.
		if("1".equals(app.getAgeLocked())){
			birthdayArrow.setVisibility(View.GONE);
		}else{
			birthdayArrow.setVisibility(View.VISIBLE);
			birthdayRow.setOnClickListener(this);
		}
		areaRow = (RelativeLayout) findViewById(R.id.relative_area);
		areaRow.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.area_content);

		heightRow = (RelativeLayout) findViewById(R.id.relative_height);
		heightRow.setOnClickListener(this);
		heightText = (TextView) findViewById(R.id.height_content);

		educationRow = (RelativeLayout) findViewById(R.id.relative_education);
		educationRow.setOnClickListener(this);
		educationText = (TextView) findViewById(R.id.education_content);

		workRow = (RelativeLayout) findViewById(R.id.relative_work);
		workRow.setOnClickListener(this);
		workText = (TextView) findViewById(R.id.work_content);

		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		sendCodeBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdBadge = (TextView) findViewById(R.id.third_base_image_view_new);
		firthBadge = (TextView) findViewById(R.id.firth_base_image_view_new);

		progressBar = (ProgressBar) findViewById(R.id.progress);

		firthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);

	}

	/**
	 * Shows the education list and maps positions 0 to 5 to codes "1" to "6"; picking position 2,
	 * for example, shows the matching label and sends "3". The row text changes before the server
	 * replies, and other positions do nothing.
	 */
	private void closeActivity() {
		Builder builder = new AlertDialog.Builder(this).setTitle(
				getText(R.string.register_selsect_education)).setItems(
				R.array.education_regeist, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							educationText.setText(R.string.zhuan_educations);
							educationCode = "1";
							updateProfileField("education", educationCode);
							break;
						case 1:
							educationText.setText(R.string.zhuan_educationsss);
							educationCode = "2";
							updateProfileField("education", educationCode);
								break;
						case 2:
							educationText.setText(R.string.ben_educationss);
							educationCode = "3";
							updateProfileField("education", educationCode);
							break;
						case 3:
							educationText.setText(R.string.shuo_educationss);
							educationCode = "4";
							updateProfileField("education", educationCode);
							break;
						case 4:
							educationText.setText(R.string.bo_educationss);
							educationCode = "5";
							updateProfileField("education", educationCode);
							break;
						case 5:
							educationText.setText(R.string.boshihou_educationss);
							educationCode = "6";
							updateProfileField("education", educationCode);
							break;
						}

					}
				});
		Dialog educationDialog = builder.create();

		educationDialog.show();

	}

	/**
	 * Preselects the entry equal to the current birthday row text. It sends the first two
	 * characters of the chosen entry, so "25岁" sends "25"; a successful age update also sets the
	 * profile and list refresh flags in onResult.
	 */
	private void showAgeDialog() {
		final String[] ages = getResources().getStringArray(R.array.age_register);
		String ageSub = birthdayText.getText().toString();
		for (int i = 0; i < ages.length; i++) {
			if (ageSub.equals(ages[i])) {
				ageIndex = i;
			}
		}
		Builder builder = new AlertDialog.Builder(this).setTitle(
				getString(R.string.select_age)).setSingleChoiceItems(
				R.array.age_register, ageIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						birthdayText.setText(ages[which]);
						updateProfileField("age", birthdayText.getText()
								.toString().substring(0, 2));
						dialog.dismiss();

					}
				});
		Dialog ageDialog = builder.create();

		ageDialog.show();
	}

	/**
	 * Codes for the current province and city spinner choices, read by the area dialog's confirm
	 * button.
	 */
	String provinceId, cityId;

	/**
	 * Builds a two-spinner region picker from the current area text. Province codes come from an
	 * array parallel to the province names, and city codes come from RegionHelper in the same
	 * order as the city adapter. Index i in a spinner therefore maps to index i in its code array.
	 */
	private void showAreaDialog() {
		LayoutInflater inflater2 = LayoutInflater.from(this);
		final View view = inflater2.inflate(R.layout.search_area_item, null);
		final Spinner spinnerProvince = (Spinner) view
				.findViewById(R.id.spinner4);
		final Spinner spinnerCity = (Spinner) view.findViewById(R.id.spinner5);
		defaultDistrictId = 100;
		countryId = "10001";
		defaultCityId = "1000105";

		String areaDetail = areaText.getText().toString();
		String[] areaArr = areaDetail.split(" ");

		// One token means a foreign place, and the "other country" entry is preselected. With two
		// tokens, isTempOverseas copies the previous isDistrictSingle before that flag is cleared.
		if (areaArr.length == 1) {
			isDistrictSingle = true;
			isTempOverseas = isDistrictSingle;
			countryName = areaArr[0];
			provinceName = getString(R.string.other_country);
			cityName = areaArr[0];
		} else if (areaArr.length == 2) {
			isTempOverseas = isDistrictSingle;
			provinceName = areaArr[0];
			cityName = areaArr[1];
			isDistrictSingle = false;
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.register_province_temp,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProvince.setAdapter(adapter);

		String[] proviinceCodeArray = getResources().getStringArray(
				R.array.register_province_temp_num);
		String[] cityCodeArray;

		// Preselects the matching province and its code; if no name matches, provinceId keeps
		// whatever it held before.
		for (int i = 0; i < spinnerProvince.getCount(); i++) {
			String str = spinnerProvince.getItemAtPosition(i).toString();
			if (provinceName.equals(str)) {
				// 直接选上
				spinnerProvince.setSelection(i, true);
				provinceId = proviinceCodeArray[i];
				break;
			}
		}

		Logger.debug("TAG", "mProvince = " + provinceName);
		ArrayAdapter<CharSequence> adapter2 = RegionHelper
				.createCityAdapter(this, provinceName);
		if (adapter2 != null) {
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCity.setAdapter(adapter2);
		}
		// 选城市
		cityCodeArray = RegionHelper.getCityNumbers(this, provinceName);
		// Same lookup for the city, which sets cityId only on a match.
		for (int j = 0; j < spinnerCity.getCount(); j++) {
			if (cityName.equals(spinnerCity.getItemAtPosition(j))) {
				// 直接选上
				spinnerCity.setSelection(j, true);
				cityId = cityCodeArray[j];
				break;
			}
		}

		// A new province choice sets the overseas flag and province code, then swaps in that
		// province's city list, which replaces the city selection.
		spinnerProvince.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String item = spinnerProvince.getSelectedItem().toString();
				if (item.equals(getString(R.string.other_country))) {
					isTempOverseas = true;
				} else {
					isTempOverseas = false;
				}
				String[] proviinceCodeArray = getResources().getStringArray(
						R.array.register_province_temp_num);
				provinceId = proviinceCodeArray[arg2];

				ArrayAdapter<CharSequence> adapter2 = RegionHelper
						.createCityAdapter(MyInformation.this, item);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCity.setAdapter(adapter2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The city codes are fetched again for the currently selected province, so arg2 indexes
		// the list that matches the visible cities.
		spinnerCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String item = spinnerProvince.getSelectedItem().toString();
				String[] cityCodeArray = RegionHelper.getCityNumbers(
						MyInformation.this, item);
				cityId = cityCodeArray[arg2];

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setTitle("请选择地区").setView(view)
				.setPositiveButton(getText(R.string.trues), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For the "other country" choice, the second spinner's item is stored as
						// the country and the province and city names are cleared.
						if (isTempOverseas) {
							// 选择其它国家，spinnerCity表示的是国家
							countryName = spinnerCity.getSelectedItem()
									.toString();
							provinceName = "";
							cityName = "";
						} else {
							countryName = "中国";
							provinceName = spinnerProvince.getSelectedItem()
									.toString();
							cityName = spinnerCity.getSelectedItem().toString();
						}
						// districtCode defaults to "100" and takes cityId only for province code
						// "10035"; any other province copies its codes into countryId and
						// defaultCityId. With the reset defaults the value sent would be
						// "100|10001|1000105", while an overseas choice sends districtCode alone.
						districtCode = "100";
						if("10035".equals(provinceId)){
							districtCode = cityId;
						}else{
							countryId = provinceId;
							defaultCityId = cityId;
						}

						if (isTempOverseas) {
							updateProfileField("district", districtCode);
						} else {
							String districtData = districtCode + "|"
									+ countryId + "|" + defaultCityId;
							updateProfileField("district", districtData);
						}
					}
				})
				.setNeutralButton(getText(R.string.falses), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		final AlertDialog mLocateDialog = alertBuilder.create();

		mLocateDialog.show();
	}

	/**
	 * The tab rows pass fixed indexes to navigateTo; the third row uses 3 and the fourth uses 2.
	 * The remaining cases open the edit dialog for their row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_first:
			navigateTo(0);

			break;
		case R.id.relative_sencode:
			navigateTo(1);
			break;
		case R.id.relative_third:
			navigateTo(3);
			break;
		case R.id.relative_four:
			navigateTo(2);
			break;
		case R.id.relative_firth:
			navigateTo(4);
			break;
		case R.id.relative_nickname:
			String nickSub = nicknameText.getText().toString().trim();
			showNicknameDialog(nickSub);
			break;
		case R.id.relative_data:
			if (isAgeEditable) {
				showAgeDialog();
			}
			break;
		case R.id.relative_area:
			showAreaDialog();
			break;
		case R.id.relative_height:
			String heightSub = heightText.getText().toString().trim();
			showHeightDialog(heightSub);
			break;
		case R.id.relative_education:

			closeActivity();
			break;
		case R.id.relative_work:
			// Clearing the flag keeps an earlier vocation rejection from affecting the failure
			// handling of a later request.
			isWorkIllegal = false;
			String workSub = workText.getText().toString().trim();
			showVocationDialog(workSub);
			break;
		case R.id.tab_top_left_button:
			Logger.debug("TAG", MyInformation.class.getName() + "   " + app.getThirdTabBadge() + "             " + app.getSecondTabBadge());
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

	/**
	 * Order matters: the layout is set before openAuthorPage looks up views, and views are bound
	 * before requestProfile shows the spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_information);
		subActivities.add(this);
		openAuthorPage();
		requestProfile(ServerConfig.myCardUrl);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance().saveUuid(
				ServerConfig.getInformationAction);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Badges are redrawn on every return to this screen, not only when the profile loads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		setBadgeVisibility(thirdBadge, sendCodeBadge, app.getThirdTabBadge(),
				app.getSecondTabBadge(), firthBadge,getMessageCount());

	}

	/**
	 * Back closes the screen with the same slide animation as the back button and returns false.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFalse = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyInformation.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isFalse;
	}

	/**
	 * Hides the spinner for any failed request; the row text set before the request stays as it
	 * is.
	 */
	@Override
	public void onError2(String action, VolleyError volleyError, Map<String, String> entityParams, boolean once, Object entity) {
		super.onError2(action, volleyError, entityParams, once, entity);
		progressBar.setVisibility(View.GONE);

	}

	/**
	 * The "isfalse" code sets the outcome of both actions. For a profile fetch, 1 opens login with
	 * type "1", 2 opens the registration step, and any other value fills the rows; this screen
	 * stays underneath because it is not finished. For an update, 0 means saved, 6 means the
	 * content was refused, and anything else shows a plain failure toast. Any exception shows the
	 * generic error toast.
	 */
	@Override
	public void onResult(String action, JSONObject object, Map<String, String> entityParams, boolean once, Object entity) {
		super.onResult(action, object, entityParams, once, entity);
		progressBar.setVisibility(View.GONE);
		try {
			if (action.equals(ServerConfig.getInformationAction)) {
				if("false|1".equals(object)){
					Toast.makeText(getApplicationContext(), R.string.error, 0).show();
					return;
				}
				int isRegister = object.getInt("isfalse");
				if (1 == isRegister) {
					Intent intent = new Intent(MyInformation.this,
							LoginActivity.class);

					intent.putExtra("type", "1");

					startActivity(intent);

				} else if (2 == isRegister) {
					Intent intent = new Intent(MyInformation.this,
							RegisterThird.class);

					startActivity(intent);

				} else {
					fillProfile(object);
				}
			} else if (action.equals(ServerConfig.alterInformationAction)) {
				int success = object.getInt("isfalse");
				String field = entityParams.get("field");
				String value = entityParams.get("value");
				// On success the cached values that later restores and displays depend on are
				// updated first, then showUpdateSuccess redraws the rows.
				if (success == 0) {
					if ("nickname".equals(field)) {
						nickname = value;
						app.setNickname(nickname);
					}
					if ("vocation".equals(field)) {
						vocation = value;
					}
					if ("district".equals(field)) {
						isDistrictChanged = true;
					}
					if ("age".equals(field)) {
						ConfigManager.getInstance().setNeedRefreshProfile(true);
						ConfigManager.getInstance().setNeedRefreshList(true);
					}
					showUpdateSuccess();

				} else if (6 == success) {// 信息违法
					if("nickname".equals(field)){
						updateResult = "1";
					}else{
						updateResult = "0";
					}
					if ("vocation".equals(field)) {
						isWorkIllegal = true;
						updateResult = vocation;
					}
					showUpdateFailure();
				} else {
					Toast.makeText(getApplicationContext(), "修改资料失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The area text is rebuilt after every successful update while isDistrictChanged is set, not
	 * only after district edits. It shows the country alone when overseas, the city alone when the
	 * province is "other country", and "province city" otherwise. The work row shows the cached
	 * vocation when it is not empty.
	 */
	private void showUpdateSuccess() {
		Logger.debug("TAG", "tempIsOtherCountry = " + isTempOverseas);
		if (isDistrictChanged) {
			if (isTempOverseas) {
				areaText.setText(countryName);
			} else {
				if (getString(R.string.other_country).equals(provinceName)) {
					areaText.setText(cityName);
				} else {
					areaText.setText(provinceName + " " + cityName);
				}
			}
		}
		if (!TextUtils.isEmpty(vocation)) {
			workText.setText(vocation);
		}

		Toast.makeText(getApplicationContext(), "修改资料成功！", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * A rejected nickname puts back the cached nickname, and a rejected vocation puts back the
	 * text saved when the dialog opened; each shows its own message.
	 */
	private void showUpdateFailure() {
		if ("1".equals(updateResult)) {
			nicknameText.setText(nickname);
			Toast.makeText(getApplicationContext(), getString(R.string.content_illegal_words),
					Toast.LENGTH_SHORT).show();
		}

		if (!isDistrictChanged) {
			Toast.makeText(getApplicationContext(), "修改资料失败！", Toast.LENGTH_SHORT)
					.show();
		}
		if (isWorkIllegal) {
			workText.setText(vocation);
			Toast.makeText(getApplicationContext(), getString(R.string.work_content_illegal),
					Toast.LENGTH_SHORT).show();
		}
	}

}
