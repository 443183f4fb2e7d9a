/*
 * Runs a phone-number login screen. It also starts a password-recovery flow that shows SMS
 * instructions from the server. Clicks and input are checked in onClick, which either calls
 * requestLogin or requestSmsCode. Both send through RequestManager with this activity as the
 * callback, so answers come back through notifySuccess, which routes them by action to
 * handleLoginResponse or handleSmsVerifyResponse. Recovery state is shared across calls:
 * requestSmsCode sets tel and local, the verify response fills sms_mo and content, and the two
 * dialogs read those fields. onCreate must run initViews before assigning imm, which onClick
 * relies on.
 */
package com.garmemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.location.SessionManager;
import com.dallano.garmemex.userdefind.view.KeyboardLayout;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the buttons and tabs, and as the ResponseCallback for every
 * request it sends, so one instance handles both UI events and network answers.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener , ResponseCallback {
	EditText editTextName;
	EditText editTextPassword;
	
	TextView errorTip;
	private TextView forgetPWD;
	private Button tab_top_left_button;
	private ProgressBar progressBar;
	/**
	 * Set to true just before a login request is sent, and set back to false in notifyError,
	 * notifySuccessWithCode and at the start of handleLoginResponse.
	 */
	boolean requestPending;
	private ScrollView scrollView;
	private RelativeLayout fifthTabLayout;
	/**
	 * Bound to this activity; requestLogin posts it a message with arg1 = -1, delayed by 8000 ms.
	 */
	Handler loginHandler = new LoginMessageHandler(this);

	/**
	 * Filled from the "data" extra only when the launch type is "photo_comment"; it stays null
	 * otherwise.
	 */
	private ArrayList commentData;
	/**
	 * Stays null until requestSmsCode assigns it, and handleSmsVerifyResponse reads its SIM state,
	 * so a verify answer is expected only after requestSmsCode has run.
	 */
	private TelephonyManager tel = null;
	/**
	 * These two are copied from sms_mo and content each time showSmsRecoveryDialog builds its
	 * message, so they hold the pair last shown to the user.
	 */
	String smsNumber = "";
	String smsContent = "";
	/**
	 * Holds the isfalse code of the latest login response; handleLoginResponse branches on it.
	 */
	private int resultCode;
	/**
	 * The "type" extra of the launching intent; back navigation in onClick and onKeyDown depends
	 * on it.
	 */
	private String sourceType;
	/**
	 * The "remind" value of a login response; with result code 0, a value of 1 leads to the
	 * device-block dialog instead of the main screen.
	 */
	private int remindFlag;
	private String userId;
	private TextView loginTv;
	private TextView registerTv;
	private int retryCount = 0;
	private boolean isComein = true;
	/**
	 * Assigned in onCreate after initViews, so it is null while initViews runs and is set before
	 * any click can reach onClick.
	 */
	private InputMethodManager imm = null;
	/**
	 * Filled by handleSmsVerifyResponse and read by both recovery dialogs to build and color their
	 * message.
	 */
	private String sms_mo = "";
	private String content = "";

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here are ignored.
		switch (v.getId()) {
		// For the three listed source types, the back button returns to tab 0; any other type
		// finishes the activity. Unlike onKeyDown, "mianfei" is not listed here, so it finishes.
		// The slide-out animation runs in both cases.
		case R.id.tab_top_left_button:
			imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
			if ("kongjian".equals(sourceType)) {
				switchTab(0);
			} else if ("wodeliaoyou".equals(sourceType)) {
				switchTab(0);
			} else if ("shezhi".equals(sourceType)) {
				switchTab(0);
			} else {
				finish();
			}
			this.overridePendingTransition(0, R.anim.push_right_out);
			break;

		// The forgot-password text: the raw, untrimmed phone number must pass isValidMobile before
		// the check-mobile request is sent. An empty field fails on length as well.
		case R.id.regist_wj:
			imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
			String phoneNum = editTextName.getText().toString();
			boolean phoneorMobile = isValidMobile(phoneNum);
			if ((!TextUtils.isEmpty(phoneNum)) && phoneorMobile) {
				Logger.info("TAG", "phoneNum = "+phoneNum);
				requestSmsCode(phoneNum);
			} else {
				Toast.makeText(LoginActivity.this,
						getString(R.string.plase_right_mobile),
						Toast.LENGTH_SHORT).show();
				focusInput(editTextName);
			}
			break;
		case R.id.user_name:
			errorTip.setVisibility(View.GONE);
			break;

		// Checks run in order and stop at the first failure: empty name, then a name that is not a
		// mobile number, then an empty password, then a length outside 6 to 12, then any
		// non-alphanumeric character. For example, "abc12" fails on length 5, and "abc123!" fails
		// the regex. Only input that passes every check reaches requestLogin.
		case R.id.login:
			imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
			errorTip.setVisibility(View.GONE);
			String name = editTextName.getText().toString().trim();
			String password = editTextPassword.getText().toString().trim();
			boolean isMobile = isValidMobile(name);

			if (TextUtils.isEmpty(name)) {
				Toast.makeText(LoginActivity.this,
						R.string.plase_right_mobile, Toast.LENGTH_SHORT).show();
				focusInput(editTextName);
			} else if (!isMobile) {
				Toast.makeText(LoginActivity.this,
						R.string.plase_right_mobile1,
						Toast.LENGTH_SHORT).show();
				focusInput(editTextName);
			} else if ("".equals(password) || password == null) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.plase_right_password),
						Toast.LENGTH_SHORT).show();
				focusInput(editTextPassword);
			} else {
				if (password.length() < 6) {
					Toast.makeText(LoginActivity.this,
							R.string.login_password_error,
							Toast.LENGTH_SHORT).show();
					focusInput(editTextPassword);
				} else if (password.length() > 12) {
					Toast.makeText(LoginActivity.this,
							R.string.login_password_error,
							Toast.LENGTH_SHORT).show();
					focusInput(editTextPassword);
				} else if (isAlphanumeric(password) == false) {
					Toast.makeText(getApplicationContext(),
							R.string.login_password_error,
							Toast.LENGTH_SHORT).show();
					focusInput(editTextPassword);
				} else {
					requestLogin(name, password);
				}
			}

			break;
		case R.id.login_register:
			openRegister();

			break;

		// On the bottom bar, only the first and fifth tabs switch tabs; the middle three only show
		// a toast asking the user to log in.
		case R.id.relative_first:
			switchTab(0);
			break;
		case R.id.relative_sencode:
			Toast.makeText(getApplicationContext(),
					getText(R.string.plase_login), Toast.LENGTH_SHORT).show();
			break;
		case R.id.relative_third:
			Toast.makeText(getApplicationContext(),
					getText(R.string.plase_login), Toast.LENGTH_SHORT).show();
			break;
		case R.id.relative_four:
			Toast.makeText(getApplicationContext(),
					getText(R.string.plase_login), Toast.LENGTH_SHORT).show();
			break;

		case R.id.relative_firth:
			switchTab(4);
			break;

		}
	}

	/**
	 * 加载登陆页面控件
	 */
	private void initViews() {
		// The spinner starts hidden; the request methods show it, and the response callbacks hide
		// it.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		tab_top_left_button = (Button) findViewById(R.id.tab_top_left_button);
		tab_top_left_button.setVisibility(View.VISIBLE);
		tab_top_left_button.setBackgroundResource(R.drawable.return_button_item);
		TextView titleTV = (TextView) findViewById(R.id.tab_title);
		titleTV.setText(getResources().getString(R.string.login_title));
		editTextName = (EditText) findViewById(R.id.user_name);
		errorTip = (TextView) findViewById(R.id.mlogin_error_tishi);
		
		LoginTextWatcher textWatcher = new LoginTextWatcher(this);
		
		editTextName.addTextChangedListener(textWatcher);
		editTextPassword = (EditText) findViewById(R.id.user_name_password);
		editTextPassword.addTextChangedListener(textWatcher);
		forgetPWD = (TextView) findViewById(R.id.regist_wj);
		loginTv = (TextView) findViewById(R.id.login);
		registerTv = (TextView) findViewById(R.id.login_register);

		// The forgot-password label is parsed as HTML and wrapped in an ActionClickSpan, while
		// LinkMovementMethod makes the span receive taps. The view is also registered with onClick
		// as regist_wj.
		Spanned sp = Html.fromHtml(forgetPWD.getText().toString().trim());

		SpannableString ss = new SpannableString(sp);
		ss.setSpan(new ActionClickSpan(this, "8", "1", "1", "",
				new ChatMessage()), 0, forgetPWD.getText().toString().trim()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A color int of -1 is 0xFFFFFFFF, so the background span paints the label's range opaque
		// white.
		ss.setSpan(
				new BackgroundColorSpan(-1), 0, forgetPWD.getText()
						.toString().trim().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		forgetPWD.setText(ss);
		forgetPWD.setMovementMethod(LinkMovementMethod.getInstance());

		loginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		forgetPWD.setOnClickListener(this);
		editTextName.setOnClickListener(this);
		tab_top_left_button.setOnClickListener(this);

		// The name and password fields are prefilled from the "userinformation" preferences, with
		// the cursor placed at the end of the name. Both default to empty when nothing is stored.
		final SharedPreferences settings = getSharedPreferences(
				"userinformation", Context.MODE_APPEND);
		final String username = settings.getString("username", "");
		final String pass = settings.getString("password", "");
		editTextName.setText(username.trim());
		editTextName.setSelection(username.length());
		editTextPassword.setText(pass);

		// 下导航条
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);

		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);

		secondTabBadge = ((TextView) findViewById(R.id.sendcode_base_image_view_new));
		thirdTabBadge = ((TextView) findViewById(R.id.third_base_image_view_new));

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		fifthTabLayout = ((RelativeLayout) findViewById(R.id.relative_firth));
		fifthTabLayout.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.login_scroll);

		// The root layout reports keyboard show and hide to KeyboardStateListener, and the name
		// field's IME actions go to EditorActionListener; both hold a reference to this activity.
		KeyboardLayout root = (KeyboardLayout) findViewById(R.id.id_login_main);

		root.setOnkbdStateListener(new KeyboardStateListener(this));
		editTextName.setOnEditorActionListener(new EditorActionListener(this));
		readNextPersonKey();
		((RelativeLayout) findViewById(R.id.contain_id)).setVisibility(View.GONE);

	}

	/**
	 * After the base class handles the failure, the spinner is hidden and the pending flag is
	 * cleared, so a new login attempt can start.
	 */
	@Override
	public void notifyError(String action, VolleyError error, Map params,
			boolean useCache, Object extras) {
		super.notifyError(action, error, params, useCache, extras);
		progressBar.setVisibility(View.GONE);
		requestPending = false;
	}

	/**
	 * Hands the current trimmed name and password to RegisterActivity as the "userName" and
	 * "passwd" extras.
	 */
	private void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("userName", editTextName.getText().toString().trim());
		intent.putExtra("passwd", editTextPassword.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * Makes the field focusable even in touch mode before requesting focus, then asks the IME to
	 * show the keyboard for it.
	 */
	public void focusInput(EditText inputField) {
		inputField.setFocusable(true);
		inputField.setFocusableInTouchMode(true);
		inputField.requestFocus();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(inputField, 0);
	}

	/**
	 * When no main group instance exists, a new MainActivityGroup is started; otherwise the
	 * existing one only restores its selected tab.
	 */
	public void openMainGroup(MainActivityGroup mainActivityGroup) {
		if (null == mainActivityGroup) {
			startActivity(new Intent(this, MainActivityGroup.class));
		} else {
			mainActivityGroup.restoreSelectedTab();
		}
	}

	/**
	 * Clears the spinner and pending flag before delegating to the base class.
	 */
	@Override
	public void notifySuccessWithCode(String action, JSONObject response,
			String code, Map params, boolean respones, Object extras) {
		progressBar.setVisibility(View.GONE);
		requestPending = false;
		super.notifySuccessWithCode(action, response, code, params, respones,
				extras);
	}

	/**
	 * Only the login and check-mobile actions are handled here; other actions get only the base
	 * handling and the spinner reset. The pending flag is not cleared here; handleLoginResponse
	 * clears it instead.
	 */
	@Override
	public void notifySuccess(String action, JSONObject response, Map params,
			boolean respones, Object extras) {
		super.notifySuccess(action, response, params, respones, extras);
		progressBar.setVisibility(View.GONE);
		if (action.equals(ApiConstants.loginAction)) {
			handleLoginResponse(response, params);
		} else if (ApiConstants.checkMobileAction.equals(action)) {
			handleSmsVerifyResponse(response, params);
		}
	}

	/** 判断电话号码 */
	public static boolean isValidMobile(String strMobile) {
		if (strMobile.length() != 11 || strMobile.startsWith("0")) {
			return false;
		}
		return true;
	}

	/**
	 * The device's own line number, cut to its last 11 characters, or "" when unavailable.
	 * requestSmsCode sets it, and handleSmsVerifyResponse compares it with the entered phone.
	 */
	private String local = "";
	private int isfalse;
	
	/**
	 * 短信确认页面
	 */
	public void showSmsRecoveryDialog(String phoneNum, int type) {
		// 初始化Dialog
		PublicAlertDialog pauseDialog = new PublicAlertDialog(LoginActivity.this,R.style.flowerdialog);
		// show() comes before the setters and findViewById lookups, because a Dialog builds its
		// content in onCreate on the first show().
		pauseDialog.show(); // 显示对话框
		pauseDialog.setTitleText("找回密码方法");
		pauseDialog.setPositiveText("找回密码");
		pauseDialog.setNegativeText("取消");
		
		Button sure = (Button) pauseDialog.findViewById(R.id.public_dialog_button_ok);
		Button cancel = (Button) pauseDialog.findViewById(R.id.public_dialog_button_cancel);
		TextView messSpan = pauseDialog.getMessageView();
		// The text to send and the number come from the server's checkmobile answer.
		SpannableString span = new SpannableString("手机短信发送" + content + "到" + sms_mo + "即可找回密码");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.online_textred))
				, 6, 6 + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.online_textred))
				, 7 + content.length(), 7 + content.length() + sms_mo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		smsNumber = sms_mo;
		smsContent = content;
		messSpan.setText(span);
		
		// Both listeners get this activity and the dialog, so they can reach smsNumber and
		// smsContent and dismiss the dialog.
		sure.setOnClickListener(new RecoverOkListener(this,pauseDialog));
		cancel.setOnClickListener(new RecoverCancelListener(this,pauseDialog));

	}
	
	/**
	 * The keys "isfalse", "sms_mo" and "content" are required. A missing key or any other
	 * exception is caught below and shown as the generic error toast.
	 */
	private void handleSmsVerifyResponse(JSONObject response, Map params) {
		try {
			
			
			isfalse = response.getInt("isfalse");
			sms_mo = response.getString("sms_mo");
			
			content = response.getString("content");
			Logger.info("TAG", getClass().getName() + " : "+sms_mo);
			 // The result is 0 when sms_mo contains "12114" and 1 otherwise; it is passed to the
			 // dialogs as their type argument.
			 int length = sms_mo.contains("12114")?0:1;
			// For code 0, with no SIM, or with a device number different from the entered phone,
			// the dialog tells the user to send from the entered number. When they match, the
			// dialog offers to send from this device. An unknown line number is "", so it never
			// matches.
			if (isfalse == 0) {
				 String phone = editTextName.getText().toString();
				    if (tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				    	
				    	   showRecoverPasswordDialog(phone,length);
				    }else{
				    	if (local.equals(phone)) {
							showSmsRecoveryDialog(phone,length);
						}else{
							showRecoverPasswordDialog(phone,length);
						}
				    	
				    }

			} else if(3 == isfalse){
				
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_mobile_get_pwd),
						Toast.LENGTH_SHORT).show();
				}else if((1 == isfalse ) ||( 2 == isfalse)){
					Toast.makeText(getApplicationContext(),
							R.string.wjplase_right_mobile,
							Toast.LENGTH_SHORT).show();
				}
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					appContext.getResources().getString(
							R.string.error), Toast.LENGTH_SHORT).show();
			
		}
	}

	/**
	 * Spans are placed from head.length(), because head contains the phone number. For an 11-digit
	 * phone, head is 2 + 11 + 8 = 21 characters, so content is colored from 21, and sms_mo starts
	 * after the one connecting character, at 22 + content.length().
	 */
	public void showRecoverPasswordDialog(String phoneNum, int type) {

		// 初始化Dialog
		PublicAlertDialog pauseDialog = new PublicAlertDialog(LoginActivity.this,R.style.flowerdialog);
		pauseDialog.show(); // 显示对话框
	
		
		pauseDialog.setTitleText("找回密码方法");
		pauseDialog.setPositiveText("关闭");
		pauseDialog.setSingleButtonText("关闭");

		
		Button sure = (Button) pauseDialog.findViewById(R.id.public_dialog_button_ok);
		Button cancel = (Button) pauseDialog.findViewById(R.id.public_dialog_button_cancel);
		TextView messSpan = pauseDialog.getMessageView();
		String head = "请用"+phoneNum+"的手机，短信发送";
		SpannableString span = new SpannableString(head + content + "到" + sms_mo + "找回密码");
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.online_textred))
				, head.length(), head.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.online_textred))
				, head.length() + content.length() + 1, head.length() + content.length() + 1 + sms_mo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		messSpan.setText(span);
		
		// Only the OK button is kept, with a listener that closes the dialog; the cancel button is
		// hidden.
		sure.setOnClickListener(new CloseDialogListener(this,pauseDialog));
		
		cancel.setVisibility(View.GONE);
		

	}
	
	/**
	 * 请求短信验证码
	 * 
	 * @param mobile
	 */

	public void requestSmsCode(String mobile) {
		// "phone" is the value of Context.TELEPHONY_SERVICE. A null or empty line number becomes
		// "". A longer one keeps its last 11 characters, so "+8613812345678" (14 characters)
		// becomes "13812345678".
		tel = (TelephonyManager) appContext.getSystemService("phone");
		local = tel.getLine1Number();
		if(TextUtils.isEmpty(local)){
			local = "";
		}else{
			if(local.length() > 11){
				 local = local.substring(local.length() - 11);
			}
		}
		
		Logger.info("TAG", getClass().getName() + "  :  telephoneNumber = " + local);
		progressBar.setVisibility(View.VISIBLE);

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("type", "1");
		// Sends the entered number with type "1" to the check-mobile endpoint; the answer is
		// routed through notifySuccess to handleSmsVerifyResponse.
		RequestManager.getInstance().sendRequest(getApplicationContext(),false, params, false,
				ApiConstants.checkMobileAction, ApiConstants.checkMobileUrl, this, true);

	}

	/**
	 * 请求登录
	 * 
	 * @param name
	 * @param password
	 */

	void requestLogin(String name, String password) {
		try {
			// The device string is pipe-joined in a fixed order: IMEI, line number, model, OS
			// release, app version, channel and network type name. Null parts appear as "null".
			// With no active network, getTypeName throws on a null NetworkInfo, and the catch
			// below hides the spinner and shows the error toast.
			progressBar.setVisibility(View.VISIBLE);
			ConnectivityManager connManager = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			Context currentContext = this.getWindow().getContext();
			String verson = currentContext.getString(R.string.version);
			TelephonyManager telephoneManager = (TelephonyManager) currentContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiNumber = telephoneManager.getDeviceId(); // 设备唯一标识(IMEI)
			String phoneNumber = telephoneManager.getLine1Number(); // 电话号码
			String phoneModel = android.os.Build.MODEL; // 型号名称
			String phoneVerson = android.os.Build.VERSION.RELEASE; // 系统版本
			StringBuilder sb = new StringBuilder();
			sb.append(imeiNumber);
			sb.append("|");
			sb.append(phoneNumber);
			sb.append("|");
			sb.append(phoneModel);
			sb.append("|");
			sb.append(phoneVerson);
			sb.append("|");
			sb.append(verson);
			sb.append("|");
			sb.append(getText(R.string.channel));
			sb.append("|");
			sb.append(activeNetInfo.getTypeName()); // 接入方式

		
			SharedPreferences settings = getSharedPreferences("userinformation",
					Context.MODE_APPEND);
			settings.getString("sessionid", "");
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("data", sb.toString());
			params.put("mobile", name);
			params.put("passwd", password);
			
       		 // The "size" parameter comes from the app object when that value is non-empty.
       		 // Otherwise it falls back to the stored "mobilesize", or "1" when nothing is stored.
       		 if(!"".equals(app.getMobileSize()) && app.getMobileSize() != null ){
       			 params.put("size", app.getMobileSize()) ;
       		}else{
       			params.put("size", settings.getString("mobilesize", "1")) ;
       		}
			// The pending flag and the 8-second delayed message are set up before the request is
			// sent, so both exist whatever the callback timing.
			requestPending = true;
			Message m = new Message();
			m.arg1 = -1;
			loginHandler.sendMessageDelayed(m, 8000);
			// A UUID is saved for the login action before the request is sent.
			RequestManager.getInstance().saveUuid(ApiConstants.loginAction);
			RequestManager.getInstance().sendRequest(getApplicationContext(), true,
					params, false, ApiConstants.loginAction, ApiConstants.mobileLoginUrl,
					this, true);
		} catch (Exception e) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(
					getApplicationContext(),
					appContext.getResources().getString(
							R.string.error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * The recent-user list is cleared and the pending flag reset before the result code is read. A
	 * missing "isfalse" key goes straight to the JSONException toast.
	 */
	private void handleLoginResponse(JSONObject response, Map params) {
		try {
			if(app.getRecentUsers() != null ){
				app.getRecentUsers().clear();
			}
			requestPending = false;
			resultCode = response.getInt("isfalse");
			// Code 999 shows the server's "content" text in a non-cancelable dialog; failure to
			// read that text is swallowed.
			if(resultCode == 999){
				try {
					String content_error = response.getString("content");
		    		showErrorDialog(content_error);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		
	    	}   
			else if ((resultCode == 0)||( -7 == resultCode)||( -8 == resultCode)) {
				if(-8 != resultCode){
					String reportNum = response.getString("report");
					NamedPrefs.getInstance("userinformation").putString("report", reportNum);
					Map<String, String> userMap = new HashMap<String, String>();
					String[] usersTags = new String[] {"uid", "sex", "beans",
							"points", "nickname", "face50", "face160",
							"age", "issincere", "isfee", "isrefer", "face_flag","node_url"};
					
					for (String tag : usersTags) {
						userMap.put(tag, response.getString(tag));
					}

					userId = response.getString("uid");
					userMap.put("login_timer",String.valueOf(System.currentTimeMillis()));
					userMap.put("username", (String) params.get("mobile"));
					userMap.put("deveces_imformation",(String)params.get("data"));
					userMap.put("password", (String) params.get("passwd"));

					

					Map<String, Object> ss = new HashMap<String, Object>();
					ss.put("exit", false);
					ss.put("login", true);
					ss.put("autologin", true);
					UserPreferences.getInstance().saveValues(userMap,
							"userinformation", getApplicationContext(), ss);

					NamedPrefs.getInstance("userinformation").putBoolean("memory", true);
					app.setFaceFlag("0");
					try {
						String htmlurl = response.getString("htmlurl");
						PrefsHelper.put(getApplicationContext(), "htmlurl", htmlurl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean newcmts = response.getBoolean("newcmts");
					String leftmsgnew = response.getString("leftmsgnew");
					int answer = response.getInt("answer");
					remindFlag = response.getInt("remind");
					setLeftMsg(leftmsgnew);
					setNewCmts(newcmts);
					setCurrentTab(answer);
					saveUserInfo(response);
					app.setLoggedIn(true);
					app.setVideoOn(true);
					
					app.setOnline(true);
					SharedPreferences settings = getSharedPreferences(
							"userinformation", Context.MODE_APPEND);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("exit", false);
					editor.commit();
					app.setGuest(true);
					
					response.getString("uid");

					String node_url = response.getString("node_url");
					app.setNodeUrl(node_url);
					// After the profile is saved, code 0 with remind = 1 shows block dialog "2",
					// and code -7 shows block dialog "1". showDeviceBlockDialog writes login and
					// autologin back to false. Only a plain code 0 enters the main group.
					if((resultCode == 0) && (remindFlag == 1)){

						showDeviceBlockDialog("2");
						return ;
					}
					
					if(resultCode == 0){
						enterMainGroup();
					}
					else if(-7 == resultCode){

						showDeviceBlockDialog("1");
                        return ;
						
					}

				} else {          //如果等于-8 （成功）
					 app.setLoggedIn(true);
					 userId = UserPreferences.getInstance().getString("uid", getApplicationContext());
					
						    		
						    		 registerSocketUid(UserPreferences.getInstance().getString("uid", getApplicationContext()));
									 enterMainGroup();
				}

			} else if ((-1 == resultCode) || (-2 == resultCode)
					|| (-3 == resultCode) || (-4 == resultCode)
					|| (-5 == resultCode)) {

				showLoginError(resultCode, (String) params.get("mobile"));
			} else if (-6 == resultCode) {
				saveUserInfo(response);
				SharedPreferences.Editor editor = getSharedPreferences("userinformation",
						Context.MODE_APPEND).edit();
				editor.putString("username", (String) params.get("mobile"));
				editor.putString("password", (String) params.get("passwd"));
				editor.putString("uid", response.getString("uid"));
				editor.putBoolean("autologin", true);
				editor.commit();

				startActivity(new Intent(getApplicationContext(), RestrickActivity.class));

				finish();

			} else {
				Toast.makeText(
						getApplicationContext(),
						appContext.getResources().getString(
								R.string.error), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Toast.makeText(
					getApplicationContext(),
					appContext.getResources().getString(
							R.string.error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Any code other than -1, -2, -3 and -5 falls through to the login_data_error toast.
	 */
	private void showLoginError(int isFalse, String phoneNum) {
		if (-1 == isFalse) {
			Toast.makeText(getApplicationContext(), R.string.login_mobile_null,
					Toast.LENGTH_SHORT).show();

		} else if (-2 == isFalse) {
			Toast.makeText(getApplicationContext(),
					R.string.login_password_error, Toast.LENGTH_SHORT).show();

		} else if (-3 == isFalse) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_mobile_register),
					Toast.LENGTH_SHORT).show();
		} else if (-5 == isFalse) {
			Toast.makeText(getApplicationContext(), R.string.shield_num,
					Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(getApplicationContext(), R.string.login_data_error,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sets the session flags, starts SessionManager and registers the socket with userId.
	 * handleLoginResponse must set userId before calling this, since it is null otherwise. Then it
	 * opens or restores the main group before finishing the other activities and this one.
	 */
	final void enterMainGroup() {
		NamedPrefs.getInstance("userinformation").putBoolean("pushTemp",true);
		SessionManager.getInstance().start(getApplicationContext());
		app.setPushEnabled(true);
		registerSocketUid(userId);
		FreeActivity.resetTab = true;
		app.setClearMembers(true);
		SettingsFlags.getInstance().setAutoPlay(true);
		SettingsFlags.getInstance().setShowAvatar(true);
		
		MainActivityGroup mainActivityGroup = (MainActivityGroup) app.getMainActivity();
		app.setNetworkType(0);
		openMainGroup(mainActivityGroup);

		finishAllActivities();
		finish();

	}
    /**
     * First persists exit, login and autologin as false, with no user map. Type "1" and types "2"
     * or "3" pick different texts; any other type leaves the title and message unset. The dialog
     * cannot be cancelled, so the user must press the button, whose listener receives the type.
     */
    private void showDeviceBlockDialog(final String type){
    	Map<String, Object> ss = new HashMap<String, Object>();
		ss.put("exit", false);
		ss.put("login", false);
		ss.put("autologin", false);
		UserPreferences.getInstance().saveValues(null,"userinformation", getApplicationContext(), ss);
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		if("1".equals(type)){
			build.setTitle(getText(R.string.device_shiled_jinyong_title));
			build.setMessage(getText(R.string.device_shiled_jinyong_content));
		}else if("2".equals(type) || "3".equals(type)){
			build.setTitle(getText(R.string.device_shiled_title));
			build.setMessage(getText(R.string.device_shiled_content));
		}	
		build.setCancelable(false);
		build.setPositiveButton(getText(R.string.trues), new LoginDialogClickListener(this,type));
		build.create();
		build.show();
    }
	// 显示错误消息
	private void showErrorDialog(String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getText(R.string.update_title_error));
		dialog.setMessage(content);
		dialog.setCancelable(false);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setPositiveButton(
				appContext.getText(R.string.trues).toString(),
				new LoginExitClickListener(this));
		AlertDialog alert = dialog.create();
		alert.setCancelable(false);
		alert.show();
	}
	public void readNextPersonKey() {

		NamedPrefs.getInstance("next_person").getString("key", "0");

	}
	/**
	 * Matches one or more ASCII letters or digits, so an empty string returns false; the pattern
	 * is compiled again on each call.
	 */
	public boolean isAlphanumeric(String str) {
		String regex = "[0-9a-zA-Z]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_login);
		secondaryActivities.add(this);
		// The launching intent must carry extras, because the bundle is read without a null check;
		// sourceType can still be null when "type" is absent.
		Bundle bundle = getIntent().getExtras();
		sourceType = bundle.getString("type");
		if ("photo_comment".equals(sourceType)) {
			commentData = bundle.getStringArrayList("data");
		}

		app.setLoginPageOpen(true);
		initViews();

		// imm is assigned only after initViews, so initViews must not use it.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 4 is KeyEvent.KEYCODE_BACK. Back navigation here also covers "mianfei", and the method
		// returns false after handling it; other keys go to the base class.
		if (keyCode == 4) {
			if ("kongjian".equals(sourceType)) {
				switchTab(0);
			} else if ("wodeliaoyou".equals(sourceType)) {
				switchTab(0);
			} else if ("shezhi".equals(sourceType)) {
				switchTab(0);
			} else if ("mianfei".equals(sourceType)) {
				switchTab(0);
			} else {
				finish();
			}
			this.overridePendingTransition(0, R.anim.push_right_out);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// When the app flag is set, the name field is replaced by the pending target and the
		// password is cleared. The target is then reset to "" and the flag dropped, so this runs
		// once per set.
		if(app.getHasAvatar()){
			editTextName.setText(app.getPendingTarget());
			editTextName.setSelection(app.getPendingTarget().length());
			app.setPendingTarget("");
			editTextPassword.setText("");
			app.setHasAvatar(false);
		}
		// A logged-in user leaves this screen on resume only when the app also asks for the login
		// page to close.
		if(app.isLoggedIn()){
			if(app.shouldCloseLogin()){
				finish();
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
