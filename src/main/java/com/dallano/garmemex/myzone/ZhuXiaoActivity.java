/*
 * Screen that reads the registered mobile number from the "userinformation" prefs and requests SMS
 * instructions for it on creation. It then sends the typed code to cancelUrl. Both replies come
 * back through notifySuccess and are told apart by action: checkMobileAction fills the SMS labels,
 * and blankPlaceholder handles the cancel outcome. On success, the uid is kept in leavingUid,
 * local login state is cleared, and a dialog with a ZhuXiaoConfirmListener button is shown.
 * leaveAndCloseScreens then announces leave on the socket and closes related screens.
 */
package com.dallano.garmemex.myzone;

import android.app.AlertDialog;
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
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.DensityUtil;
import com.dallano.garmemex.util.UserPreferences;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZhuXiaoActivity extends BaseActivity implements View.OnClickListener{

	TextView smsMoView, contentView, explainView, oneView;
	View layoutMethod;
	/**
	 * mobile comes from the saved "username"; smsMo and smsContent come from the checkMobileAction
	 * reply.
	 */
	String mobile, smsContent, smsMo; 
	/**
	 * Guards against sending a second cancel request while one is in flight. It is set in
	 * requestCancel and cleared on a cancel reply or on any error.
	 */
	boolean requesting;
	EditText codeInput;
	private boolean cancelSucceeded = false;
	/**
	 * The uid captured just before clearLoginState overwrites app's uid with "0".
	 */
	private String leavingUid;
	private AlertDialog.Builder cancelDialog;
	private ProgressBar progressBar;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.my_zhuxiao);
	    	initViews();
	    }
	 
	 private void initViews() {
		 // Registered as a secondary activity so that finishSecondaryActivities in
		 // leaveAndCloseScreens also closes it.
		 secondaryActivities.add(this);
		 
		 Button returnButton = (Button) findViewById(R.id.tab_top_left_button);
		 returnButton.setVisibility(View.VISIBLE);
		 returnButton.setBackgroundResource(R.drawable.return_button_item);
		 TextView headerTitle = (TextView) findViewById(R.id.tab_title);
		 headerTitle.setText(R.string.zhuxiao);
		 TextView phoneView = (TextView)findViewById(R.id.phone);
		 contentView = (TextView)findViewById(R.id.content);
		 smsMoView = (TextView)findViewById(R.id.sms_mo);
		 codeInput = (EditText)findViewById(R.id.code);
		 explainView = (TextView)findViewById(R.id.zhuxiao_explain_2);
		 oneView = (TextView)findViewById(R.id.zhuxiao_one);
		 layoutMethod = findViewById(R.id.ll_method);
		 Button cancelButton = (Button)findViewById(R.id.zhuxiao);
		 cancelButton.setOnClickListener(this);
		 returnButton.setOnClickListener(this);
		 SharedPreferences settings = getSharedPreferences("userinformation", MODE_APPEND); 
		 // An empty default makes the cancel button refuse with the empty-number toast instead of
		 // sending a request.
		 mobile = settings.getString("username", "");
		 phoneView.setText(mobile);
		 explainView.setText("用注册手机号"+mobile+"短信发送");
		 progressBar = (ProgressBar)findViewById(R.id.progress);
		 progressBar.setVisibility(View.GONE);
		 // Runs on every creation, so each new instance asks again.
		 requestSmsCode();
	 }
	 
	
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }
	 
	 private void requestSmsCode(){
		 HashMap<String,String> params = new HashMap<String,String>();
		 params.put("mobile", mobile);
		 params.put("type", "2");
		 RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.checkMobileAction, ApiConstants.checkMobileUrl, this, true);
	 }
	 
	 @Override
	public void notifySuccess(String action, JSONObject ret, Map params, boolean requestedAtCache, Object otherObj) {
		super.notifySuccess(action, ret, params, requestedAtCache, otherObj);
		// Hidden on any success reply. The bar is only shown by requestCancel.
		progressBar.setVisibility(View.GONE);
		if(action.equals(ApiConstants.checkMobileAction)){
			try {
				// The method block and explanations show on any reply. All three fields are read
				// before isfalse is checked, so a reply missing any of them leaves both labels
				// unchanged even when isfalse is 0.
				layoutMethod.setVisibility(View.VISIBLE);
				explainView.setVisibility(View.VISIBLE);
				oneView.setVisibility(View.VISIBLE);
				int isfalse = ret.getInt("isfalse");
				smsMo = ret.getString("sms_mo");
				smsContent = ret.getString("content");
				if(isfalse == 0){
					contentView.setText(smsContent);
					smsMoView.setText(smsMo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(action.equals(ApiConstants.blankPlaceholder)){
			try {
				int ok = ret.getInt("isfalse");
				if(ok == 0){
					// Must come before clearLoginState, which sets the uid to "0"; otherwise
					// leaveAndCloseScreens would send "0".
					leavingUid = app.getUid();
					clearLoginState();
					Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
					showCancelSuccessDialog();
				}else if(1 == ok){
					Toast.makeText(this, "未登陆,请登陆后再试", Toast.LENGTH_SHORT).show();
				}else if(2 == ok){
					Toast.makeText(this, "你还没有形象照", Toast.LENGTH_SHORT).show();
				}else if(3 == ok){
					Toast.makeText(this, getString(R.string.zhuxiao_code_error), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "注销失败,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "注销失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
			// Cleared after every cancel outcome, including a parse exception, so the button works
			// again.
			requesting = false;
			
		}
		
	}
	 
	 // Tries to clear the "mShowing" flag through reflection
	 private void forceDismissDialog(AlertDialog.Builder builder) {
		try {
			Field field= builder.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(builder,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 private void showCancelSuccessDialog() {
		 cancelDialog = new AlertDialog.Builder(this);
		 cancelDialog.setTitle("提示");
		 cancelDialog.setMessage("账号注销成功!");
		 cancelDialog.setNegativeButton("确定", new ZhuXiaoConfirmListener(this));
		 // Not cancelable, so back or an outside touch does not close it. Only the button listener
		 // continues the flow.
		 cancelDialog.setCancelable(false);
		 cancelDialog.show();
		 cancelSucceeded = true;
		 // Failures are caught and printed inside forceDismissDialog, so this call never stops the
		 // success path.
		 forceDismissDialog(cancelDialog);
	 }
	 
	 private void requestCancel() {
		 progressBar.setVisibility(View.VISIBLE);
		 // Set before the request is sent. The click handler checks it, so a double tap before the
		 // reply sends only one request.
		 requesting = true;
		 HashMap<String,String> params = new HashMap<String,String>();
		 // The code is sent exactly as typed, without trimming.
		 params.put("code", codeInput.getText().toString());
		 RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.blankPlaceholder, ApiConstants.cancelUrl, this, true);
	 }
	 
	 @Override
	public void notifyError(String action, VolleyError ret, Map params, boolean requestedAtCache, Object obj) {
		super.notifyError(action, ret, params, requestedAtCache, obj);
		progressBar.setVisibility(View.GONE);
		// Any error, for either action, re-enables the cancel button.
		requesting = false;
	}
	 
	@Override
	public void onClick(View v) {
		InputMethodManager imm = null;
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before finish(), so it does not stay up over the previous
			// screen.
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
			finish();
			break;
		case R.id.zhuxiao:
			// An empty code is checked first. Only then is the number checked, and a request
			// already in flight silently ignores the click.
			if(TextUtils.isEmpty(codeInput.getText())){
				Toast.makeText(this, getString(R.string.zhuxiao_code_null), Toast.LENGTH_SHORT).show();
			}else {
				if(TextUtils.isEmpty(mobile)){
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if(!requesting){
					DensityUtil.hideSoftInput(this, codeInput);
					requestCancel();
				}
			}
		default:
			break;
		}
		
	}
	/**
	 * Sends "leave" for the uid held before the local logout only when both the uid and the socket exist, and marks
	 * socketuid false. It then closes FreeActivity and ChatFriendList instances and all secondary
	 * and tertiary activities before switching to tab 5.
	 */
	final void leaveAndCloseScreens() {
	    try {
	    	
	    	// Falls back to the current uid when this instance never reached a successful cancel.
	    	String uid = leavingUid != null ? leavingUid : app.getUid();
	    	if(!TextUtils.isEmpty(uid) && app.getSocket() != null){
	    		NamedPrefs.getInstance("userinformation").putBoolean("socketuid", false);
	    		app.getSocket().emit("leave", new String(uid), new ZhuXiaoLogListener(this));
	    	}
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
		// i-- compensates for the removal shifting later items left. For example, with
		// [FreeActivity, ChatFriendList, X], removing index 0 and stepping back to 0 lets
		// ChatFriendList be checked. Without it, ChatFriendList would be skipped.
		for(int i=0;i<mainActivities.size();i++){
			if(mainActivities.get(i) instanceof FreeActivity
					|| mainActivities.get(i) instanceof ChatFriendList){
				
				mainActivities.get(i).finish();
				mainActivities.remove(i);
				i--;
			}
		}
		
		// Secondary screens close before tertiary ones, and the tab switch comes last. This screen
		// registered itself as secondary, so it is closed here too.
		BaseActivity.finishSecondaryActivities();
		BaseActivity.finishTertiaryActivities();
		switchTab(5);
	}
	
	
	private void clearLoginState(){
		try {
			Map<String, Object> controlValues =  new HashMap<String, Object>();
			Map<String, Object> valuesOne =  new HashMap<String, Object>();
			// exit, autologin and login are written as control values, separately from the blanked
			// username and password.
			controlValues.put("exit", true);
			controlValues.put("autologin", false);
			controlValues.put("login", false);
			valuesOne.put("username", "");
			valuesOne.put("password", "");
			app.setLoggedIn(false);
			app.setOnline(false);
			// After this, app.getUid() returns "0", which is why the real uid must already be held
			// in leavingUid.
			app.setUid("0");
			UserPreferences.getInstance().saveValues(valuesOne, "userinformation", getApplicationContext(), controlValues);
			app.setUnreadCount(0);
			
			// The notification timer is reset only when a notification manager exists.
			if(app.getNotificationManager() != null){
				resetTimerAndNotification();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
