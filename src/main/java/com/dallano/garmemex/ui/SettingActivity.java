/*
 * Drives the settings screen. onCreate either closes the other activity groups, when the
 * userinformation close flag is set, or registers this screen and binds the rows in
 * openAuthorPage. On each onResume with a logged-in user, requestVersionInfo sends a status
 * request; onResult copies the reply into fields and app state. closeActivity then uses those
 * fields to set the badges, the notification dot and which of the two authentication rows shows.
 * onClick checks network and login state before opening each row's screen, and the exit row opens
 * a dialog whose OK button shuts down the socket, location, preferences and activities.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.location.LocationManager;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.PrefsHelper;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.userdefind.view.UpLoadPhotoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 我
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	private Button topRightButton;
	private RelativeLayout passwordLayout;
	/** 编辑资料 */
	private RelativeLayout cardLayout;
	/** 消息 */
	private RelativeLayout notificationLayout;
	/** 关于单身在线 */
	private RelativeLayout aboutLayout;
	private RelativeLayout clearCacheLayout;
	/** 招聘 */
	private RelativeLayout jobLayout;
	/** 认证信息 */
	private RelativeLayout authInfoLayout;

	private LinearLayout exitLayout;
	private RelativeLayout photoLayout;
	private RelativeLayout authLayout;
	private ScrollView scrollView;
	private boolean exiting = false;

	private boolean pendingFlag = false;
	private String isFee;

	/**
	 * Holds the isfalse code of the latest newValueAction reply.
	 */
	private int resultCode;
	/*** 消息 */
	private ImageView notificationDot;
	private ImageView authDot;

	/**
	 * These three hold values from the latest reply that closeActivity uses to set the badges and
	 * the dot.
	 */
	private String leftMessageNew;
	private boolean hasNewComments;
	private String notifications;
	/**
	 * Starts true so closeActivity does not mark new comments before a reply has said otherwise.
	 */
	private boolean isSignedIn = true;

	@SuppressLint("NewApi")
	private void openAuthorPage() {
		photoLayout = (RelativeLayout) findViewById(R.id.myphoto_relative);
		photoLayout.setOnClickListener(this);

		cardLayout = (RelativeLayout) findViewById(R.id.my_card);
		cardLayout.setOnClickListener(this);

		notificationLayout = (RelativeLayout) findViewById(R.id.notification_listview);

		notificationLayout.setOnClickListener(this);

		
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		aboutLayout.setOnClickListener(this);
		authLayout = (RelativeLayout) findViewById(R.id.woyao_renzheng);
		authLayout.setOnClickListener(this);
		authInfoLayout = (RelativeLayout) findViewById(R.id.renzheng_infor);
		authInfoLayout.setOnClickListener(this);
		if ("0".equals(app.getIncereFlag())) {
		}
		jobLayout = (RelativeLayout) findViewById(R.id.zhaopin_infor);
		jobLayout.setOnClickListener(this);
		exitLayout = (LinearLayout) findViewById(R.id.exit_app);
		exitLayout.setOnClickListener(this);
		((Button) findViewById(R.id.tab_top_left_button))
				.setOnClickListener(this);
		((Button) findViewById(R.id.tab_top_left_button))
				.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.tab_top_left_button))
				.setBackgroundResource(R.drawable.return_button_item);
		((TextView) findViewById(R.id.tab_title)).setText(getText(R.string.my_name));

		notificationDot = (ImageView) findViewById(R.id.notification_new_setting);
		// The app-wide comment badge is hidden at setup; closeActivity shows it again when
		// notifications is not "0".
		app.getCommentBadge().setVisibility(View.GONE);
		authDot = (ImageView) findViewById(R.id.woyao_new_setting);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear);
		clearCacheLayout.setOnClickListener(this);
		topRightButton = ((Button) findViewById(R.id.tab_top_right_button));
		topRightButton.setVisibility(View.VISIBLE);
		topRightButton.setBackgroundResource(R.drawable.add_photo_item);
		topRightButton.setOnClickListener(this);		
		scrollView = (ScrollView) findViewById(R.id.scroller_view);
		scrollView.setFadingEdgeLength(0);
		// Build.VERSION.SDK is a string, so it is parsed first; over-scroll is turned off only
		// when the API level exceeds 9, for example on 10 or above.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		((LinearLayout) findViewById(R.id.setting_main))
				.setBackgroundColor(getResources().getColor(R.color.list_item_normal_background));
		((RelativeLayout)findViewById(R.id.fenxiang_id)).setOnClickListener(this);
		passwordLayout=(RelativeLayout)findViewById(R.id.setting_password);
		passwordLayout.setOnClickListener(this);
	}

	/**
	 * Applies the values stored by onResult and runs only at the end of a fully parsed
	 * newValueAction reply.
	 */
	private void closeActivity() {
		setBadgeVisibility(app.getCommentBadge(),
				app.getMessageBadge(), hasNewComments, leftMessageNew,
				app.getAnswerBadge(), getMessageCount());
		// Any value other than "0", such as "3", marks new comments and shows both the dot and the
		// comment badge.
		if (!"0".equals(notifications)) {
			setNewComments(true);
			notificationDot.setVisibility(View.VISIBLE);
			app.getCommentBadge().setVisibility(View.VISIBLE);
		} else {
			notificationDot.setVisibility(View.GONE);
		}
		// An isSignedIn of false also marks new comments, but leaves the dot as set above.
		if (!isSignedIn) {
			setNewComments(true);
		}
		// An auth flag of "1" shows the info row instead of the request row and hides its dot.
		if ("1".equals(app.getAuthFlag())) {
			authLayout.setVisibility(View.GONE);
			authInfoLayout.setVisibility(View.VISIBLE);
			authDot.setVisibility(View.GONE);
		} else {
			authLayout.setVisibility(View.VISIBLE);
			authInfoLayout.setVisibility(View.GONE);
			authDot.setVisibility(View.VISIBLE);
		}
	}

	private void requestVersionInfo(){
		Map<String, String> map = new HashMap<String, String>();
		// Sends the version resource, trimmed; the reply comes back to onResult under
		// newValueAction.
		map.put("version", getText(R.string.version).toString().trim());
		RequestManager.getInstance().sendRequest(this,true,map,false,
				ServerConfig.newValueAction,
				ServerConfig.newTipsUrl, this,true);
	}

	private void showExitDialog() {
		boolean netState=false;
		if(app!=null){
			// With no app object, the dialog gets false as its login state.
			netState=app.isLoggedIn();
		}
		final ExitDialog dialog = new ExitDialog(this, R.style.flowerdialog,true,netState);
		dialog.show();
		dialog.showMessage("退出单身在线");
		dialog.setOkButtonText("确定");
		dialog.setCancelButtonText("取消");
		Button ok = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.public_dialog_button_cancel);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PrefsManager.open("userinformation").putBoolean("socketuid", false);
				// "leave" is emitted with the user id only when that id is non-empty and a socket
				// exists.
				if(!TextUtils.isEmpty(app.getUserId())){
					if (app.getSocket() != null) {
						app.getSocket().emit("leave",new String(app.getUserId()),
								new com.github.nkzawa.socketio.client.Ack() {
									@Override
									public void call(Object... arg0) {
										Logger.log("tag",arg0.toString());
									}
								});
					}
				}
				// The logout request is queued before RequestManager.release is called at the end
				// of this handler.
				RequestManager.getInstance().sendRequest(SettingActivity.this,false,new HashMap<String, String>(),false,
						ServerConfig.exitAppCommand,
						ServerConfig.logoutUrl, SettingActivity.this,false);
				LocationManager manager = LocationManager.getInstance();
				manager.stop();
				exiting = true;
				app.setTabPosition(0);
				clearTimer();
				PrefsManager.open("userinformation").putBoolean("pushTemp", false);
				PrefsManager.open("next_person").putString("siliaoinfo", "");

				// unmap is empty, so putAll writes only the four booleans. A true close flag makes
				// the next onCreate close the activity groups instead of building the screen.
				Map<String,String> unmap=new HashMap<>();
				Map<String ,Boolean> map= new HashMap<String,Boolean>();
				map.put("close", true);
				map.put("exit", true);
				map.put("autologin", false);
				map.put("login", false);
				PreferenceStore.getInstance().putAll(unmap, "userinformation", getApplicationContext(), map);
				// Each activity group is finished in turn before exitApp runs and the online state
				// is cleared.
				BaseActivity.finishOtherActivities();
				BaseActivity.finishSubActivities();
				BaseActivity.finishAllActivities();
				BaseActivity.finishMainActivities();
				exitApp(false);
				app.setOnline(false);
				RequestManager.getInstance().release();
				dialog.dismiss();

			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	

	@Override
	public void onResultWithCode(String action, JSONObject result,String code,
			Map<String, String> params, boolean isGet, Object obj) {
		// Only delegates to the base class; coded replies get no handling of their own here.
		super.onResultWithCode(action, result, code, params, isGet, obj);
	}

	@Override
	public void onResult(String action, JSONObject jobj,
			Map<String, String> params, boolean isGet, Object method) {
		super.onResult(action, jobj, params, isGet, method);
		// Replies for other actions reach only the base class.
		boolean b = action.equals(ServerConfig.newValueAction);

		try {
			if (b) {
				resultCode = jobj.getInt("isfalse");

				// Code 1 marks the user logged out and asks for login. Code 2 resets the auth
				// status and, unless this is the first run, opens registration. Both return before
				// the other fields are read, so closeActivity does not run.
				if (1 == resultCode) {
					app.setLoginState(false);
					loginIfNeeded(true);
					return;
				} else if (2 == resultCode) {
					app.setAuthStatus("0");
					if (!app.isFirstRun()) {
						app.setFirstLogin(true);
						app.setNeedNotify(true);
						openRegisterIfNeeded(true);
					}
					return;
				}
				// htmlurl is optional: a missing key only logs, and parsing goes on.
				try {
					String htmlurl=jobj.getString("htmlurl");
					PrefsHelper.put(getApplicationContext(), "htmlurl", htmlurl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// From here on every key is required. A missing one throws, skips closeActivity
				// and shows the error toast, while fields already assigned keep their new values.
				hasNewComments = jobj.getBoolean("newcmts");
				isSignedIn = jobj.getBoolean("issignin");
				app.setSignedIn(isSignedIn);
				leftMessageNew = jobj.getString("leftmsgnew");
				setLeftMsg(leftMessageNew);
				setNewComments(hasNewComments);
				setAppPosition(jobj.getInt("answer"));
				setAnswerCount(jobj.getInt("extension"));
				// Only the string "1" sets incere to "1"; any other value sets "0".
				if ("1".equals(jobj.getString("isincere"))) {
					app.setIncere("1");

				} else {
					app.setIncere("0");

				}
				notifications = jobj.getString("notifications");
				isFee = jobj.getString("isfee");
				app.setRefer(jobj.getBoolean("isrefer"));
				closeActivity();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getText(R.string.error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// netState is the login state and state is network connectivity.
		boolean netState = app.isLoggedIn();
		 boolean state=RegionHelper.isNetworkConnected(this);
		if(!state){
			// When offline, only the exit, about and password rows get past this check; every
			// other row shows the network dialog.
			if(v.getId()!=R.id.exit_app&&v.getId()!=R.id.setting_about&&v.getId()!=R.id.setting_password){
				showNetworkDialog(this);
				return;
			}
		}
		switch (v.getId()) {

		case R.id.notification_listview:

			if (netState&&state) {
				if(notificationDot!=null&&notificationDot.getVisibility()==View.VISIBLE){
					notificationDot.setVisibility(View.GONE);
				}
				Intent intent = new Intent(this, MyNotificationActivity.class);
				startActivity(intent);
			}else{
				// Reached only while online and logged out, since offline clicks have already
				// returned; the dialog is given the parent activity as its context.
				showNetworkDialog(SettingActivity.this.getParent());
			}

			break;

		case R.id.tab_top_right_button:
			
			Intent intent2 = new Intent(this, UpLoadPhotoUtils.class);
			intent2.putExtra("face", false);
			intent2.putExtra("title", "displayview");
			startActivity(intent2);

			break;

		case R.id.my_card:

			if (netState) {
				// The card id is cleared before MyInformation opens.
				app.setCardId("");
				Intent intent = new Intent(this, MyInformation.class);
				startActivity(intent);
			}

			break;

		case R.id.myphoto_relative:
			if (netState) {

				Intent intent = new Intent(appContext, MyPhotoManager.class);
				intent.putExtra("position", "2");
				startActivity(intent);

			}
			break;

		case R.id.woyao_renzheng:
			if (netState) {
				Intent intent = new Intent(this, GetAuthorActivity.class);
				startActivity(intent);

			}

			break;

		case R.id.renzheng_infor:
			if (netState) {
				Intent intent = new Intent(this, MyAuthorPageActivity.class);
				intent.putExtra("uid", app.getUserId());
				startActivity(intent);
			}

			break;
		case R.id.fenxiang_id:
			if (netState) {
				Intent intent = new Intent(getApplicationContext(), SharePage.class);
				intent.putExtra("type","1");
				startActivity(intent);
			}

			break;
		// The password row opens whatever the login or network state.
		case R.id.setting_password:
				Intent intentpwd = new Intent(this, PasswordManager.class);
				startActivity(intentpwd);

			break;
		// About passes the offline check but still needs a logged-in user.
		case R.id.setting_about:
			if (netState) {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.zhaopin_infor:

			if (netState) {
				Intent intent = new Intent(this, ChengPinActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.exit_app:
			// The exiting flag is set on app before the dialog shows, whether or not the user then
			// confirms.
			app.setExiting(true);
			showExitDialog();
			break;

		case R.id.tab_top_left_button:
			navigateTo(0);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);

		// The close flag is written as true by the exit dialog's OK handler.
		if (PrefsManager.open("userinformation").getBoolean("close", false) == true) {
			BaseActivity.finishOtherActivities();
			BaseActivity.finishSubActivities();
			BaseActivity.finishMainActivities();
		} else {
			// Finishes and removes any earlier SettingActivity from mainActivities before adding
			// this one.
			for(int i=0;i<mainActivities.size();i++){
				BaseActivity ac=mainActivities.get(i);
				if(ac instanceof SettingActivity){
					mainActivities.get(i).finish();
					mainActivities.remove(i);
				}
			}
			mainActivities.add(this);

			app.setSettingState(true);
			openAuthorPage();
		}
		
	}


	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume for Baidu statistics.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		try {
			StatService.onResume(this);
			// The badges first take the values stored on app; a fresh reply then updates them
			// through closeActivity.
			setBadgeVisibility(app.getCommentBadge(), app
					.getMessageBadge(), app.isNewComments(), app
					.getLeftMsg(), app.getAnswerBadge(), app
					.getAnswerCount());
			if (app.isLoggedIn()) {
				requestVersionInfo();
				if (adList.size() > 0) {
					adList.clear();
				}
				// The auth flag is read into a local copy before it and the pending values are
				// cleared, and that copy decides which auth row shows.
				String authFlag = app.getAuthFlag();
				app.setAuthFlag("");
				app.setPendingUid("");
				app.setPendingFlag(false);
				// Each logged-in resume closes the sub and other activity groups, for example any
				// screen added to subActivities.
				BaseActivity.finishSubActivities();
				BaseActivity.finishOtherActivities();

				if ("1".equals(authFlag)) {
					authLayout.setVisibility(View.GONE);
					authInfoLayout.setVisibility(View.VISIBLE);
					
				} else {
					authLayout.setVisibility(View.VISIBLE);
					authInfoLayout.setVisibility(View.GONE);
					
				}
				if (app.isLoggedIn()) {
					// Without a face flag of "1", and unless this is the first run, registration
					// is opened. Otherwise the notification message flag is reset and a pending
					// state clears settingState.
					if (!"1".equals(app.getFaceFlag())
							&& !app.isFirstRun()) {
						app.setFirstLogin(true);
						app.setNeedNotify(true);
						openRegisterIfNeeded(true);
					} else {
						SharedPreferences s = getSharedPreferences(
								"notification", Context.MODE_APPEND);
						if (s.getBoolean("message", false) == true) {
							SharedPreferences.Editor editor = s.edit();
							editor.putBoolean("message", false);
							editor.commit();
						}
						if (app.isPending()) {
							app.setSettingState(false);

						}
					}
				}

			}
		} catch (Exception e) {
			// Any exception here, including from a view that was never looked up, is only logged.
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling the superclass, so Activity's own key-down
		// handling does not run.
		return false;
	}

}
