/*
 * Shows the signed-in user's profile and lets them edit one field at a time. onCreate binds the
 * views and requests the profile card. notifySuccess routes each reply by its action: a profile
 * reply fills the views through fillProfile or opens login or registration, and an update reply is
 * matched back to its field through the request params. updateProfile sends a single field/value
 * pair. The region fields (province, city, district), the area-mode flags and the pending vocation
 * and rejection flags carry state from a dialog, through the request, to the reply handlers that
 * redraw the views.
 */
package com.dallano.garmemex.myzone;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick handles every profile row, the bottom tab bar and the back button; the edit dialogs
 * report back through listener classes that receive this activity.
 */
public class MyInformation extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * onClick opens the age dialog only while this is true.
	 */
	private boolean birthdayEditable = true;

	private String nickname;
	private Button backButton;
	private TextView areaView;
	String selectedRegion;
	TextView birthdayView;
	TextView nicknameView;
	String pendingValue;
	String city;
	String district;
	/**
	 * True when the stored district has no space, i.e. a single foreign-country value rather than
	 * a province/city/district triple.
	 */
	private boolean otherCountry;
	private TextView sexView;
	private TextView sendCodeStatusView;
	private TextView thirdStatusView;
	private TextView firthStatusView;
	TextView heightView;
	TextView educationView;
	private TextView workView;
	private ImageView birthdayArrow;
	private RelativeLayout nicknameRow;
	private RelativeLayout birthdayRow;
	private RelativeLayout heightRow;
	private RelativeLayout educationRow;
	private RelativeLayout workRow;
	private RelativeLayout areaRow;
	private ProgressBar progressBar;
	/**
	 * Both default ids are overwritten with fixed values each time the area dialog opens.
	 */
	String defaultProvinceId = "";
	String defaultCityId = "";
	private int searchRange = 100;
	int defaultBirthYear = 1990;
	int defaultBirthMonth = 1;
	int defaultBirthDay = 1;
	Calendar calendar = Calendar.getInstance();

	/**
	 * showUpdateFailure restores the previous nickname and shows the illegal-words toast only when
	 * this equals "1".
	 */
	private String illegalFlag = "0";
	/**
	 * Gates the area redraw in showUpdateSuccess; a successful district update sets it to true.
	 */
	private boolean updateSuccess = true;
	/**
	 * Holds the job text: set to the current text when the job dialog opens and to the new value
	 * when a vocation update succeeds; showUpdateSuccess copies it to workView only when
	 * non-empty.
	 */
	private String vocationValue = "";
	private boolean saving = false;
	private DatePickerDialog.OnDateSetListener dateListener = new BirthdayDateSetListener(this);
	/**
	 * Records the area mode as it was when the area dialog opened; showUpdateSuccess uses it to
	 * pick the display format after a district update.
	 */
	boolean tempIsOtherCountry = false;
	/**
	 * Set by a rejected vocation update and cleared on each click of the work row, so the
	 * illegal-work toast follows only the latest attempt.
	 */
	private boolean workIllegal = false;
	String province;
	private boolean contentChanged = true;
	private boolean firstLoad = true;
	String provinceCode;
	String cityCode;
	String educationCode;

	/**
	 * With an empty column no field/value keys are sent; notifySuccess then reads both as null and
	 * matches none of the field branches. The progress bar shown here is hidden again in
	 * notifyError or notifySuccess.
	 */
	void updateProfile(String column, String value){
		progressBar.setVisibility(View.VISIBLE);
		final Map<String, String> params = new HashMap<String, String>();
		if(!"".equals(column)){
			params.put("field", column);
			params.put("value", value);
		}
		RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.alterInformationAction, ApiConstants.updateUserUrl,this, true);
	}

	/**
	 * Any missing key or non-numeric sex throws, is caught and printed, and leaves the views
	 * filled before the failure with their new values and the rest unchanged.
	 */
	private void fillProfile(JSONObject object){
		try {
			Log.e("demoapp", "object = " + object.toString());
			nickname = object.getString("nickname");
			nicknameView.setText(object.getString("nickname"));
			// 0 shows the woman label and any other number shows the man label; both carry a fixed
			// suffix.
			int sex = Integer.parseInt(object.getString("sex"));
			if(sex == 0){
				sexView.setText(getResources().getString(R.string.woman_val) + " (不可修改)");
			}else{
				sexView.setText(getResources().getString(R.string.man_val) + " (不可修改)");
			}
			// Age lock flag "1" marks the age as fixed. initViews then also hides the
			// arrow and leaves the row without a listener.
			if("1".equals(app.getSincerity())){
				birthdayView.setText(object.getString("age") + "岁" + " (不可修改)");
			}else{
				birthdayView.setText(object.getString("age") + "岁");
			}
			// Example: "A B C" gives province A, city B, district C and shows "B C"; "A B" leaves
			// district empty; a single token "X" (or an empty string) is treated as another
			// country and shows "X".
			String areaDetail = object.getString("district");
			// a single value without spaces means another country
			String[] areas = areaDetail.split(" ");
			if (areas.length > 1) {
				otherCountry = false;
				province = areas[0];
				city = areas[1];
				district = areas.length > 2 ? areas[2] : "";
				// A second token of "0" replaces both city and district with fixed default names
				// before display.
				if(areas[1].equals("0")){
					city = "北京";
				}
				if(areas[1].equals("0")){
					district = "东城";
				}
				areaView.setText(city + " " + district);
			} else {
				otherCountry = true;
				province = areaDetail;
				city = getString(R.string.other_country);
				district = areaDetail;
				areaView.setText(province);
			}
			Logger.info("TAG", "areaDetail ： " + areaDetail);
			heightView.setText(object.getString("height") + "厘米");
			educationView.setText(object.getString("education"));
			workView.setText(object.getString("vocation"));
			// The comment and message badges are updated before the header views are redrawn with
			// the current tab.
			setNewCmts(object.getBoolean("newcmts"));
			setLeftMsg(object.getString("leftmsgnew"));
			updateHeaderViews(thirdStatusView, sendCodeStatusView, app.isLocked(), app.getNewChatFriend(), firthStatusView,
					getCurrentTab());
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Sends an empty parameter map; the reply comes back to notifySuccess under
	 * getInformationAction.
	 */
	private void requestInfo(String url){
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String,String> params = new HashMap<String,String>();
		RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.getInformationAction, url, this, true);
	}

	@Override
	public void notifyError(String action, VolleyError error, Map params, boolean fromCache, Object token) {
		super.notifyError(action, error, params, fromCache, token);
		// Hides the spinner on failure too, so it never stays visible after a request ends.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void notifySuccess(String action, JSONObject responseJson, Map params, boolean fromCache, Object extra) {
		super.notifySuccess(action, responseJson, params, fromCache, extra);
		progressBar.setVisibility(View.GONE);
		try {
			if(action.equals(ApiConstants.getInformationAction)){
				if ("false|1".equals(responseJson)) {
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
					return;
				}
				// isfalse 1 opens login with type "1", 2 opens RegisterThird, and any other value
				// fills the profile; this activity stays open in the first two cases.
				int isfalse = responseJson.getInt("isfalse");
				if(1 == isfalse){
					Intent intent = new Intent(this,LoginActivity.class);
					intent.putExtra("type","1");
					startActivity(intent);
				}else if(2 == isfalse){
					startActivity(new Intent(this,RegisterThird.class));
				}else{
					fillProfile(responseJson);
				}
			}else if(action.equals(ApiConstants.alterInformationAction)){
				int isfalse = responseJson.getInt("isfalse");
				// params is the map built in updateProfile, so these are the field and value of
				// the request this reply answers.
				final String field = (String) params.get("field");
				final String value = (String) params.get("value");
				if(isfalse == 0){
					if("nickname".equals(field)){
						nickname = value;
						app.setNickname(nickname);
					}
					if("vocation".equals(field)){
						vocationValue = value;
					}
					if("district".equals(field)){
						updateSuccess = true;
					}
					// A successful age change turns on the auto-play and show-avatar settings
					// flags.
					if("age".equals(field)){
						SettingsFlags.getInstance().setAutoPlay(true);
						SettingsFlags.getInstance().setShowAvatar(true);
					}
					showUpdateSuccess();
				}else if(6 == isfalse){
					if("nickname".equals(field)){
						illegalFlag = "1";
					}else{
						illegalFlag = "0";
					}
					if("vocation".equals(field)){
						workIllegal = true;
						illegalFlag = vocationValue;
					}
					showUpdateFailure();
				}else{
					Toast.makeText(getApplicationContext(), "修改资料失败！" , Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the current text before editing, so a rejected vocation can restore it in
	 * showUpdateFailure. Input is capped at 8 characters, and the confirm listener receives the
	 * EditText.
	 */
	private void showJobDialog(String data) {
		vocationValue = data;
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		View view = factory.inflate(R.layout.information_edit, null);
		final EditText et = (EditText) view.findViewById(R.id.edit_contact_item);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText("请输入职业（限8字）");
		view.findViewById(R.id.edit_contact_weixin_item).setVisibility(View.GONE);
		view.findViewById(R.id.qq_wx_tishi).setVisibility(View.GONE);
		et.setHint("职业必填");
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(view);
		et.setText(data);
		try {
			et.setSelection(data.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		alertDialogBuilder.setPositiveButton(getText(R.string.trues), new VocationDialogClickListener(this, et));

		alertDialogBuilder.setNegativeButton(getText(R.string.falses), new MyInformationCancelListener(this));
		// 创建AlertDialog对象
		AlertDialog alertDialog = alertDialogBuilder.create();
		// 显示对话框
		alertDialog.show();
	}

	/**
	 * Kept across openings: if the current height matches no array entry, the previous index (0 at
	 * first) stays selected; if it matches, the last matching index wins.
	 */
	int heightIndex;
	private void showHeightDialog(String nowValue) {
		String[] height = getResources().getStringArray(R.array.heigh);
		for(int i =0; i<height.length;i++){
			if(nowValue.equals(height[i])){
				heightIndex = i;
			}
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.register_selsect_height))
				.setSingleChoiceItems(R.array.heigh, heightIndex, new HeightDialogClickListener(this, height)).create();
		alertDialog.show();
	}

	/**
	 * Caps input at 12 characters and passes the original nickname to the confirm listener along
	 * with the EditText.
	 */
	private void showNicknameDialog(String data) {
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		View view = factory.inflate(R.layout.information_edit, null);
		final EditText et = (EditText) view.findViewById(R.id.edit_contact_item);
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText("请输入昵称（限12字）");
		view.findViewById(R.id.edit_contact_weixin_item).setVisibility(View.GONE);
		view.findViewById(R.id.qq_wx_tishi).setVisibility(View.GONE);
		et.setHint("昵称必填");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(view);
		et.setText(data);
		et.setSelection(data.length());
		alertDialogBuilder.setPositiveButton(getText(R.string.trues), new NicknameDialogClickListener(this, et, data));
		alertDialogBuilder.setNegativeButton(getText(R.string.falses), new MyInformationEmptyClickListener(this));
		// 创建AlertDialog对象
		AlertDialog alertDialog = alertDialogBuilder.create();
		// 显示对话框
		alertDialog.show();
	}

	/**
	 * Must run before requestInfo, because fillProfile and the progress handling use these views.
	 * When the age is locked, the birthday row gets no click listener. The tab layouts are
	 * inherited fields.
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tab_title)).setText(R.string.ghmpzl);
		nicknameRow = (RelativeLayout) findViewById(R.id.relative_nickname);
		nicknameRow.setOnClickListener(this);
		nicknameView = (TextView) findViewById(R.id.nick_content);
		sexView = (TextView) findViewById(R.id.sex_content);
		birthdayRow = (RelativeLayout) findViewById(R.id.relative_data);
		birthdayView = (TextView) findViewById(R.id.birthday_content);
		birthdayArrow = (ImageView) findViewById(R.id.birthday_sub);
		if ("1".equals(app.getSincerity())) {
			birthdayArrow.setVisibility(View.GONE);
		} else {
			birthdayArrow.setVisibility(View.VISIBLE);
			birthdayRow.setOnClickListener(this);
		}
		areaRow = (RelativeLayout) findViewById(R.id.relative_area);
		areaRow.setOnClickListener(this);
		areaView = (TextView) findViewById(R.id.area_content);
		heightRow = (RelativeLayout) findViewById(R.id.relative_height);
		heightRow.setOnClickListener(this);
		heightView = (TextView) findViewById(R.id.height_content);
		educationRow = (RelativeLayout) findViewById(R.id.relative_education);
		educationRow.setOnClickListener(this);
		educationView = (TextView) findViewById(R.id.education_content);
		workRow = (RelativeLayout) findViewById(R.id.relative_work);
		workRow.setOnClickListener(this);
		workView = (TextView) findViewById(R.id.work_content);
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relative_firth);
		sendCodeStatusView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdStatusView = (TextView) findViewById(R.id.third_base_image_view_new);
		firthStatusView = (TextView) findViewById(R.id.firth_base_image_view_new);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		layout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
	}

	/**
	 * A plain item list with no preselection; the chosen entry is handled by
	 * EducationDialogClickListener.
	 */
	private void showEducationDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.register_selsect_education))
				.setItems(R.array.education_regeist, new EducationDialogClickListener(this)).create().show();
	}

	/**
	 * Like heightIndex, keeps its previous value when no entry matches.
	 */
	int ageIndex;
	private void showAgeDialog() {
		final String[] ageArray = getResources().getStringArray(R.array.age_register);
		// Compares the full displayed text, including the unit suffix, with the array entries, so
		// a match needs identical formatting.
		String nowAge = birthdayView.getText().toString();
		for(int i=0;i<ageArray.length;i++){
			if(nowAge.equals(ageArray[i])){
				ageIndex = i;
			}
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.select_age))
				.setSingleChoiceItems(R.array.age_register, ageIndex, new AgeDialogClickListener(this, ageArray)).create();
		alertDialog.show();
	}

	/**
	 * Parses the displayed area text rather than the server fields: one word means another
	 * country, two words set city and district, and three or more keep the earlier values.
	 */
	private void showAreaDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.search_area_item, null);
		final Spinner citySpinner = (Spinner) view.findViewById(R.id.spinner4);
		final Spinner districtSpinner = (Spinner) view.findViewById(R.id.spinner5);

		searchRange = 100;
		defaultProvinceId = "10001";
		defaultCityId = "1000105";

		String location = areaView.getText().toString();
		String[] locationInfo = location.split(" ");
		// This branch also sets tempIsOtherCountry to true, so a later success shows the single
		// province value.
		if (locationInfo.length == 1) {
			otherCountry = true;
			tempIsOtherCountry = otherCountry;
			province = locationInfo[0];
			city = getString(R.string.other_country);
			district = locationInfo[0];
		} else if (locationInfo.length == 2) {
			// The old mode is captured before otherCountry is reset, so showUpdateSuccess formats
			// by the mode in force when the dialog opened.
			tempIsOtherCountry = otherCountry;
			city = locationInfo[0];
			district = locationInfo[1];
			otherCountry = false;
		}

		// The first spinner lists register_province_temp and is matched against city, which holds
		// the first displayed word; provinceCode comes from the parallel id array at the same
		// index.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.register_province_temp,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapter);
		String[] province_id = getResources().getStringArray(R.array.register_province_temp_num);
		for (int i = 0; i < citySpinner.getCount(); i++) {
			if (city.equals(citySpinner.getItemAtPosition(i).toString())) {
				citySpinner.setSelection(i, true);
				provinceCode = province_id[i];
				break;
			}
		}
		Logger.info("TAG", "mProvince = " + city);
		ArrayAdapter<CharSequence> adapter_city = RegionHelper.createCityAdapter(this, city);
		// If no city list exists, districtSpinner has no adapter, its count is 0, and the district search
		// below is skipped.
		if (adapter_city != null) {
			adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			districtSpinner.setAdapter(adapter_city);
		}
		// city_id must be index-aligned with the items of the districtSpinner adapter.
		String[] city_id = RegionHelper.getCityNumbers(this,city);
		// If the district is not found, cityCode keeps its previous value and no item is
		// preselected.
		for (int i = 0; i < districtSpinner.getCount(); i++) {
			if (district.equals(districtSpinner.getItemAtPosition(i))) {
				districtSpinner.setSelection(i, true);
				cityCode = city_id[i];
				break;
			}
		}

		citySpinner.setOnItemSelectedListener(new CountrySelectedListener(this, citySpinner, districtSpinner));
		districtSpinner.setOnItemSelectedListener(new CitySelectedListener(this, citySpinner));
		// The neutral button uses a no-op listener; the positive button reads both spinners
		// through DistrictDialogClickListener.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择地区").setView(view)
				.setPositiveButton(getText(R.string.trues), new DistrictDialogClickListener(this,districtSpinner,citySpinner))
				.setNeutralButton(getText(R.string.falses), new MyInformationNoopClickListener(this)).create();
		dialog.show();
	}

	/**
	 * Example: a foreign-mode dialog shows province; city equal to the other-country label shows
	 * district alone; otherwise "city district" is shown, e.g. "B C".
	 */
	private void showUpdateSuccess() {
		Logger.info("TAG", "tempIsOtherCountry = " + tempIsOtherCountry);
		if (updateSuccess) {
			if (tempIsOtherCountry) {
				areaView.setText(province);
			} else if (getString(R.string.other_country).equals(city)) {
				areaView.setText(district);
			} else {
				areaView.setText(city + " " + district);
			}
		}
		if (!TextUtils.isEmpty(vocationValue)) {
			workView.setText(vocationValue);
		}
		Toast.makeText(this.getApplicationContext(), "修改资料成功！", Toast.LENGTH_SHORT).show();

	}

	/**
	 * The three checks are independent, so one failed reply can raise more than one toast.
	 */
	private void showUpdateFailure() {

		if ("1".equals(illegalFlag)) {
			nicknameView.setText(nickname);
			Toast.makeText(this.getApplicationContext(), getString(R.string.content_illegal_words), Toast.LENGTH_SHORT)
					.show();
		}
		if (!updateSuccess) {
			Toast.makeText(this.getApplicationContext(), "修改资料失败！", Toast.LENGTH_SHORT).show();
		}
		if (workIllegal) {
			workView.setText(vocationValue);
			Toast.makeText(this.getApplicationContext(), getString(R.string.work_content_illegal), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Redraws the header badges on each return to this screen, since the lock and chat state
		// may have changed elsewhere.
		updateHeaderViews(thirdStatusView, sendCodeStatusView, app.isLocked(), app.getNewChatFriend(), firthStatusView, getCurrentTab());
	}

	@Override
	public void onClick(View v) {
		// The tab indices are not in layout order: the third layout switches to 3 and the fourth
		// to 2.
		switch (v.getId()) {
			case R.id.relative_first:
				switchTab(0);
				break;
			case R.id.relative_sencode:
				switchTab(1);
				break;
			case R.id.relative_third:
				switchTab(3);
				break;
			case R.id.relative_four:
				switchTab(2);
				break;

			case R.id.relative_firth:
				switchTab(4);
				break;

			case R.id.relative_nickname:
				showNicknameDialog(nicknameView.getText().toString().trim());
				break;
			case R.id.relative_data:
				if (birthdayEditable) {
					showAgeDialog();
				}
				break;

			case R.id.relative_area:
				showAreaDialog();
				break;
			case R.id.relative_height:
				showHeightDialog(heightView.getText().toString().trim());
				break;
			case R.id.relative_education:
				showEducationDialog();
				break;
			case R.id.relative_work:
				// Cleared before the dialog opens, so only a rejection of this edit shows the
				// illegal-work toast.
				workIllegal = false;
				showJobDialog(workView.getText().toString().trim());
				break;
			case R.id.tab_top_left_button:
				Logger.info("TAG", MyInformation.class.getName() + "   " + app.isLocked() + "             " + app.getNewChatFriend());
				// The back button finishes with the same slide-out animation as the hardware back
				// key.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initViews, or findViewById returns nothing to bind.
		setContentView(R.layout.my_information);

		// Registered in the inherited secondary-activity list.
		secondaryActivities.add(this);

		initViews();
		requestInfo(ApiConstants.myCardUrl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On destroy, the request manager saves the uuid for the profile-info action.
		RequestManager.getInstance().saveUuid(ApiConstants.getInformationAction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; it finishes with the slide animation and returns false
		// without passing the key to super.
		if (keyCode == 4) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
