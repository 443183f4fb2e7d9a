/*
 * Shows the share screen with four share targets and a bottom tab bar. A tap on a target sets
 * shareType, reports the share to the server and starts either a WeChat request built here or a
 * QQ/Qzone share built by ShareRunnable on a worker thread. That worker reads qqShare, reqType,
 * qqShareFlag, wxScene and shareText from this activity. Server replies come back through
 * notifySuccess, which logs share reports and uses badge data to refresh the header views.
 * onResume refreshes the same header views from app state.
 */
package com.dallano.garmemex.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.util.ApiConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享页
 * 
 */
public class SharePage extends BaseActivity implements OnClickListener{
	/**
	 * Static share code set by onClick just before each share: 10 for QQ friend, 11 for Qzone, 12
	 * for WeChat friend and 13 for WeChat timeline.
	 */
	public static String shareType;
	private TextView sendCodeText,thirdText,firthText;
	
	private RelativeLayout firstTab,secondTab,thirdTab,fourthTab,fifthTab;
	private ImageView wxFriendIcon,wxFriendPyqIcon,qqFriendIcon,qqFriendPyqIcon;
	
	com.tencent.tauth.Tencent tencentInstance;
	private QQAuth tencentLogin = null;
    // QQ share request type; 5 shares a local image
    int reqType = 1;
    com.tencent.connect.share.QQShare qqShare=null;
    /**
     * Sent to the QQ SDK as the "cflag" parameter for friend shares.
     */
    int qqShareFlag=0;
    /**
     * Sent as "req_type" for Qzone shares; WeChat requests choose their scene from friendShare
     * instead.
     */
    int wxScene=0;
    /**
     * Used as the summary in QQ and Qzone shares and as the title or description in WeChat shares.
     */
    String shareText="完全免费的婚恋交友平台。在线单身都在这儿！";

	/**
	 * Sends a shareAction request to shareUrl with type "1" in its parameters; the reply reaches
	 * r, which notifySuccess handles when r is this activity.
	 */
	public static void reportShare(Context context,String type,ResponseCallback r) {
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("type", "1");
		RequestManager.getInstance().sendRequest(context,false, map, Boolean.valueOf(false), ApiConstants.shareAction, ApiConstants.shareUrl, r,true);
	}
	/**
	 * Linear scan of all installed packages for an exact name match; a null list or no match gives
	 * false.
	 */
	public static boolean isPackageInstalled(Context context,String packageName) {
	    List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
	    if (pInfo != null) {
	        for (int i = 0; i < pInfo.size(); i++) {
	            String pn = pInfo.get(i).packageName;
	            if (packageName.equals(pn)) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * Builds a transaction id that differs per call, e.g. "webpage" becomes "webpage" followed by
	 * the current milliseconds; null gives the milliseconds alone.
	 */
	private String appendTimestamp(String id){
		if(id == null){
			return System.currentTimeMillis() + "";
		}
		return id + System.currentTimeMillis();
	}
	
	/**
	 * qqShare must be assigned before the thread starts, because ShareRunnable reads page.qqShare
	 * for friend shares. Any exception is printed, so a failure here just means no share is sent.
	 */
	private void shareToQq(final boolean qzone) {
		try{
			reportShare(getApplicationContext(),"1", this);
			tencentLogin = QQAuth.createInstance("", getApplicationContext());
			qqShare=new com.tencent.connect.share.QQShare(this, tencentLogin.getQQToken());
			new Thread(new ShareRunnable(this,qzone)).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shares a web page link with the launcher icon as thumbnail. friendShare true puts the whole
	 * text in the title and sets scene 1; false uses a short title with shareText as description
	 * and scene 0. onClick passes true for wx_friend_pyq.
	 */
	private void shareToWeixin(final boolean friendShare){
		final IWXAPI api = WXAPIFactory.createWXAPI(SharePage.this, "", true);
		api.registerApp("");
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = "http://app.example/share/index";
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    if(friendShare){
	    	msg.title = "单身在线 - ";
	    	msg.title += shareText;
	    }else{
		    msg.title = "单身在线";
		    msg.description = shareText;
	    }
	    
	    // The decoded icon bitmap is used only for this thumbnail, so it is recycled inside
	    // toPngBytes.
	    msg.thumbData = BitmapUtil.toPngBytes(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),true);
	    
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = appendTimestamp("webpage");
	    req.message = msg;
	    req.scene = friendShare ? 1 : 0;
	    api.sendReq(req);
	    reportShare(getApplicationContext(),"1", this);
	}
	/**
	 * Runs once from onCreate; any failure is printed and the page still loads.
	 */
	private void registerWeChat(){
		try{
			WXAPIFactory.createWXAPI(appContext, null).registerApp("");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Asks the server for header badge data, sending the trimmed version string; the reply is
	 * handled in the bubbleAction branch of notifySuccess.
	 */
	private void requestBadges() {
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("version", getText(R.string.version).toString().trim());
		RequestManager.getInstance().sendRequest(this, true, map, Boolean.valueOf(false),ApiConstants.bubbleAction, ApiConstants.promptUrl, SharePage.this,false);
	}
	@Override
	public void notifyError(String action, VolleyError error, Map requestCache,
			boolean which, Object otherResponseParams) {
		super.notifyError(action, error, requestCache, which, otherResponseParams);
	}
	@Override
	public void notifySuccessWithCode(String action, JSONObject json, String code, Map requestCache,
			boolean which, Object otherResponseParams) {
		super.notifySuccessWithCode(action, json, code, requestCache, which, otherResponseParams);
	}
	@Override
	public void notifySuccess(String action, JSONObject json, Map requestCache,
			boolean which, Object otherResponseParams) {
		super.notifySuccess(action, json, requestCache, which, otherResponseParams);
		// Share reports are only logged, with the type sent and the server's isfalse value.
		if(action.equals(ApiConstants.shareAction)){
			try {
				Log.d("", "type=" + (String) requestCache.get("type") + "  share QQ isfalse = " + json.getInt("isfalse"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(action.equals(ApiConstants.bubbleAction)){
			try {
				// isfalse 0 counts as success; only then are the new-comment flag and left-message
				// text stored and the header views redrawn. A missing key throws, which is printed
				// and leaves the header unchanged.
				if(json.getInt("isfalse") == 0){
					boolean hasNewCmts = json.getBoolean("newcmts");
					String leftMsg = json.getString("leftmsgnew");

					setNewCmts(hasNewCmts);
					setLeftMsg(leftMsg);
					updateHeaderViews(thirdText,sendCodeText, app.isLocked(),app.getNewChatFriend(), firthText, getCurrentTab());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * For QQ friend and both WeChat targets, a missing app shows a toast and breaks out before
	 * shareType is set or anything is sent.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			finish();
			break;
		case R.id.qq_friend:
			if(!isPackageInstalled(this, "com.tencent.mobileqq")){
				Toast.makeText(SharePage.this, getString(R.string.no_install_qq), 0).show();
				break;
			}
			shareType = "10";
			shareToQq(false);
	        break;
		case R.id.qq_friend_pyq:
			shareType = "11";
			shareToQq(true);
	        break;
		case R.id.wx_friend:
			if(!isPackageInstalled(this, "com.tencent.mm")){
				Toast.makeText(SharePage.this, getString(R.string.no_install_weixin), 0).show();
				break;
			}
			shareType = "12";
			shareToWeixin(false);
			break;
		case R.id.wx_friend_pyq:
			if(!isPackageInstalled(this, "com.tencent.mm")){
				Toast.makeText(SharePage.this, getString(R.string.no_install_weixin), 0).show();
				break;
			}
			shareType = "13";
			shareToWeixin(true);
			break;
		// bottom tab bar
		case R.id.relative_firth:
			 // The switchTab indexes do not follow the view ids' names: relative_first 0,
			 // relative_sencode 1, relative_four 2, relative_third 3, relative_firth 4.
			 switchTab(4);
			break;
		case R.id.relative_first:
			 switchTab(0);
			break;
		case R.id.relative_sencode:
			 switchTab(1);
			break;
		case R.id.relative_four:
			 switchTab(2);
			break;
		case R.id.relative_third:
			 switchTab(3);
			break;
		}
	}


	/**
	 * Badges are requested last, after the header TextViews are found, because notifySuccess
	 * passes those views to updateHeaderViews.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_page);
		// Adds this page to the shared secondaryActivities list.
		secondaryActivities.add(this);
		
		registerWeChat();
		
		Button tab_top_left_button = (Button) findViewById(R.id.tab_top_left_button);
		tab_top_left_button.setVisibility(View.VISIBLE);
		tab_top_left_button.setBackgroundResource(R.drawable.return_button_item);
		
		
		wxFriendIcon = (ImageView) findViewById(R.id.wx_friend);
		wxFriendPyqIcon = (ImageView) findViewById(R.id.wx_friend_pyq);
		qqFriendIcon = (ImageView) findViewById(R.id.qq_friend);
		qqFriendPyqIcon = (ImageView) findViewById(R.id.qq_friend_pyq);
		TextView tab_title = (TextView) findViewById(R.id.tab_title);
		
		tab_title.setText(getText(R.string.shared_title));
		tab_top_left_button.setOnClickListener(this);
		wxFriendIcon.setOnClickListener(this);
		wxFriendPyqIcon.setOnClickListener(this);
		qqFriendIcon.setOnClickListener(this);
		qqFriendPyqIcon.setOnClickListener(this);
		
		firstTab = (RelativeLayout) findViewById(R.id.relative_first);
		secondTab = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdTab = (RelativeLayout) findViewById(R.id.relative_third);
		fourthTab = (RelativeLayout) findViewById(R.id.relative_four);
		fifthTab= (RelativeLayout) findViewById(R.id.relative_firth);
		
		sendCodeText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdText = (TextView) findViewById(R.id.third_base_image_view_new);
		firthText= (TextView) findViewById(R.id.firth_base_image_view_new);
		
		fifthTab.setOnClickListener(SharePage.this);
		firstTab.setOnClickListener(SharePage.this);
		secondTab.setOnClickListener(SharePage.this);
		thirdTab.setOnClickListener(SharePage.this);
		fourthTab.setOnClickListener(SharePage.this);

		requestBadges();
	}
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}


	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Reports the page to StatService and redraws the header badges from current app state, with
	 * no server request.
	 */
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
		updateHeaderViews(thirdText,sendCodeText,app.isLocked(),app.getNewChatFriend(), 
				firthText, getCurrentTab());
	}

	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
