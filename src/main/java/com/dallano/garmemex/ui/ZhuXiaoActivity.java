/*
 * Account-cancellation screen: on open it asks the server (checkMobileAction) for SMS instructions
 * for the stored phone number, shows them, then lets the user submit a code with
 * cancelAccountAction. Both requests go through RequestManager with this activity as callback, so
 * onResult branches on the action string while onError2 hides the spinner and clears isSubmitting.
 * A success status clears saved login data and shows a non-cancelable dialog whose button
 * disconnects the socket, finishes the tracked activities and navigates to index 5. isSubmitting
 * blocks a second submit while one is in flight.
 */
package com.dallano.garmemex.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.KeyboardUtil;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.PrefsManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注销
 * 
 */
public class ZhuXiaoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "userinformation" preference "username"; it is an empty string when nothing is
	 * stored, which makes onClick refuse to submit.
	 */
	String phoneNumber;
	EditText codeEditText;
	View layoutMethod;
	TextView contentTextView, smsMoTextView, oneTextView, explainTextView;// 说明
	/**
	 * Filled from the checkMobileAction response and shown only when its isfalse is 0.
	 */
	String smsMo, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zhuxiao);
		initView();
	}

	private void initView() {
		// Registering in subActivities lets closeActivity close this screen through
		// finishSubActivities.
		subActivities.add(this);

		Button backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		TextView titleTextView = (TextView) findViewById(R.id.tab_title);
		titleTextView.setText(R.string.zhuxiao);
		TextView phoneView = (TextView) findViewById(R.id.phone);
		contentTextView = (TextView) findViewById(R.id.content);
		smsMoTextView = (TextView) findViewById(R.id.sms_mo);
		codeEditText = (EditText) findViewById(R.id.code);
		explainTextView = (TextView) findViewById(R.id.zhuxiao_explain_2);
		oneTextView = (TextView) findViewById(R.id.zhuxiao_one);
		
		
		Button btnLogout=(Button) findViewById(R.id.zhuxiao);
		btnLogout.setOnClickListener(this);
		backButton.setOnClickListener(this);

		layoutMethod = findViewById(R.id.ll_method);

		SharedPreferences sp = this.getSharedPreferences("userinformation",
				MODE_APPEND);
		phoneNumber = sp.getString("username", "");
		phoneView.setText(phoneNumber);
		
		explainTextView.setText("用注册手机号"+phoneNumber+"短信发送");

		// progressBar must be assigned before requestSmsCode, since onResult and onError2 both
		// hide it.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		requestSmsCode();
		
		onScrollToClose(codeEditText);
	}
	
	
	private void requestSmsCode(){
		// Sends the stored mobile with type "2"; the reply is handled in the checkMobileAction
		// branch of onResult.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("type", "2");
		RequestManager.getInstance().sendRequest(appContext , true, params, false, ServerConfig.checkMobileAction, ServerConfig.checkMobileUrl, this, true);
		
	}
	
	
	private AlertDialog.Builder dialogBuilder;
	
	
	/**
	 * getDeclaredField only sees fields declared directly on the superclass of the builder's
	 * runtime class; any failure, such as the field not existing, is printed and ignored, so the
	 * dialog itself is unaffected.
	 */
	private void resetDialogShowing(AlertDialog.Builder dialogBuilder) {
        try {  
             Field field = dialogBuilder.getClass().getSuperclass().getDeclaredField(  
                         "mShowing" );  
             field.setAccessible(true );  
             // 将mShowing变量设为false，表示对话框已关闭  
             field.set(dialogBuilder, false );  
        } catch (Exception e){  
        	e.printStackTrace();
        }  
  }
	
	
	private boolean dialogShown = false;
	
	/**
	 * The dialog is not cancelable, so its only way out is the button, which closes activities,
	 * selects tab 2 and clears all notifications.
	 */
	private void showSuccessDialog(){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("账号注销成功!");
		dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
				app.setCurrentTab(2);
				NotificationManager manager =(NotificationManager) ZhuXiaoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancelAll();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
		dialogShown = true;
		resetDialogShowing(dialogBuilder);
	}
	
	
	
	@Override
	public void onError2(String action, VolleyError error,
			Map<String, String> params, boolean encrypt, Object tag) {
		super.onError2(action, error, params, encrypt, tag);
		progressBar.setVisibility(View.GONE);
		isSubmitting = false;
	}

	@Override
	public void onResult(String action, JSONObject result,
			Map<String, String> params, boolean encrypt, Object tag) {
		super.onResult(action, result, params, encrypt, tag);
		progressBar.setVisibility(View.GONE);
		if (action.equals(ServerConfig.checkMobileAction)) {
			// The instruction section is made visible before parsing, so it appears even when a
			// key is missing and getInt or getString throws into the catch.
			try {
				layoutMethod.setVisibility(View.VISIBLE);
				explainTextView.setVisibility(View.VISIBLE);
				oneTextView.setVisibility(View.VISIBLE);
				int isFalse = result.getInt("isfalse");
			    smsMo = result.getString("sms_mo");
		     	content=result.getString("content");
				if (isFalse == 0) {
				contentTextView.setText(content);
				smsMoTextView.setText(smsMo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (action.equals(ServerConfig.cancelAccountAction)) {
			try {
				// Status mapping: 0 is success, 1 not logged in, 2 no profile photo, 3 wrong code,
				// anything else a generic failure toast.
				int isfalse = result.getInt("isfalse");
				if (isfalse == 0) {
					// Login data is cleared before the dialog is shown, so the app is already
					// logged out while the dialog waits for the button.
					openAuthorPage();
					Toast.makeText(ZhuXiaoActivity.this, "注销成功",
							Toast.LENGTH_SHORT).show();
					
					showSuccessDialog();
					
				} else if (isfalse == 1) {
					Toast.makeText(ZhuXiaoActivity.this, "未登陆,请登陆后再试",
							Toast.LENGTH_SHORT).show();
				} else if (isfalse == 2) {
					Toast.makeText(ZhuXiaoActivity.this, "你还没有形象照",
							Toast.LENGTH_SHORT).show();
				} else if (isfalse == 3) {
					Toast.makeText(ZhuXiaoActivity.this,getString(R.string.zhuxiao_code_error),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ZhuXiaoActivity.this, "注销失败,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ZhuXiaoActivity.this, "注销失败,请稍后再试",Toast.LENGTH_SHORT).show();
			}
			// Reached after any cancelAccountAction reply, including one that failed to parse, so
			// the user can submit again; the checkMobileAction branch leaves the flag alone.
			isSubmitting = false;
		}
	}

	boolean isSubmitting;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuxiao:
			// The code is checked before the phone number, so with both missing only the code
			// message appears.
			if (TextUtils.isEmpty(codeEditText.getText())) {
				Toast.makeText(ZhuXiaoActivity.this,getString(R.string.zhuxiao_code_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(ZhuXiaoActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// While a submit is pending the click is ignored with no message.
			if (!isSubmitting) {
				KeyboardUtil.hideKeyboard(this, codeEditText);
				submitLogout();
			}
			break;
		case R.id.tab_top_left_button:
			// The keyboard is hidden before finishing so it does not stay up over the previous
			// screen.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(),0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交注销操作
	 */
	private void submitLogout() {
		// The flag is set before sending, so repeated taps are ignored until onResult or onError2
		// clears it.
		progressBar.setVisibility(View.VISIBLE);
		isSubmitting = true;
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the code is sent; the phone number is not part of this request.
		params.put("code", codeEditText.getText().toString());
		
		RequestManager.getInstance().sendRequest(appContext , true, params, false, ServerConfig.cancelAccountAction, ServerConfig.cancelAccountUrl, this, true);
	}

	/**
	 * Writes empty username and password plus exit=true, autologin=false and login=false to
	 * "userinformation", and sets the app to logged out with login type 0; the timer is cleared
	 * only if one exists, and any exception is printed and swallowed.
	 */
	private void openAuthorPage() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", "");
			map.put("password", "");
			Map<String, Boolean> preference = new HashMap<String, Boolean>();
			preference.put("exit", true);
			preference.put("autologin", false);
			preference.put("login", false);
			app.setLoggedIn(false);
			app.setAutoLogin(false);
			app.setLoginState("0");
			
			PreferenceStore.getInstance().putAll(map, "userinformation",
					getApplicationContext(), preference);
			app.setLoginType(0);
			if (app.getTimer() != null) {
				clearTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ProgressBar progressBar;


	private void closeActivity() {
		try {
			// The socket "leave" is sent only when a uid exists and a socket client is present,
			// and socketuid is set false before emitting; a failure here does not stop the
			// activity cleanup below.
			if(!TextUtils.isEmpty(app.getUid())){
				if (app.getSocketClient()!=null) {
					PrefsManager.open("userinformation").putBoolean("socketuid", false);
					app.getSocketClient().emit("leave", new String(app.getUid()), new com.github.nkzawa.socketio.client.Ack() {
						@Override
						public void call(Object... arg0) {
							Logger.debug("tag",arg0.toString());
						}
					} );
				}
				
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 关闭 FreeActivity 和 ChatFriendList
		for (int i = 0; i < mainActivities.size(); i++) {
			if (mainActivities.get(i) instanceof FreeActivity || mainActivities.get(i) instanceof ChatFriendList) {
				mainActivities.get(i).finish();
				mainActivities.remove(i);
				i--;
			}
		}
		// Sub and other activities are finished after the main list is pruned, then navigateTo(5)
		// opens the next screen.
		finishSubActivities();
		finishOtherActivities();
		navigateTo(5);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
