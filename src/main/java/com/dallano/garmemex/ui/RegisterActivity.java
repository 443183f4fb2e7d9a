/*
 * Runs the first step of phone-number registration. onCreate binds the views through
 * openAuthorPage. A tap on the register button runs closeActivity, which checks the mobile number
 * and password and passes only valid input to requestRegister. That method posts the number with a
 * device summary string. The reply comes back through onResult, which re-enables the button and
 * hands the validMobileAction reply to handleRegisterResult. That method then opens
 * RegisteSecondActivity, shows a device dialog, or reports the error. safeCode is kept in a field
 * so the dialog's confirm button can still use it after the reply has been handled.
 */
package com.dallano.garmemex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.model.ChatMessage;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.KeyboardUtil;
import com.dallano.garmemex.userdefind.view.KeyboardLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
	private Button returnButton, registerButton;
	private EditText userNameEdit, passwordEdit;
	private TextView userNameTip, passwordTip,idTip,idTipClickText;
	private ProgressBar progressBar;
	private ScrollView scrollView;
	/**
	 * Holds the isfalse code of the last reply; it is written and read only inside
	 * handleRegisterResult.
	 */
	private int errorCode;
	/**
	 * Holds the safecode of the last reply; it is forwarded to RegisteSecondActivity both on
	 * success and from the device dialog's confirm button.
	 */
	private String safeCode;
	/**
	 * Checked and reset in onResume, so setting it true from elsewhere blanks both inputs exactly
	 * once, on the next resume.
	 */
	public static boolean clearOnResume;
	/**
	 * 处理网络请求成功的结果
	 * 
	 * @param result
	 */
	private void handleRegisterResult(JSONObject result) {
		// Codes 0, 4 and 5 lead onward or to a dialog, and codes 1, 2 and 3 each get their own
		// message. Any other code shows the generic error, as does a missing key, since getInt and
		// getString throw and land in the catch below.
		try {
			errorCode = result.getInt("isfalse");
			safeCode = result.getString("safecode");
			if (errorCode==0||errorCode==5||errorCode==4) {
				if(errorCode==0){
					//注册第一步成功
					StatService.onEvent(this, "register_first", "pass", 1);
					// The second step receives the field contents as they are when the reply
					// arrives, not as they were when the request was sent.
					Intent mIntent = new Intent(this, RegisteSecondActivity.class);
					mIntent.putExtra("mobile", userNameEdit.getText().toString());
					mIntent.putExtra("password", passwordEdit.getText().toString());
					mIntent.putExtra("safecode", safeCode);
					startActivity(mIntent);
				}else if(errorCode==4){//设备受限，确认后可继续注册
					// Passing false builds the dialog whose confirm button continues to the second
					// step.
					showDeviceBlockDialog(false);	
				}else if(errorCode==5){		//设备号被封，不允许注册
					showDeviceBlockDialog(true);
				}
			}
			  else if (errorCode == 1) {// 手机号码错误
				Toast.makeText(getApplicationContext(), R.string.plase_right_mobile, Toast.LENGTH_SHORT).show();
			} else if (errorCode == 2) {// 手机号不可用
				Toast.makeText(getApplicationContext(),R.string.plase_right_mobile1, Toast.LENGTH_SHORT).show();
			}else if (errorCode == 3) {// 手机号已经被注册
			    Toast.makeText(getApplicationContext(), getString(R.string.mobile_has_registed), Toast.LENGTH_SHORT).show();
			    // Reveals the hint and the clickable link that requestRegister and closeActivity
			    // hide again on the next attempt.
			    idTip.setVisibility(View.VISIBLE);
			    idTipClickText.setVisibility(View.VISIBLE);

			    // Records on the application object that the number is taken, and stores the
			    // entered mobile through setCurrentUrl. closeActivity resets the first flag to
			    // false at the start of every attempt.
			    app.setFaceVerified(true);
			    app.setCurrentUrl(userNameEdit.getText().toString());
			} else {
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 请求注册第一步
	 * 
	 * @param mobile
	 *            手机号码
	 */
	private void requestRegister(String mobile) {
		// Clears the hints before sending. passwordTip becomes INVISIBLE, so it keeps its layout
		// space, while the others become GONE and collapse.
		userNameTip.setVisibility(View.GONE);
		passwordTip.setVisibility(View.INVISIBLE);
		//隐藏提示
		idTip.setVisibility(View.GONE);
		idTipClickText.setVisibility(View.GONE);
		String versionInfo = getApplicationContext().getResources().getString(R.string.version);
		progressBar.setVisibility(View.VISIBLE);
		TelephonyManager tm = (TelephonyManager) this.getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getDeviceId();
		String nativePhoneNumber = tm.getLine1Number();
		String model = android.os.Build.MODEL; // 型号
		String versionRelease = android.os.Build.VERSION.RELEASE; // 版本
		StringBuilder builder = new StringBuilder();
		// Builds the data parameter as five pipe-separated fields: device id, line number, model,
		// release and app version string. A null from either telephony call is appended as the
		// text "null".
		builder.append(imsi).append("|").append(nativePhoneNumber).append("|").append(model).append("|").append(versionRelease).append("|").append(versionInfo);

		getSharedPreferences("userinformation", Context.MODE_APPEND).getString("sessionid", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("data", builder.toString());
		// Disabled while the request is pending and re-enabled in onResult, onResultWithCode and
		// onError2, so repeated taps cannot send duplicate requests.
		registerButton.setClickable(false);
		// This activity is passed as the callback, so the reply arrives at onResult,
		// onResultWithCode or onError2 below.
		RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false,
				ServerConfig.validMobileAction, ServerConfig.validMobileUrl, this, true);
	}

	/**
	 * isBanned chooses both the wording and what confirm does. The dialog is not cancelable, so
	 * the single positive button is the only way to dismiss it.
	 */
	private void showDeviceBlockDialog(final boolean isBanned) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(isBanned){
			builder.setTitle(getText(R.string.device_shiled_jinyong_title));
			builder.setMessage(getText(R.string.device_shiled_jinyong_content));
		}else{
			builder.setTitle(getText(R.string.device_shiled_title));
			builder.setMessage(getText(R.string.device_shiled_content));
		}
		builder.setCancelable(false);
		
		builder.setPositiveButton(getText(R.string.trues), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int which) {
				if(isBanned){//禁用
					// Closes this screen and every tracked activity group before exitApp, so the
					// app cannot stay on any registration screen.
					finish();
					finishOtherActivities();
					finishSubActivities();
					finishMainActivities();
					exitApp(true);
				}else{//可注册
					// Uses the same extras as the code 0 path in handleRegisterResult, reading
					// safeCode from the field set by the reply.
					Intent mIntent = new Intent(RegisterActivity.this, RegisteSecondActivity.class);
					mIntent.putExtra("mobile", userNameEdit.getText().toString());
					mIntent.putExtra("password", passwordEdit.getText().toString());
					mIntent.putExtra("safecode", safeCode);
					startActivity(mIntent);
				}
			}
		});

		builder.create();
		builder.show();

	}

	/**
	 * 初始化控件及数据
	 */
	private void openAuthorPage() {
		// Binds every view and listener. It must run after setContentView, because it calls
		// findViewById, and before anything reads the fields, which is the order onCreate follows.
		progressBar=(ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		KeyboardLayout   mainView=(KeyboardLayout)findViewById(R.id.register_main);
		mainView.setBackgroundColor(getResources().getColor(R.color.white));
		scrollView=(ScrollView)findViewById(R.id.register_sc);
		returnButton=(Button) findViewById(R.id.register_return);
		userNameEdit=(EditText) findViewById(R.id.user_name);
		// The userName extra is optional: a missing bundle or key throws and is caught, which
		// leaves the field empty. Otherwise the cursor is placed after the prefilled text.
		try {

			userNameEdit.setText(getIntent().getExtras().get("userName").toString());
			userNameEdit.setSelection(getIntent().getExtras().get("userName").toString().length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		passwordEdit=(EditText) findViewById(R.id.user_name_password);
		// Unlike userName, this read of the passwd extra is not guarded, so the launching intent
		// must carry it.
		passwordEdit.setText(getIntent().getExtras().get("passwd").toString());
		registerButton=(Button) findViewById(R.id.register_first);
		userNameTip=(TextView) findViewById(R.id.user_name_tishi);
		passwordTip=(TextView) findViewById(R.id.password_tishi);
		//提示语
		idTip=(TextView) findViewById(R.id.text_tishi_id);
		idTip.setOnClickListener(this);
		idTipClickText=(TextView) findViewById(R.id.text_tishi_id_click);
		idTipClickText.setOnClickListener(this);
		
		TextView content=(TextView)findViewById(R.id.regist_sencode_xieyi);
		String contentStr=this.getText(R.string.register_xieyii).toString();
		Spanned spanned = Html.fromHtml(contentStr);
		SpannableString msp= new SpannableString(spanned);
		// Makes the last eight characters, counted on the raw resource string, a clickable span on
		// a white background. For example, a 30-character string gets a span covering offsets 22
		// to 30.
		msp.setSpan(new ActionClickSpan(RegisterActivity.this, "18", "1", "1", "",new ChatMessage()), contentStr.length()-8, contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(Color.WHITE),contentStr.length()-8, contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(msp);
		// LinkMovementMethod is needed for taps on a span to reach its click handler.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setOnClickListener(this);
		
		spanned = Html.fromHtml(idTipClickText.getText().toString().trim());		
		msp= new SpannableString(spanned);	
		// Turns the whole trimmed text of idTipClickText into one clickable span. Its arguments
		// differ from the agreement link only in the first value.
		msp.setSpan(new ActionClickSpan(RegisterActivity.this, "8", "1", "1", "",new ChatMessage()), 0, idTipClickText.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(Color.WHITE),0, idTipClickText.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		idTipClickText.setText(msp);
		idTipClickText.setMovementMethod(LinkMovementMethod.getInstance());
		// idTip starts hidden. idTipClickText keeps whatever visibility the layout gives it until
		// a request or a code 3 reply changes it.
		idTip.setVisibility(View.GONE);
		
		returnButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		userNameEdit.setOnClickListener(this);
		mainView.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				// 键盘状态变化时无需处理
			}
		});
		
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	/**
	 * 校验输入，通过后请求注册第一步
	 */
	private void closeActivity() {
		// Runs its checks in order and reports only the first failure: empty mobile, a mobile that
		// fails isValidPhone, empty password, then the password format and length checks. Only
		// input that passes every check reaches requestRegister.
		idTip.setVisibility(View.GONE);
		idTipClickText.setVisibility(View.GONE);
		// Resets the flag that a code 3 reply sets, before the new attempt.
		app.setFaceVerified(false);
		String mobile = userNameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		boolean isPhone = LoginActivity.isValidPhone(mobile);
		String password1 = passwordEdit.getText().toString().trim();
		// len counts the trimmed password, so leading and trailing spaces do not count toward the
		// 6 to 12 limit.
		int len=password1.length();
		// Appends true or false for each character, depending on whether it is in the symbol list.
		// For example, "ab#1" gives "falsefalsetruefalse", so isZhongwen is true when any
		// character is a symbol.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < password1.length(); i++) {
			builder.append("?.,\';:!@#$%^&*()|\\{[]}？《》".contains(String.valueOf(password1.charAt(i))));
		}
		boolean isZhongwen = builder.toString().contains("true");
		//是否英文数字的组合
		boolean isChinese=Pattern.compile("[0-9a-zA-Z]+").matcher(password1).matches();
		if ("".equals(mobile) || mobile == null) {
			userNameTip.setVisibility(View.VISIBLE);
			userNameTip.setText(R.string.plase_right_mobile);
			// Scrolls to the top so the mobile hint above the form is visible.
			scrollView.scrollTo(0, 0);		
			focusEditText(userNameEdit);
		} else {
			if (!isPhone) {// 判断手机号码是不是合法的
				userNameTip.setVisibility(View.VISIBLE);
				userNameTip.setText(R.string.plase_right_mobile1);
				focusEditText(userNameEdit);
				scrollView.scrollTo(0, 0);
			} else {
				if ("".equals(password) || password == null) {
					passwordTip.setVisibility(View.VISIBLE);
					userNameTip.setVisibility(View.GONE);
					passwordTip.setText(R.string.plase_right_password);
					focusEditText(passwordEdit);
				} else {
					if(!isChinese){
						passwordTip.setVisibility(View.VISIBLE);
						userNameTip.setVisibility(View.GONE);
						passwordTip.setText(R.string.password_error_fgg);
						focusEditText(passwordEdit);
					}else if (isZhongwen) {
						passwordTip.setVisibility(View.VISIBLE);
						userNameTip.setVisibility(View.GONE);
						passwordTip.setText(R.string.password_error_fgg);
						focusEditText(passwordEdit);
					}else if(len<6){
						passwordTip.setVisibility(View.VISIBLE);
						userNameTip.setVisibility(View.GONE);
						passwordTip.setText(R.string.plase_right_password_xiaoyuliu);
						focusEditText(passwordEdit);
					}else if(len>12){
						passwordTip.setVisibility(View.VISIBLE);
						userNameTip.setVisibility(View.GONE);
						passwordTip.setText(R.string.plase_right_password_dayuliu);
						focusEditText(passwordEdit);
					}else{
						// When agreeContract is true, only a toast is shown. Otherwise the
						// keyboard is hidden and the request is sent.
						if(agreeContract){
							Toast.makeText(RegisterActivity.this, getString(R.string.agree_with_the_contract), Toast.LENGTH_SHORT).show();
						}else{
							KeyboardUtil.hideKeyboard(RegisterActivity.this,  passwordEdit);
							requestRegister(mobile);
						}
					}	
				}
			}	
		}
	}

	private boolean agreeContract;

	/**
	 * 使EditText获得焦点并弹出软键盘
	 */
	public void focusEditText(EditText ed) {
		// Focusability is set first because requestFocus does nothing on a view that cannot take
		// focus. Afterwards the cursor moves to the end of the text.
		ed.setFocusable(true);
		ed.setFocusableInTouchMode(true);
		ed.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed, 0);
		ed.setSelection(ed.getText().toString().length());
	}

	@Override
	public void onError2(String id, VolleyError error, Map<String, String> params, boolean useCache, Object data) {
		// Restores the progress bar and the button on any error. A Volley TimeoutError gets its
		// own message; every other error gets the generic one.
		super.onError2(id, error, params, useCache, data);
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		if (error instanceof TimeoutError) {
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResultWithCode(String action, JSONObject result, String data, Map<String, String> params,
			boolean useCache, Object cookie) {
		// Restores the button before delegating, so this path also undoes what requestRegister
		// disabled.
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		super.onResultWithCode(action, result, data, params, useCache, cookie);
	}

	@Override
	public void onResult(String action, JSONObject result, Map<String, String> params, boolean useCache, Object data) {
		super.onResult(action, result, params, useCache, data);
		progressBar.setVisibility(View.GONE);
		registerButton.setClickable(true);
		// Only the mobile-validation action is handled; replies to any other action just restore
		// the button.
		if (action.equals(ServerConfig.validMobileAction)) {
			handleRegisterResult(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_name:// 用户名输入框
			userNameTip.setVisibility(View.GONE);
			idTip.setVisibility(View.GONE);
			idTipClickText.setVisibility(View.GONE);
			break;
		case R.id.user_name_password:// 密码输入框
			passwordTip.setVisibility(View.GONE);
			break;
		case R.id.register_return:// 关闭键盘并返回
			// Hides the soft keyboard before finishing, so it does not stay on screen over the
			// previous activity.
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        m.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			finish();
			break;
		case R.id.register_first:
			closeActivity();
			break;
		// A tap on the hint shown for an already registered number simply closes this screen.
		case R.id.text_tishi_id:
			finish();
			break;
		case R.id.regist_sencode_xieyi://点击进入使用协议
			Intent intent = new Intent(RegisterActivity.this, UserAgreeMent.class);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before openAuthorPage looks up views. The activity is added to
		// both otherActivities and subActivities, so finishing either group closes it.
		setContentView(R.layout.register_main);
		app = (MyApplication) getApplication();
		otherActivities.add(this);
		openAuthorPage();
		subActivities.add(this);
		onScrollToClose(userNameEdit);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Blanks both inputs once when another screen has set the static flag, then clears the
		// flag.
		if (clearOnResume) {
			userNameEdit.setText("");
			passwordEdit.setText("");
			clearOnResume = false;
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the trimmed mobile and password only when they are non-empty. Empty fields are not
		// stored, so restoring leaves them as they are.
		if (userNameEdit != null
				&& !TextUtils.isEmpty(userNameEdit.getText().toString()
						.trim())) {
			outState.putString("mobile", userNameEdit.getText().toString()
					.trim());
		}
		if (passwordEdit != null
				&& !TextUtils.isEmpty(passwordEdit.getText().toString()
						.trim())) {
			outState.putString("password", passwordEdit.getText().toString()
					.trim());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String mobiles = savedInstanceState.getString("mobile");
			String passwords = savedInstanceState.getString("password");
			if (!TextUtils.isEmpty(mobiles)) {
				// Uses the same keys onSaveInstanceState writes, and restores only non-empty
				// values.
				userNameEdit.setText("");
				userNameEdit.setText(mobiles);
			}
			if (!TextUtils.isEmpty(passwords)) {
				passwordEdit.setText("");
				passwordEdit.setText(passwords);
			}
		}
	}
}
