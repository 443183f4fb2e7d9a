/*
 * First registration step: it collects a mobile number and a password, checks them on the device,
 * then asks the server to validate the number. The request carries a device description built from
 * telephony and Build data, and the button stays disabled until a RequestManager callback arrives.
 * handleCheckResult reads the server's "isfalse" code. Code 0 moves on to RegisteSecondActivity
 * with the mobile, password and safecode. Code 3 shows the already-registered hints, codes 4 and 5
 * open a device dialog, and other codes show toasts. Both inputs survive state saving, and the
 * static clearOnResume flag can empty them on the next resume.
 */
package com.garmemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.myzone.UserAgreeMent;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.userdefind.view.KeyboardLayout;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener, ResponseCallback {
	private ProgressBar progressBar;
	private TextView userNameHint, passwordHint;
	private TextView idHint;
	private TextView idClickHint;
	private ScrollView scrollView;
	EditText userNameInput, passwordInput;
	private Button returnButton;
	private Button registerButton;
	private int errorCode;
	private boolean contractAgreed;
	String safeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity joins the tertiary list before its views are set up and the secondary list
		// afterwards, so other screens can close it through either list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		app = (MyApplication) getApplication();
		tertiaryActivities.add(this);
		initViews();
		secondaryActivities.add(this);
	}

	/**
	 * 设置主界面各个控件
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		KeyboardLayout view = (KeyboardLayout) findViewById(R.id.register_main);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		scrollView = (ScrollView) findViewById(R.id.register_sc);
		returnButton = (Button) findViewById(R.id.register_return);

		userNameInput = (EditText) findViewById(R.id.user_name);// 用户名是手机号码
		// The "userName" extra is optional: a missing extra is only logged. The caret is put at
		// the end of the filled-in number.
		try {
			userNameInput.setText(getIntent().getExtras().get("userName").toString());
			userNameInput.setSelection(getIntent().getExtras().get("userName").toString().length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		passwordInput = (EditText) findViewById(R.id.user_name_password);
		// Unlike userName, this read has no guard, so the launching intent must carry extras with
		// a "passwd" entry, or onCreate throws.
		passwordInput.setText(getIntent().getExtras().get("passwd").toString());
		registerButton = (Button) findViewById(R.id.register_first);
		userNameHint = (TextView) findViewById(R.id.user_name_tishi);

		passwordHint = (TextView) findViewById(R.id.password_tishi);
		idHint = (TextView) findViewById(R.id.text_tishi_id);
		idHint.setOnClickListener(this);
		idClickHint = (TextView) findViewById(R.id.text_tishi_id_click);
		idClickHint.setOnClickListener(this);

		TextView agreementView = (TextView) findViewById(R.id.regist_sencode_xieyi);
		String agreementText = this.getText(R.string.register_xieyii).toString();
		Spanned agreementHtml = Html.fromHtml(agreementText);
		SpannableString agreementSpan = new SpannableString(agreementHtml);
		// The click span and white background cover the last eight characters, counted on the
		// unparsed resource string. For a 20-character string they cover offsets 12 to 20 of the
		// parsed text.
		agreementSpan.setSpan(new ActionClickSpan(this, "18", "1", "1", "", new ChatMessage()), agreementText.length() - 8, agreementText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementSpan.setSpan(new BackgroundColorSpan(Color.WHITE), agreementText.length() - 8, agreementText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementView.setText(agreementSpan);
		agreementView.setMovementMethod(LinkMovementMethod.getInstance());
		agreementView.setOnClickListener(this);

		Spanned html = Html.fromHtml(idClickHint.getText().toString().trim());
		SpannableString ss = new SpannableString(html);
		// The whole trimmed hint text becomes one clickable span. LinkMovementMethod is needed so
		// taps reach the span.
		ss.setSpan(new ActionClickSpan(this, "8", "1", "1", "", new ChatMessage()), 0,
				idClickHint.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new BackgroundColorSpan(Color.WHITE), 0, idClickHint.getText().toString().trim().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		idClickHint.setText(ss);
		idClickHint.setMovementMethod(LinkMovementMethod.getInstance());

		idHint.setVisibility(View.GONE);
		returnButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		userNameInput.setOnClickListener(this);
		// Keyboard state changes on the root layout and focus changes on the password field are
		// handed to listener objects that hold this activity.
		view.setOnkbdStateListener(new RegisterSelectListener(this));
		passwordInput.setOnFocusChangeListener(new RegisterFocusListener(this));
	}

	/**
	 * 检查手机号码及密码的合法性，通过则请求校验手机号
	 */
	private void checkInput() {
		// The checks run in a fixed order and stop at the first failure, so only one hint shows.
		// The order is: empty mobile, invalid mobile, empty password, characters that are not
		// letters or digits, listed symbols, length under 6, length over 12, then the
		// contractAgreed flag.
		idHint.setVisibility(View.GONE);
		idClickHint.setVisibility(View.GONE);
		// The avatar flag is cleared before each attempt. Only a code 3 reply sets it back to
		// true.
		app.setHasAvatar(false);
		String userMobile = userNameInput.getText().toString();
		String rawPassword = passwordInput.getText().toString();
		boolean isMobile = LoginActivity.isValidMobile(userMobile);
		// The length and character checks use the trimmed password, but the empty check uses the
		// raw text. So "   " passes the empty check, then fails the letters-and-digits match,
		// because the trimmed string is "".
		String pass = passwordInput.getText().toString().trim();
		int passwordlenth = pass.length();
		final String character = "?.,';:!@#$%^&*()|\\{[]}？《》";
		// 逐字符记录是否为禁用符号
		StringBuilder eitSb = new StringBuilder();
		// Writes "true" or "false" for each character. For "ab!" it builds "falsefalsetrue", so
		// containJinFu is true when any character is in the symbol list.
		for (int i = 0; i < pass.length(); i++) {
			char c = pass.charAt(i);
			eitSb.append(character.contains(String.valueOf(c)));
		}
		boolean containJinFu = eitSb.toString().contains("true");
		boolean flag;
		String regEx = "[0-9a-zA-Z]+";
		Matcher matcher = Pattern.compile(regEx).matcher(pass);
		flag = matcher.matches();
		// Hints about the mobile number also scroll back to the top so the user can see them.
		// Hints about the password leave the scroll position as it is.
		if ("".equals(userMobile) || null == userMobile) {
			userNameHint.setVisibility(View.VISIBLE);
			userNameHint.setText(R.string.plase_right_mobile);
			scrollView.scrollTo(0, 0);
			focusInput(userNameInput);
			return;
		}
		if (!isMobile) {
			userNameHint.setVisibility(View.VISIBLE);
			userNameHint.setText(R.string.plase_right_mobile1);
			focusInput(userNameInput);
			scrollView.scrollTo(0, 0);
			return;
		}
		if ("".equals(rawPassword) || null == rawPassword) {
			passwordHint.setVisibility(View.VISIBLE);
			userNameHint.setVisibility(View.GONE);
			passwordHint.setText(R.string.plase_right_password);
			focusInput(passwordInput);
			return;
		}
		if (!flag) {
			passwordHint.setVisibility(View.VISIBLE);
			userNameHint.setVisibility(View.GONE);
			passwordHint.setText(R.string.password_error_fgg);
			focusInput(passwordInput);
			return;
		}
		if (containJinFu) {
			passwordHint.setVisibility(View.VISIBLE);
			userNameHint.setVisibility(View.GONE);
			passwordHint.setText(R.string.password_error_fgg);
			focusInput(passwordInput);
			return;
		}
		// Lengths from 6 to 12 pass. For example "abc12" (5) gets the too-short hint and a
		// 13-character password gets the too-long hint.
		if (passwordlenth < 6) {
			passwordHint.setVisibility(View.VISIBLE);
			userNameHint.setVisibility(View.GONE);
			passwordHint.setText(R.string.plase_right_password_xiaoyuliu);
			focusInput(passwordInput);
			return;
		}
		if (passwordlenth > 12) {
			passwordHint.setVisibility(View.VISIBLE);
			userNameHint.setVisibility(View.GONE);
			passwordHint.setText(R.string.plase_right_password_dayuliu);
			focusInput(passwordInput);
			return;
		}
		// The request is sent only while contractAgreed is false. When it is true, a contract
		// toast appears and nothing is sent.
		if (contractAgreed) {
			Toast.makeText(this, getString(R.string.agree_with_the_contract), Toast.LENGTH_SHORT).show();
			return;
		}
		DensityUtil.hideSoftInput(this, passwordInput);
		requestRegister(userMobile);
	}

	/**
	 * Makes the field focusable even in touch mode, gives it focus, opens the soft keyboard and
	 * puts the caret after the last character.
	 */
	public void focusInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
		editText.setSelection(editText.getText().toString().length());
	}

	private void requestRegister(String userMobile) {
		userNameHint.setVisibility(View.GONE);
		// The password hint becomes INVISIBLE rather than GONE, so it keeps its space and the
		// layout below does not jump.
		passwordHint.setVisibility(View.INVISIBLE);
		idHint.setVisibility(View.GONE);
		idClickHint.setVisibility(View.GONE);

		Context context = getApplicationContext();
		String channel = context.getResources().getString(R.string.version); // 用于版本号
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params;

		TelephonyManager tm = (TelephonyManager) this.getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
		String imei = null;
		String tel = null;
		// Without phone permission a SecurityException leaves imei and tel null. They are then
		// written as "null" in the device string.
		try {
			imei = tm.getDeviceId();
			tel = tm.getLine1Number(); // 获取本机号码
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		String model = Build.MODEL; // 读入硬件设备型号
		String osVersion = Build.VERSION.RELEASE; // 读入系统版本号
		// Builds the five fields joined by "|". For example, with no permission the string is
		// "null|null|" + model + "|" + os version + "|" + version string.
		StringBuilder sb = new StringBuilder();
		sb.append(imei + "|");
		sb.append(tel + "|");
		sb.append(model + "|");
		sb.append(osVersion + "|");
		sb.append(channel);

		SharedPreferences settings = getSharedPreferences("userinformation", Context.MODE_APPEND);
		String cookie = settings.getString("sessionid", "");
		params = new HashMap<String, String>();
		params.put("mobile", userMobile);
		params.put("data", sb.toString());
		// Disabling the button prevents a second request. The success and error callbacks turn it
		// back on.
		registerButton.setClickable(false);
		RequestManager.getInstance().sendRequest(getApplicationContext(), false, params,
				false, ApiConstants.validMobileAction, ApiConstants.validMobileUrl,
				RegisterActivity.this, true);
	}

	/**
	 * banned chooses between two title and message pairs. The dialog cannot be cancelled, so it is
	 * closed only through the positive button, whose listener also receives banned.
	 */
	private void showDeviceShieldDialog(boolean banned) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (banned) {
			dialog.setTitle(getText(R.string.device_shiled_jinyong_title));
			dialog.setMessage(getText(R.string.device_shiled_jinyong_content));
		} else {
			dialog.setTitle(getText(R.string.device_shiled_title));
			dialog.setMessage(getText(R.string.device_shiled_content));
		}
		dialog.setCancelable(false);
		dialog.setPositiveButton(getText(R.string.trues), new RegisterDialogClickListener(this, banned));
		dialog.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		if (clearOnResume) {
			userNameInput.setText("");
			passwordInput.setText("");
			clearOnResume = false;
		}
	}
	/**
	 * When another component sets this flag, the next onResume empties both inputs and clears the
	 * flag again.
	 */
	public static boolean clearOnResume;

	@Override
	public void notifySuccessWithCode(String mTag, JSONObject response, String code, Map params,
			boolean sessionInvalid, Object key) {
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		super.notifySuccessWithCode(mTag, response, code, params, sessionInvalid, key);
	}

	@Override
	public void notifyError(String mTag, VolleyError volleyError, Map param, boolean sessionInvalid,
			Object key) {
		// The base handler runs first. Then the progress bar is hidden, the button is enabled
		// again and the user sees a timeout toast for TimeoutError or a generic error toast for
		// anything else.
		super.notifyError(mTag, volleyError, param, sessionInvalid, key);
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		if (volleyError instanceof TimeoutError) {
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.timeout),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void notifySuccess(String mTag, JSONObject response, Map params, boolean sessionInvalid,
			Object key) {
		super.notifySuccess(mTag, response, params, sessionInvalid, key);
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		// Only responses tagged with the mobile-validation action are passed on. Other tags only
		// reset the progress bar and the button.
		if (mTag.equals(ApiConstants.validMobileAction)) {
			handleCheckResult(response);
		}
	}

	/**
	 * getString throws if "safecode" is missing, even for error codes. That sends the whole
	 * response to the catch and shows the generic error toast.
	 */
	private void handleCheckResult(JSONObject response) {
		try {
			errorCode = response.getInt("isfalse");
			safeCode = response.getString("safecode");
			// Code 0 passes the current inputs and safecode to the second step. Code 4 opens the
			// device dialog with banned false, and code 5 with banned true.
			if (errorCode == 0 || errorCode == 5 || errorCode == 4) {
				if (errorCode == 0) {
					StatService.onEvent(this,"register_first", "pass", 1);
					Intent intent = new Intent(RegisterActivity.this, RegisteSecondActivity.class);
					intent.putExtra("mobile", userNameInput.getText().toString());
					intent.putExtra("password", passwordInput.getText().toString());
					intent.putExtra("safecode", safeCode);
					startActivity(intent);
				} else if (errorCode == 4) {
					showDeviceShieldDialog(false);
				} else if (errorCode == 5) {
					showDeviceShieldDialog(true);
				}

			} else if (errorCode == 1) {
				Toast.makeText(getApplicationContext(), R.string.plase_right_mobile, Toast.LENGTH_SHORT).show();
			} else if (errorCode == 2) {
				Toast.makeText(getApplicationContext(), R.string.plase_right_mobile1, Toast.LENGTH_SHORT).show();
			} else if (errorCode == 3) {
				// Code 3 shows the already-registered hint links and stores the number as the
				// pending target with the avatar flag set, for whatever screen those links open.
				Toast.makeText(getApplicationContext(), getString(R.string.mobile_has_registed), Toast.LENGTH_SHORT)
						.show();
				idHint.setVisibility(View.VISIBLE);
				idClickHint.setVisibility(View.VISIBLE);
				app.setHasAvatar(true);
				app.setPendingTarget(userNameInput.getText().toString());
			} else {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(this.getApplicationContext(), appContext.getResources().getString(R.string.error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String mobile = savedInstanceState.getString("mobile");
			String password = savedInstanceState.getString("password");

			if (!TextUtils.isEmpty(mobile)) {
				userNameInput.setText("");
				userNameInput.setText(mobile);
			}
			if (!TextUtils.isEmpty(password)) {
				passwordInput.setText("");
				passwordInput.setText(password);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Values are saved trimmed, and only when non-empty. Empty fields are therefore not
		// restored and keep the text from the intent.
		if (userNameInput != null && !TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
			outState.putString("mobile", userNameInput.getText().toString().trim());
		}
		if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
			outState.putString("password", passwordInput.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_return: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			finish();
			break;
		}
		// Tapping the already-registered hint just finishes this screen and returns to the one
		// below it.
		case R.id.text_tishi_id:
			finish();
			break;
		case R.id.regist_sencode_xieyi: {
			startActivity(new Intent(RegisterActivity.this, UserAgreeMent.class));
			break;
		}
		case R.id.register_first: {
			checkInput();// 首次注册
			break;
		}
		// Tapping the mobile field hides its hint and the already-registered hints until the next
		// attempt.
		case R.id.user_name: {
			userNameHint.setVisibility(View.GONE);
			idHint.setVisibility(View.GONE);
			idClickHint.setVisibility(View.GONE);
			break;
		}
		case R.id.user_name_password: {
			passwordHint.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

}
