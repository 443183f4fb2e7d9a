/*
 * Lets the user submit a new nickname. A click on the confirm button runs closeActivity, which
 * cleans and checks the typed text and posts it as a field/value pair under
 * ServerConfig.alterInformationAction. onResult reads the isfalse code of that reply, and on 0
 * openAuthorPage stores the nickname on app, writes the login flags to preferences and navigates
 * to tab 0. The nickName field carries the cleaned value from the request to that success path. An
 * isOther intent extra swaps the layout to a different notice.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.TextCleaner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestrickActivity extends BaseActivity implements OnClickListener {
	/**请输入新昵称 */
	private EditText nickEditText;
	/** 确定按键*/
	private Button confirmButton;

	/**
	 * Set by closeActivity before the request is sent, and read by openAuthorPage once the server
	 * accepts it.
	 */
	private String nickName;
	/**
	 * 切回首页
	 */
	private void openAuthorPage() {
		// Called only from onResult when isfalse is 0, so the loading dialog shown by
		// closeActivity is dismissed here first.
		LoadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "修改昵称成功!", Toast.LENGTH_SHORT)
				.show();

		app.setNickname(nickName);

		SharedPreferences s = getSharedPreferences("userinformation",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean("exit", false);
		editor.putBoolean("login", true);
		editor.putBoolean("autologin", true);
		Logger.log("tag===", "形象照:" + app.getFaceFlag());
		app.setAuthStatus("1");
		// commit writes the flags synchronously, so they are saved before navigateTo and finish
		// run.
		editor.commit();
		navigateTo(0);
		finish();
	}

	/**
	 * 改名操作
	 */
	private void closeActivity() {
		// Trims, strips angle brackets and writes the result back so the field shows what will be
		// checked; for example " <Tom> " becomes "Tom".
		String nick=nickEditText.getText().toString().trim().replace("<", "").replace(">", "");
		nickEditText.setText(nick);
		nickName=nickEditText.getText().toString().trim();
		// setText moves the cursor to the start, so it is put back at the end.
		nickEditText.setSelection(nickName.length());
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
			return;
		}else if(nickName.trim().length()>12){
			Toast.makeText(this,R.string.register_nick_dayu,Toast.LENGTH_SHORT).show();
			return;
		}
		// A space is prepended before stripInvalidChars, and the check below trims, so a result
		// that is only that space counts as empty; nickName then takes the stripped text
		// untrimmed.
		String replaceName=" "+nickEditText.getText().toString().trim();
		replaceName=TextCleaner.stripInvalidChars(replaceName);
		if(TextUtils.isEmpty(replaceName.trim())){
			Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
			return;
		}
		nickName=replaceName;
		LoadingDialog.show(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("field", "nickname");
		map.put("value", nickName);
		// The action key passed here is the one onResult matches to recognize this reply.
		RequestManager.getInstance().sendRequest(appContext,true,map,false,
				ServerConfig.alterInformationAction, ServerConfig.updateUserUrl,
				this,true);

	}

	@Override
	public void onError2(final String action, VolleyError error,
			Map<String, String> params, boolean isHandPost, Object obj) {
		super.onError2(action, error, params, isHandPost, obj);
		// Only dismisses the dialog; the user must press confirm again to retry.
		LoadingDialog.dismiss();
	}


	@Override
	public void onResult(String action, JSONObject jobj,
			Map<String, String> params, boolean isGet, Object obj) {
		super.onResult(action, jobj, params, isGet, obj);
		boolean b = action.equals(ServerConfig.alterInformationAction);
		try {
			if (b) {
				LoadingDialog.dismiss();
				// A missing isfalse makes getInt throw, which lands in the catch and shows the
				// generic error toast.
				int num = jobj.getInt("isfalse");
				if (num == 0) {
					openAuthorPage();
				}else if(6==num){
					Toast.makeText(getApplicationContext(), "含有非法字符", Toast.LENGTH_SHORT).show();
				} else if (1 == num) {
					Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();

				} else if (2 == num) {
					Toast.makeText(this, "没有形象照", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), R.string.error,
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
	 * Closes the screen; the View argument is ignored.
	 */
	public void finish(View view) {
		finish();
	}

	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_restrick:
			// Proceeds only while the button text is exactly the literal "确定"; any other label
			// makes the click do nothing.
			if(confirmButton.getText().equals("确定")){
				closeActivity();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.restrick_main);
		// Registers this screen in subActivities, the list that other screens close through
		// BaseActivity.finishSubActivities.
		subActivities.add(this);
		nickEditText = (EditText) findViewById(R.id.edit_restrick);
		confirmButton = (Button) findViewById(R.id.button_restrick);
		confirmButton.setOnClickListener(this);
		((TextView)findViewById(R.id.tab_title)).setText(getResources().getString(R.string.jinggao));
		Intent intent=getIntent();
		if(intent!=null){
			boolean isOther=intent.getBooleanExtra("isOther",false);
			int isfalse=intent.getIntExtra("isfalse",0);
			// isOther shows the pingbiP panel and hides badName; an isfalse of 4 swaps in the
			// user_login_out hint, and any other value keeps the layout's text.
			if(isOther){
				findViewById(R.id.pingbiP).setVisibility(View.VISIBLE);
				TextView hint_tt=(TextView)findViewById(R.id.hint_tt);
				if(4==isfalse){
					hint_tt.setText(getText(R.string.user_login_out));
				}
				findViewById(R.id.badName).setVisibility(View.GONE);
			}
		}
	}


	

	
	

	@Override
	protected void onResume() {
		super.onResume();

	}
	

}
