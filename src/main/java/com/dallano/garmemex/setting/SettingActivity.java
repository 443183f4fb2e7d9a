/*
 * Shows the settings tab. Each row's click is bound to onClick, and badges and row visibility are
 * refreshed from a server reply. onCreate registers the screen in mainActivities and binds the
 * views unless the stored "close" flag is set. When the user is logged in, onResume calls
 * fetchSettings; its reply arrives in notifySuccess, which stores fields and then calls showBadges
 * to set dots and rows from them. onClick opens sub-screens only with a working network. The exit
 * row is the one exception: it opens the logout dialog wired to LogoutClickListener and
 * DismissClickListener.
 */
package com.dallano.garmemex.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.jsfind.FindActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.myzone.ChengPinActivity;
import com.dallano.garmemex.myzone.MyInformation;
import com.dallano.garmemex.myzone.MyNotificationActivity;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.other.AboutActivity;
import com.dallano.garmemex.password.PasswordManager;
import com.dallano.garmemex.share.SharePage;
import com.dallano.garmemex.userdefind.view.UpLoadPhotoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView sv;
	private RelativeLayout findLayout;
	boolean logoutFlag=false;//退出的标志
	private RelativeLayout notifiLayout,mycard,myphotoLayout,aboutLayout,authorLayout,renzhengInfoLayout,clearLayout;
	private LinearLayout exitLayout;
	private Button right_btn;
	private ImageView top_new,authorMark,findMark;
	private boolean showNewCmts = false;//新评论
	private RelativeLayout passwordLayout;
	private String leftMsg;
	/**
	 * Notification count text from the last reply. It is null until the first reply arrives.
	 */
	private String notifications;
	private String isfee;
	/**
	 * Find-row mode from the reply: 0 hides the row, 2 shows it with its new mark, and any other
	 * value shows it without the mark.
	 */
	private int isFind;
	private boolean refresh=false;
	private String findurl;
	/**
	 * Starts true so that, before any reply arrives, the sign-in state adds no new-comment flag.
	 */
	private boolean isSign=true;
	private int isFalse;
	private RelativeLayout zhaopinLayout;
    @SuppressLint("NewApi")
	private void initViews() {
        myphotoLayout=(RelativeLayout)findViewById(R.id.myphoto_relative);
        myphotoLayout.setOnClickListener(this);
        mycard=(RelativeLayout)findViewById(R.id.my_card);
        mycard.setOnClickListener(this);
        notifiLayout=(RelativeLayout)findViewById(R.id.notification_listview);
        notifiLayout.setOnClickListener(this);
        aboutLayout=(RelativeLayout)findViewById(R.id.setting_about);
        aboutLayout.setOnClickListener(this);
        findLayout=(RelativeLayout) findViewById(R.id.faxian_id);
        findLayout.setOnClickListener(this);//发现
        authorLayout	=(RelativeLayout)findViewById(R.id.woyao_renzheng);
        authorLayout.setOnClickListener(this);
        renzhengInfoLayout=(RelativeLayout)findViewById(R.id.renzheng_infor);
        renzhengInfoLayout.setOnClickListener(this);
        
      if("0".equals(app.getAuthorStatus())){
      }
      zhaopinLayout=(RelativeLayout)findViewById(R.id.zhaopin_infor);
      zhaopinLayout.setOnClickListener(this);
        exitLayout=(LinearLayout)findViewById(R.id.exit_app);
        exitLayout.setOnClickListener(this);
        findViewById(R.id.tab_top_left_button).setOnClickListener(this);
        findViewById(R.id.tab_top_left_button).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_top_left_button).setBackgroundResource(R.drawable.return_button_item);
        ((TextView)findViewById(R.id.tab_title)).setText(getText(R.string.my_name));
        authorMark=(ImageView)findViewById(R.id.woyao_new_setting);
        top_new=(ImageView)findViewById(R.id.notification_new_setting);
        // The third tab's badge is hidden on entry; showBadges shows it again when a reply reports
        // something new.
        app.getThirdTabBadge().setVisibility(View.GONE);
        clearLayout=(RelativeLayout)findViewById(R.id.setting_clear);
        clearLayout.setOnClickListener(this);
        right_btn=(Button)findViewById(R.id.tab_top_right_button);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setBackgroundResource(R.drawable.add_photo_item);
        right_btn.setOnClickListener(this);
        sv=(ScrollView)findViewById(R.id.scroller_view);
        sv.setFadingEdgeLength(0);
        // Build.VERSION.SDK is a string, so it is parsed before the level is compared.
        if (Integer.parseInt(Build.VERSION.SDK) > 9) {
	            sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        ((LinearLayout)findViewById(R.id.setting_main)).setBackgroundColor(this.getResources().getColor(R.color.list_item_normal_background));
        ((RelativeLayout)findViewById(R.id.fenxiang_id)).setOnClickListener(this);
        passwordLayout=(RelativeLayout)findViewById(R.id.setting_password);
        passwordLayout.setOnClickListener(this);//修改账号与密码
        findMark=(ImageView)findViewById(R.id.find_new_setting);
    }

	/**
	 * Applies the fields stored by notifySuccess to the header and rows. It is called only after a
	 * full reply has been parsed.
	 */
	private void showBadges() {
		updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), showNewCmts, leftMsg, app.getUnreadBadge(), getCurrentTab());

		// Any value but "0" counts as new, so "3" or null shows the notification dot and the tab
		// badge, and "0" hides the dot.
		if(!"0".equals(notifications)){
			setNewCmts(true);
			top_new.setVisibility(View.VISIBLE);
			app.getThirdTabBadge().setVisibility(View.VISIBLE);
		}else{
			top_new.setVisibility(View.GONE);	
		}
		// isFind 2 shows the third-tab badge even when there are no notifications.
		if(isFind==2)
			app.getThirdTabBadge().setVisibility(View.VISIBLE);
		if (!isSign) {
			setNewCmts(true);
		}
		// Author mode "1" shows the author-info row in place of the apply row and hides the apply
		// mark.
		if("1".equals(app.getAuthorMode())){
				authorLayout.setVisibility(View.GONE);
				renzhengInfoLayout.setVisibility(View.VISIBLE);
				authorMark.setVisibility(View.GONE);}else{
				authorLayout.setVisibility(View.VISIBLE);
				renzhengInfoLayout.setVisibility(View.GONE);
				authorMark.setVisibility(View.VISIBLE);}
	}

	/**
	 * Requests the settings data, sending the version name from resources. The reply comes back
	 * through notifySuccess with action newValueAction.
	 */
	private void fetchSettings() {
		Map params = new HashMap<>();
		String versionName = getText(R.string.version).toString().trim();
		params.put("version", versionName);
		RequestManager.getInstance().sendRequest(this, true, params, false, ApiConstants.newValueAction, ApiConstants.newTipsUrl, this, true);
	}
    
    /**
     * 退出程序调用的方法
     */
    private void showLogoutDialog() {
		ExitDialog dialog = null;
		String exitApp = "退出单身在线";
		boolean isLogined = false;
		if (this.app != null) {
			isLogined = this.app.isLoggedIn();
		}
		// The logged-in state passed to the dialog is false when there is no application object.
		dialog = new ExitDialog(this, R.style.flowerdialog, true, isLogined);
		dialog.show();
		dialog.showMessage(exitApp);
		dialog.setOkButtonText("确定");
		dialog.setCancelButtonText("取消");
		Button ok = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
		Button cancel = (Button) dialog.findViewById(R.id.public_dialog_button_cancel);
		// OK runs the full logout in LogoutClickListener; Cancel only dismisses the dialog.
		ok.setOnClickListener(new LogoutClickListener(this, dialog));
		cancel.setOnClickListener(new DismissClickListener(this, dialog));
	}

	@Override
	public void notifySuccessWithCode(String action, JSONObject resultObj, String returnCode, Map postArgs, boolean isCache, Object extra) {
		super.notifySuccessWithCode(action, resultObj, returnCode, postArgs, isCache, extra);
	}

	@Override
	public void notifySuccess(String action, JSONObject resultObj, Map postArgs, boolean isCache, Object extra) {
		super.notifySuccess(action, resultObj, postArgs, isCache, extra);

		// isNetErr is true only when this reply answers the request sent by fetchSettings. Other
		// replies get only the base-class handling.
		boolean isNetErr = action.equals(ApiConstants.newValueAction);

        try {
			if (isNetErr) {

               // isfalse picks the branch. 1 forces a fresh login. 2 sends the user to
               // registration unless this is the first run. Any other value means the reply
               // carries the settings data.
               isFalse = resultObj.getInt("isfalse");
               if(1==isFalse){
						app.setOnline(false);
						openLoginIfNeeded(true);
					} else if(2==isFalse){
					   app.setFaceFlag("0");
					   if(app.isFirstRun()==false){
						   app.setNotificationShown(true);
                           app.setVipFlag(true);
						   openRegisterIfNeeded(true);
					   }
				}else{
					// A missing key throws into the catch. Fields already read stay set,
					// showBadges is skipped, and an error toast shows.
					showNewCmts = resultObj.getBoolean("newcmts");
					isSign=resultObj.getBoolean("issignin");
					app.setSignedIn(isSign);
					leftMsg = resultObj.getString("leftmsgnew");
					setLeftMsg(leftMsg);
					isFind=resultObj.getInt("isfind");
					setNewCmts(showNewCmts);
					// isFind 2 marks new comments whatever newcmts said; for example, newcmts
					// false with isfind 2 still ends with true.
					if(isFind==2)
						setNewCmts(true);
					setCurrentTab(resultObj.getInt("answer"));
					setPosition(resultObj.getInt("extension"));
					if("1".equals(resultObj.getString("isincere")))
						app.setSincerity("1");
					else
						app.setSincerity("0");
					notifications=resultObj.getString("notifications");
					isfee=resultObj.getString("isfee");
					app.setChatEnabled(resultObj.getBoolean("isrefer"));
					// The find URL is read only when the row is shown, so a reply with isfind 0
					// may omit it.
					if(isFind==0){
						findLayout.setVisibility(View.GONE);
					}else{
						findLayout.setVisibility(View.VISIBLE);
						findurl=resultObj.getString("findurl");
						if(isFind==2)
							findMark.setVisibility(View.VISIBLE);
						else
							findMark.setVisibility(View.GONE);
					}
				    showBadges();
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure in this reply ends with the generic error toast, and no badge is
            // updated.
            Toast.makeText(getApplicationContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
	}

	@Override
	public void onClick(View v) {//设置里面的按钮监听器
		boolean isLogin = this.app.isLoggedIn();
		boolean isNetGood = RegionHelper.isNetworkConnected(this);
		// Without network only the exit row works; every other click shows the network dialog and
		// returns. This means isNetGood is always true in the cases below.
		if (!isNetGood&&v.getId()!=R.id.exit_app) {
			BaseActivity.showNetworkErrorDialog((Context) this);//没网络 并且除了退出应用的处理
			return;
		}
		switch (v.getId()) {
        case R.id.notification_listview://通知页面
        	if (isLogin && isNetGood) {
        		if(top_new!=null&&top_new.getVisibility()==View.VISIBLE){
        			top_new.setVisibility(View.GONE);
        		}
        		startActivity(new Intent(this, MyNotificationActivity.class));
        	}else
                openLoginIfNeeded(true);
			break;
        case R.id.tab_top_right_button://上传照片
        {
			// Photo upload and the password screen open whether or not the user is logged in.
			Intent addPhoto = new Intent(this, UpLoadPhotoUtils.class);
			addPhoto.putExtra("face", false);
			addPhoto.putExtra("title", "displayview");
			startActivity(addPhoto);
        }
        break;
        case R.id.my_card://我的名片
        	if(isLogin){
               app.setPendingInfo("");
               startActivity(new Intent(this,MyInformation.class));				
			}
        	break;
        case R.id.myphoto_relative://我的相册
        	if(isLogin){
				Intent intent=new Intent(appContext, MyPhotoManager.class);
				intent.putExtra("position", "2");
				startActivity(intent);
			}
        	
        	break;
           //我要认证 
        case R.id.woyao_renzheng:
        	if(isLogin){
	        	   Intent info_intent=new Intent(this,GetAuthorActivity.class);
	        	   startActivity(info_intent);
	          }
        	break;
      //认证信息
        case R.id.renzheng_infor:
        	if(isLogin){
	        	   Intent i=new Intent(this,MyAuthorPageActivity.class);
	        	   i.putExtra("uid", app.getUid());
	        	   startActivity(i);
	          }
        	break;
        	//发现
        case R.id.faxian_id:
        	if(isLogin){
				StatService.onEvent(this, "find_click", "pass", 1);
				startActivity(new Intent(this,FindActivity.class));
          }
        	break;
        case R.id.fenxiang_id:
        	if(isLogin){	
				Intent i_share = new Intent(getApplicationContext(), SharePage.class);
				i_share.putExtra("type", "1");
				startActivity(i_share);
			}
        		
        	break;
     case R.id.setting_password://修改账号与密码
    	 startActivity(new Intent(this, PasswordManager.class));
        	break;
     case R.id.setting_about://关于单身在线
    	 if(isLogin){
    		 startActivity(new Intent(this,AboutActivity.class));
    	 }
        	break;
     case R.id.zhaopin_infor://诚聘贤才
    	 if(isLogin){
      		 startActivity(new Intent(this,ChengPinActivity.class));
      	 }
            	break;
     case R.id.exit_app://退出单身在线
    	// The app is marked as logging out before the user answers the dialog.
    	app.setLoggingOut(true);
        showLogoutDialog();
      	break;
     case R.id.tab_top_left_button://返回首页
    		 // The back arrow switches to the first tab instead of finishing this screen.
    		 switchTab(0);
 		 break;
     default:
         break;
		}
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingActivity.this.setContentView(R.layout.setting_activity);
		NamedPrefs prefs = NamedPrefs.getInstance("userinformation");
		boolean isClosed = prefs.getBoolean("close", false);
		// After a logout the stored close flag is true. A recreated settings screen then finishes
		// the activity stacks and returns before initViews, so its view fields stay null.
		if (isClosed) {
			finishTertiaryActivities();
			finishSecondaryActivities();
			finishMainActivities();
			return;
		}
		
		// Earlier SettingActivity entries in mainActivities are finished and removed before this
		// one is added.
		for(int j=0;j<mainActivities.size();j++){
			if(mainActivities.get(j) instanceof SettingActivity){
				Activity activity = mainActivities.get(j);
				activity.finish();
				mainActivities.remove(j);
			}
		}
		mainActivities.add(this);
		// This flag is cleared again in onResume once the logged-in path passes the registration
		// check.
		app.setSettingFlag(true);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so BaseActivity's onKeyDown never runs for this
		// screen.
		return false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatService pause here pairs with the resume call in onResume for page statistics.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			StatService.onResume(this);
			// The header is refreshed from application state on every resume, before any reply
			// arrives.
			updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), app.isLocked(), app.getNewChatFriend(), app.getUnreadBadge(), app.getUnreadCount());
			if (app.isLoggedIn()) {
				// The reply is handled later in notifySuccess; the steps below do not wait for it.
				fetchSettings();
				if(otherActivities.size()>0)
						otherActivities.clear();
				// The rows below are laid out from the current author mode, and author status and
				// mode are reset afterwards.
				if("1".equals(app.getAuthorMode())){
					authorLayout.setVisibility(View.GONE);
					renzhengInfoLayout.setVisibility(View.VISIBLE);
				}else{
					authorLayout.setVisibility(View.VISIBLE);
					renzhengInfoLayout.setVisibility(View.GONE);	
				}
				app.setAuthorStatus("");
				app.setAuthorMode("");
				app.setReadyFlag(false);
				BaseActivity.finishSecondaryActivities();
				BaseActivity.finishTertiaryActivities();
					
				if (app.isLoggedIn()) {
					// A face flag other than "1" on a run that is not the first sends the user to
					// registration, the same path as an isfalse of 2.
					if (!"1".equals(app.getFaceFlag()) && !app.isFirstRun()) {
						app.setNotificationShown(true);
                        app.setVipFlag(true);
						openRegisterIfNeeded(true);
					} else {
						// A pending "message" flag in the notification preferences is cleared once
						// the user is past the registration check.
						SharedPreferences sp = getSharedPreferences("notification", 32768);
						boolean b = sp.getBoolean("message", false);
						if (b) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("message", false);
							editor.commit();
						}
						if (app.isSettingFlag()) {
							app.setSettingFlag(false);

						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed and the resume carries on. One example is a null view field
			// after onCreate returned early.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
