/*
 * A shared base activity that every screen extends, so that app-wide state and behaviour live in
 * one place. Static lists hold open activities, and static helpers finish them in groups. A shared
 * static queue of outgoing chat tasks is drained one task at a time: sendNextTask sets isSending,
 * starts a socket emit, an upload or a server request, and every completion path calls finishSend,
 * which clears the flag and pulls the next task. Server responses arriving through the
 * ResponseCallback methods store the ad configuration that refreshAd shows as a rotating banner.
 * Background threads reach the UI through messageHandler.
 */
package com.dallano.garmemex.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Socket;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallano.garmemex.R;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.crypto.SignHelper;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ActivityRecord;
import com.dallano.garmemex.model.ChatMessage;
import com.dallano.garmemex.model.UserBase;
import com.dallano.garmemex.event.ConnectEvent;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.network.ApiHeaders;
import com.dallano.garmemex.network.FileDownloader;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.receiver.ActivityLauncher;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.ui.AllMemberActivity;
import com.dallano.garmemex.ui.AuthorXieYi;
import com.dallano.garmemex.ui.BlackMemberActivity;
import com.dallano.garmemex.ui.ChengPinActivity;
import com.dallano.garmemex.ui.FreeActivity;
import com.dallano.garmemex.ui.ImagePreview;
import com.dallano.garmemex.ui.ImageShower;
import com.dallano.garmemex.ui.LoginActivity;
import com.dallano.garmemex.ui.MyNotificationActivity;
import com.dallano.garmemex.ui.NoFaceActivity;
import com.dallano.garmemex.ui.OtherPersonPhoto;
import com.dallano.garmemex.ui.RegistFour;
import com.dallano.garmemex.ui.RegisteSecondActivity;
import com.dallano.garmemex.ui.RegisterActivity;
import com.dallano.garmemex.ui.RegisterThird;
import com.dallano.garmemex.ui.SettingActivity;
import com.dallano.garmemex.ui.SharePage;
import com.dallano.garmemex.ui.ShieldActivity;
import com.dallano.garmemex.ui.SplashActivity;
import com.dallano.garmemex.ui.UserAgreeMent;
import com.dallano.garmemex.userdefind.view.MessageToast;
import com.dallano.garmemex.util.ActivityResolver;
import com.dallano.garmemex.util.FileUtil;
import com.dallano.garmemex.util.FlowerDialog;
import com.dallano.garmemex.util.KeyboardUtil;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.PrefsHelper;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RequestManager calls with `this` as the callback report back through onResult, onResultWithCode
 * and onError2 below. onClick is empty here, so a subclass must override it to react to the five
 * bottom layouts that onCreate wires to this listener.
 */
@SuppressLint("ResourceAsColor")
public class BaseActivity extends FragmentActivity implements View.OnClickListener,ResponseCallback {
	/**
	 * Found lazily by refreshAd from R.id.contain_id. It stays null on layouts that have no ad
	 * area, and then the banner methods do nothing.
	 */
	private RelativeLayout containerLayout;

	/**
	 * Set to the application context in every onCreate. Dialog buttons, download callbacks and
	 * registerSocketUid use it, so it outlives any single activity.
	 */
	public static Context appContext;
	public static TextView titleText;
	/**
	 * Guards the chat task queue for this instance. It is true from the moment sendNextTask polls
	 * a task until finishSend, or a catch block, clears it. The queue itself is static and shared
	 * across activities, but this flag belongs to each activity object.
	 */
	public boolean isSending;
	/**
	 * Static queue of ChatMessage tasks waiting to be sent. sendNextTask takes one task at a time
	 * from the head. If the queue holds more than 10 tasks when a send starts, all of them are
	 * discarded.
	 */
	public static ConcurrentLinkedQueue<ChatMessage> pendingTasks=new ConcurrentLinkedQueue<ChatMessage>();
	/**
	 * Static reference stored by setBadgeVisibility while a user is logged in, so handler message
	 * 9078 can show the badge from any activity.
	 */
	public static TextView badgeView;
	/**
	 * Each of these lists is closed in one go by a static helper (finishMainActivities,
	 * finishSubActivities, finishOtherActivities, finishAllActivities), and that helper empties
	 * the list afterwards. onDestroy removes an activity only from mainActivities and
	 * subActivities.
	 */
	public static List<Activity> mainActivities=new LinkedList<Activity>();
	public static List<Activity> activityStack=new LinkedList<Activity>();
	public static List<Activity> subActivities=new LinkedList<Activity>();
	public static List<Activity> otherActivities=new LinkedList<Activity>();
	public static List<ActivityRecord> adList=new LinkedList<ActivityRecord>();

	/**
	 * Taken from getApplication() in onCreate. It carries the login state, user fields, counters
	 * and the socket that most methods here read.
	 */
	public MyApplication app;
	/**
	 * Updated by the swipe listener registered in onScrollToClose, so subclasses can tell whether
	 * a swipe-back gesture is in progress.
	 */
	public boolean isSwiping = false;

	public  RelativeLayout firstLayout,secondLayout,thirdLayout,fourthLayout,fifthLayout;
	/**
	 * Created once by showAdItem and added to the container. Later calls only change its tag,
	 * image and click handler.
	 */
	ImageView adImageView;
	@Override
	public void onClick(View v) {
	}

	//结束指定页面
	public static void finishActivity(Activity activity){
		for(int i=0;i<activityStack.size();i++){
			if(activity==activityStack.get(i)){
				activityStack.get(i).finish();
				activityStack.remove(i);
			}
		}
	}

	/**
	 * Builds an AlertDialog from the given context, so the caller must pass an Activity context.
	 * The positive button opens the system Settings screen, and the negative button only closes
	 * the dialog.
	 */
	public static void showNetworkDialog(final Context context){
		new AlertDialog.Builder(context)
			.setTitle(context.getText(R.string.ti_shi))
			.setMessage(context.getText(R.string.netstate_notavaible))
			.setPositiveButton(context.getText(R.string.setting_web), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//直接跳转到设置中心
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			})
		    .setNegativeButton(context.getText(R.string.falses), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		    })
		    .create()
		    .show();
	}


	/**
	 * Socket.IO acknowledgement for one queued chat message. The server's first ack argument is
	 * compared as a string. "1", "2" and "3" count as success; any other value, or no arguments at
	 * all, counts as failure.
	 */
	class TagCallback  implements com.github.nkzawa.socketio.client.Ack{
		ChatMessage task = null;

		public TagCallback(ChatMessage task){
			this.task = task;
		}

		@Override
		public void call(Object... result) {
			if(result!=null){
				// Example: an ack of (1) gives String.valueOf(1) = "1", which counts as success.
				// An empty ack () gives "", which counts as failure.
				String code = result.length > 0 ? String.valueOf(result[0]) : "";
				if("1".equals(code) || "3".equals(code) || "2".equals(code)){
					finishSend(task, true);
				}else{
					finishSend(task, false);
				}
			}
		}

	}

	/**
	 * Sends uid and type "1" with this activity as the callback. The request is finished in
	 * onResult or onError2 by matching the tag procCertAction, and that is what releases the queue
	 * for the next task.
	 */
	private void sendProcCertRequest( ChatMessage task){
		HashMap<String,String> reqParams=new HashMap<String, String>();
		reqParams.put("uid", task.getUid());
		reqParams.put("type", "1");
		RequestManager.getInstance().sendRequest(appContext,false, reqParams, false, ServerConfig.procCertAction, ServerConfig.procCertUrl, this, false);
	}
	/**
	 * Every send path ends here, whether it succeeded or failed. Clearing isSending before calling
	 * sendNextTask lets the next task start. It can run on the main thread, an executor thread or
	 * a socket ack thread, which is why sendNextTask is synchronized.
	 */
	private void finishSend(ChatMessage task,
			boolean isSuccess) {

		isSending=false;

		sendNextTask();
	}

	/**
	 * Builds one JSON object wrapped in a JSONArray and emits it as "message". If the app socket
	 * is missing or PushServer reports it disconnected, the task fails at once, so the queue does
	 * not wait on an ack that will never come.
	 */
	private void  sendSocketMessage(ChatMessage task,boolean isLetter,String content){
		try {
			if(app==null)
				app= (MyApplication) getApplication();
			Socket userInfo = app.getUserInfo();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", task.getUid());
			// Nicknames are URL-encoded, and every "+" is then replaced with "%20", so spaces
			// travel as "%20". For example, "a b" becomes "a+b" and then "a%20b".
			jsonObject.put("nickname", URLEncoder.encode(task.getNickname()).replace("+", "%20"));
			jsonObject.put("chatter", URLEncoder.encode(app.getNickname()).replace("+", "%20"));
			jsonObject.put("chatterid", app.getUid());
			jsonObject.put("content", content);
			jsonObject.put("channel", ServerConfig.platformId);
			jsonObject.put("isletter", task.isLetter());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);
			if(app!=null && app.getUserInfo() != null && PushServer.socketConnected){
				userInfo.emit("message", jsonArray, new TagCallback(task));

			}else{
				finishSend(task, false);
			}
		} catch (Exception e1) {
			isSending=false;

			sendNextTask();
		}
	}


	/**
	 * Created as a field on the main thread, so it runs on the main looper. showBadge and
	 * postSocketStatus post to it from any thread, and the UI work happens here. Code 9078 shows
	 * the badge, 7654 shows a toast with a string, and 9807 handles a socket status.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// This case can only make the badge visible. Hiding it is left to setBadgeVisibility.
			case 9078:
				//显示未读数
				if(badgeView!=null){
					if(badgeView.getVisibility()==View.GONE){
						badgeView.setVisibility(View.VISIBLE);
					}
				}
				break;

				case 7654:
					String imgUrl=(String)msg.obj;
					Toast.makeText(getApplicationContext(), "  "+imgUrl, Toast.LENGTH_SHORT).show();
					break;
				case 9807:
					// socket status reported by the server
					String type= (String) msg.obj;
					if(!isAppInBackground(getApplicationContext())){
						// ActivityLauncher's open methods need a context, so it is filled in here
						// the first time one is needed.
						if(ActivityLauncher.context==null){
							ActivityLauncher.context=getApplicationContext();
						}
						if(type.equals("1")){
							ActivityLauncher.openRestrictPage();
						}else if(type.equals("2")){
							ActivityLauncher.openShieldPage();
						}else if(type.equals("999")){
							showMaintenanceDialog();
						}else{
							ActivityLauncher.openNoFacePage();
						}
					}
					break;
			default:
				break;
			}
		}
	};


	/**
	 * Finishes and removes the most recently added entry of activityStack. An empty list leaves
	 * everything unchanged.
	 */
	public static void finishLastActivity(){

		if(activityStack.size()>0) {
			activityStack.get(activityStack.size() - 1).finish();
			activityStack.remove(activityStack.size() - 1);
		}
	}

	//结束所有页面
	public static void finishAllActivities(){
		// The list is cleared only after the loop, so it is not changed while it is being
		// iterated.
		for(Activity activity:activityStack){
			activity.finish();
		}
		activityStack.clear();
	}

	//结束所有页面Activity
	public static void finishOtherActivities(){
		for(Activity activity:otherActivities){
			activity.finish();
			// Calling overridePendingTransition right after finish() applies the right-slide exit
			// animation to that activity.
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		otherActivities.clear();
	}


	//结束所有页面Activity
	public static void finishSubActivities(){
		for(Activity activity:subActivities){
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		subActivities.clear();
	}



	//结束所有页面Activity
	public static void finishMainActivities(){

		for(Activity activity:mainActivities){
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		mainActivities.clear();

	}

	/**
	 * The order here matters: requestWindowFeature must come before setContentView, or Android
	 * throws. Next the five bottom layouts are bound, and then swipe-back is set up according to
	 * the concrete subclass.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		try {
			if(savedInstanceState!=null) {
				if(app!=null){
					app.setLoadCount(savedInstanceState.getInt("pos"));
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		if(app==null)
			app= (MyApplication) getApplication();
		// 初始化按钮
		StatService.setDebugOn(false);
		app=(MyApplication)getApplication();
		appContext = getApplicationContext();
		// These ids must exist in base_activity. Otherwise findViewById returns null and
		// setOnClickListener below throws.
		firstLayout=(RelativeLayout)findViewById(R.id.relative_first);
		secondLayout=(RelativeLayout)findViewById(R.id.relative_sencode);
		thirdLayout=(RelativeLayout)findViewById(R.id.relative_third);
		fourthLayout=(RelativeLayout)findViewById(R.id.relative_four);
		fifthLayout=(RelativeLayout)findViewById(R.id.relative_firth);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		fifthLayout.setOnClickListener(this);
		// swipe-back settings per page type
		if(this instanceof SplashActivity ||this instanceof  ImagePreview || this instanceof  ImageShower || this instanceof  OtherPersonPhoto
				||  this instanceof ImagePreview ||  this instanceof FreeActivity || this instanceof AllMemberActivity ||
				this instanceof ChatFriendList  || this instanceof SettingActivity  || this instanceof ShieldActivity
				|| this instanceof ChengPinActivity){
			com.jude.swipbackhelper.SwipeBackHelper.onCreate(this, false, false);
		}else{
			if(this instanceof PhotoCommentActivity
					|| this instanceof MyPhotoCommentActivity
					|| this instanceof AuthorXieYi
					|| this instanceof MyNotificationActivity
					|| this instanceof UserAgreeMent
					|| this instanceof GetAuthorActivity)
			{
				com.jude.swipbackhelper.SwipeBackHelper.onCreate(this, true, true);
			}else{
				com.jude.swipbackhelper.SwipeBackHelper.onCreate(this, true, false);
			}
		}
	}

	/**
	 * Removing this activity from the static lists keeps the finish helpers from calling finish on
	 * destroyed instances. SwipeBackHelper.onDestroy pairs with the SwipeBackHelper.onCreate call
	 * in onCreate.
	 */
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		mainActivities.remove(this);
		subActivities.remove(this);
		com.jude.swipbackhelper.SwipeBackHelper.onDestroy(this);
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// clearTimer resets the stored timer and cancels the app notification before the collector
		// is asked to run.
		clearTimer();
		System.gc();
	}

    @Override
	protected void onPause() {
    	super.onPause();
	}
	/**
	 * onCreate runs before this method in the Android lifecycle, so app is already set. The "pos"
	 * value read here is the one onSaveInstanceState wrote.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		/**
		 * 恢复当前tab位置
		 */
		app.setLoadCount(savedInstanceState.getInt("pos"));
	}
	@Override
	protected void onResume() {

		// On every resume this activity is recorded as the previous activity, the ad banner
		// advances by one item through refreshAd, and a socket reconnect is requested if one is
		// needed.
		super.onResume();
		app.setPreviousActivity(this);
		refreshAd();
		checkSocketConnection();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/**
		 * 保存当前的tab位置
		 */
		outState.putInt("pos",app.getLoadCount());
		// The tab position is put into outState before super, so it is saved together with the
		// framework's own state.
		super.onSaveInstanceState(outState);
	}


	/**
	 * The dialog cannot be dismissed with the back key. Its only button finishes this activity and
	 * every tracked group, then kills the process.
	 */
	private void showMaintenanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getText(R.string.update_title_error));
		builder.setMessage("为了更好的提供服务，我们正在对服务器进行升级维护，给您带来不便，敬请谅解！");
		builder.setCancelable(false);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton(appContext.getText(R.string.trues).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
				finishOtherActivities();
				finishSubActivities();
				finishMainActivities();
				exitApp(true);
			}
		});
		AlertDialog customdialog = builder.create();
		customdialog.setCancelable(false);
		customdialog.show();
	}


	/**
	 * Finishes every activity in mainActivities. When kill is true it also ends the process;
	 * System.exit runs only if killProcess returns.
	 */
	public static void exitApp(boolean kill)
    {
      for(Activity activity:mainActivities){
       activity.finish();
		  activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
      }

		mainActivities.clear();

		if(kill){
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
    }

	/**
	 * 1002, 1001 and 1000 each pick their own title and message, and any other code shows a dialog
	 * with only an OK button. On OK, 1001 just closes the dialog, while every other code,
	 * including unknown ones, closes all activities and exits the process.
	 */
	private void showDeviceError(final int errorCode){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (1002 == errorCode) {
			builder.setTitle(getText(R.string.device_shiled_jinyong_title));
			builder.setMessage(getText(R.string.device_shiled_jinyong_content));
		} else if (1001 == errorCode) {
			builder.setTitle(getText(R.string.device_shiled_title));
			builder.setMessage(getText(R.string.device_shiled_content));
		} else if (1000 == errorCode) {
			builder.setTitle(getText(R.string.ti_shi));
			builder.setMessage(getText(R.string.device_uuid_error));
			StatService.onEvent(this, "uuid_error", "pass", 1);
		}
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.trues), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (1001 == errorCode) {
					arg0.dismiss();
				} else {
					finish();
					finishOtherActivities();
					finishSubActivities();
					finishMainActivities();
					exitApp(true);
				}
			}
		});
		AlertDialog customdialog = builder.create();
		customdialog.show();
	}
	@Override
	public void onError2(String tag,VolleyError errorInfo, Map<String, String> params,boolean isShowDialog,Object other) {
		// A certificate request ends its queue slot here with a fresh ChatMessage. That is enough
		// for finishSend to release isSending and start the next task.
		if(tag.equals(ServerConfig.procCertAction)){
			ChatMessage task=new ChatMessage();
			finishSend(task, false);
		}
		if(isShowDialog){
			// Volley wraps the failure, so the cause decides which toast is shown: TimeoutError
			// gives the timeout text, and anything else gives the generic error text.
			if(errorInfo.getCause() instanceof TimeoutError)
				Toast.makeText(BaseActivity.this, getString(R.string.timeout),Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(BaseActivity.this, getString(R.string.error),Toast.LENGTH_SHORT).show();
		}

	}


	@Override
	public void onResultWithCode(String tag,JSONObject jsonObject,String code, Map<String, String> params,boolean isShowDialog,Object other) {
		try {
			// "isfalse" holds the error code. -9999 shows the signature-failure toast; every other
			// value goes to showDeviceError. A missing key throws, the exception is only logged,
			// and no dialog appears.
			int errType = jsonObject.getInt("isfalse");
			if(errType == -9999) {
				MessageToast.showMessage(BaseActivity.this, "验签失败！").show();
				return;
			}
			showDeviceError(errType);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * A certificate request is ended first. Then the ad settings are merged: "display" and "advs"
	 * are saved to the "userinformation" prefs only when they differ from the stored values, and
	 * each change calls refreshAd.
	 */
	@Override
	public void onResult(String tag,JSONObject jsonObject1, Map<String, String> params,boolean isShowDialog,Object other) {
		try
		{
			int display=0;
			if(tag.equals(ServerConfig.procCertAction)){
				ChatMessage task=new ChatMessage();
				finishSend(task, true);
			}
			if(jsonObject1 != null && jsonObject1.has("display")){
				display = jsonObject1.getInt("display");
				// Example: with 0 stored and display 1 received, 1 is saved and refreshAd runs. If
				// advs is also new, it is saved and refreshAd runs a second time, which advances
				// the rotation index twice.
				if(PrefsManager.open("userinformation").getInt("display", 0) != display){
					PrefsManager.open("userinformation").putInt("display",display);
					refreshAd();
				}
			}
		    if(display == 1 && jsonObject1 != null && jsonObject1.has("advs")){
				String advs = jsonObject1.getString("advs");
				if(!advs.equals(PrefsManager.open("userinformation").getString("advs", ""))){
					PrefsManager.open("userinformation").putString("advs", advs);
					refreshAd();
				}

		    }

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 显示登录或者注册页面
	public void navigateTo(int pos){
		try {
			if (app == null)
				app = (MyApplication) getApplicationContext();
			app.setAge("");
			if (pos == 5) {
				app.setLoadCount(0);
				MainActivityGroup maingroups = (MainActivityGroup) app.getActiveActivity();
				if (maingroups != null) {
					((MainActivityGroup) maingroups).restoreCurrentTab();
				}
			} else {
				// 判断是否登录
				boolean hasLogined = app.isLoggedIn();
				if (!hasLogined && pos == 2) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("type", "kongjian");
					startActivity(intent);
					return;
				}
				else if (!app.getFaceFlag().equals("1") && pos == 2) {
					app.setInChatPage(true);
					app.setPhotoPresent(true);
					startActivity(new Intent(this, RegisterThird.class));
					return;
				} else if ((!hasLogined && 1 == pos) || !hasLogined && 3 == pos) {
					if (!hasLogined && 1 == pos) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("type", "wodeliaoyou");
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("type", "shezhi");
						startActivity(intent);
					}
					return;
				} else if ((1 == pos) && !"1".equals(app.getFaceFlag())) {
					openRegisterIfNeeded(true);
					return;
				} else if ((2 == pos) && !"1".equals(app.getFaceFlag())) {

					openRegisterIfNeeded(true);
					return;
				}
				else if ((3 == pos) && !"1".equals(app.getFaceFlag())) {
					openRegisterIfNeeded(true);
					return;
				}
				//取消所有的通知


				if (1 == pos) {
					// Opening tab 1 cancels all notifications and closes the chat friend list
					// activity, if the app holds one.
					if (app.getNotificationManager() != null) {
						app.getNotificationManager().cancelAll();
					}
					if (app.getChatFriendList() != null) {
						app.getChatFriendList().closeActivity();
					}
				}
				if (pos == 2) {
					app.setMyUid("");
					// Writing "0" under "key" in the "next_person" prefs, and clearing myUid,
					// prepares the pos-2 tab before it is shown.
					SharedPreferences next_person = getSharedPreferences("next_person", Context.MODE_APPEND);
					SharedPreferences.Editor edit = next_person.edit();
					edit.putString("key", "0");
					edit.commit();
				}
				// Activities are finished before setLoadCount and the tab restore, so the main tab
				// group is what remains on screen.
				finishSubActivities();
				finishAllActivities();
				finishOtherActivities();
				app.setLoadCount(pos);
				// If no MainActivityGroup is registered in the app, a new one is started. It reads
				// the load count set just above.
				MainActivityGroup maingroup = (MainActivityGroup) app.getActiveActivity();
				if (maingroup != null) {
					((MainActivityGroup) maingroup).restoreCurrentTab();
				} else {
					startActivity(new Intent(this, MainActivityGroup.class));
				}
				if (pos == 2) {
					// This cast assumes the app's top activity is OtherPersonPhoto. Any other type
					// throws ClassCastException, which the outer catch only logs.
					OtherPersonPhoto myPage = (OtherPersonPhoto) app.getTopActivity();
					if (myPage != null) {
						if (!app.getFaceFlag().equals("1")) {
							app.setFaceFlag("0");
							app.setPhotoPresent(true);
							openRegisterIfNeeded(true);

						} else {
							myPage.refreshPersonInfo(null);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void postSocketStatus(String type){

		Message message = new Message();
		message.obj = type;
		message.what = 9807;
		// Removing any queued 9807 first means only the newest status is handled when several
		// arrive before the main thread runs.
		messageHandler.removeMessages(9807);
		messageHandler.sendMessage(message);

	}


	public void loginIfNeeded(boolean needLogin){
		if(needLogin){
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
		}
	}

	/**
	 * 向socket注册用户标识
	 * @param uid
	 */

	public void registerSocketUid(final String uid){
		try {
			boolean flag=PrefsManager.open("userinformation").getBoolean("socketuid", false);
			if(flag){
				return;
			}
			if(TextUtils.isEmpty(uid)){
				return;
			}
			if(this.app.getUserInfo()!=null){
				String cNum=appContext.getText(R.string.version).toString();
				com.github.nkzawa.socketio.client.Ack userTag=new com.github.nkzawa.socketio.client.Ack() {
					@Override
					public void call(Object... result) {
						Logger.debug("tag", "  ==   " + result.toString());
						// An ack of "1" saves the registered flag. Any other reply triggers one
						// more emit, and that second ack alone decides what value "socketuid"
						// holds.
						if("1".equals(result[0].toString())){
							PrefsManager.open("userinformation").putBoolean("socketuid", true);
						}else if(TextUtils.isEmpty(result.toString())||!"1".equals(result[0].toString())){
							String cNum=appContext.getText(R.string.version).toString();
							app.getUserInfo().emit("tag",new String(uid+"|"+cNum), new com.github.nkzawa.socketio.client.Ack() {
								@Override
								public void call(Object... result) {
									if(TextUtils.isEmpty(result[0].toString())||!"1".equals(result[0].toString())){
										PrefsManager.open("userinformation").putBoolean("socketuid", false);
									}else{
										PrefsManager.open("userinformation").putBoolean("socketuid", true);
									}
									Logger.debug("tag", "  ==   " + result.toString());

								}
							});
						}
						Logger.debug("tag", result.toString());
					}
				};
				app.getUserInfo().emit("tag",new String(uid+"|"+cNum), userTag);
			}else{
				Intent login=new Intent(this.getApplicationContext(),PushServer.class);
				appContext.startService(login);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Builds a pipe-joined device string: IMEI, line-1 number, model, OS release, app version,
	 * channel and network type. The network type is empty when there is no active network.
	 * StringBuilder writes a null phone number as "null".
	 */
	public void requestLogin(ResponseCallback responseCallback, String mobileStr, String passWordStr) {
		ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		Context context = this.getWindow().getContext();
		String version = context.getString(R.string.version);
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "" + telManager.getDeviceId();
		String imsi = telManager.getLine1Number();
		String ua = Build.MODEL;
		String systemVersion = Build.VERSION.RELEASE;
		StringBuilder deviceInfo = new StringBuilder();
		deviceInfo.append(imei).append("|").append(imsi).append("|").append(ua).append("|")
				.append(systemVersion).append("|").append(version).append("|")
				.append(getText(R.string.channel)).append("|").append(networkInfo == null ? "" : networkInfo.getTypeName());
		SharedPreferences preferences = getSharedPreferences("userinformation",Context.MODE_APPEND);
		String sessionId = preferences.getString("sessionid", "");

		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("data", deviceInfo.toString());
		reqParams.put("mobile", mobileStr);
		reqParams.put("passwd", passWordStr);
		reqParams.put("type", ServerConfig.clientType);
		// "".equals(null) is false, so a null size passes the first test, fails the null check and
		// falls back to the stored "mobilesize". That value defaults to "1".
		if(!"".equals(app.getMobileSize()) && app.getMobileSize()!= null){
			reqParams.put("size", app.getMobileSize());
		}else{
			reqParams.put("size", getSharedPreferences("userinformation", Context.MODE_APPEND).getString("mobilesize", "1"));
		}
		// The uuid is saved under loginAction before the request is sent, so RequestManager
		// already holds it when the login reply arrives.
		RequestManager.getInstance().saveUuid(ServerConfig.loginAction);
		RequestManager.getInstance().sendRequest(getApplicationContext(), true,reqParams, false, ServerConfig.loginAction,ServerConfig.mobileLoginUrl, responseCallback, false);

	}

	public void openBlackMember(String uid, boolean isBlack, String nickname, String age, String city, String face,
			String sex, boolean isSincere, String info, boolean isVip, boolean isOnline, int position, String tag,
			String from) {
		// The member data goes to a static setter before the activity starts, so
		// BlackMemberActivity can read it when it is created.
		BlackMemberActivity.setMember(uid, isBlack, nickname, age, city, face, sex, isSincere, info, isVip, isOnline,
				position, tag, from);
		startActivity(new Intent(this, BlackMemberActivity.class));
	}

	/**
	 * Copies the response fields using the key-to-setter pairs exactly as written. getString
	 * throws on the first missing key; setters that already ran keep their values, and later ones
	 * are skipped.
	 */
	public void saveUserInfo(JSONObject info){
		try{
			app.setUid(info.getString("uid"));
			app.setSex(info.getString("sex"));
			app.setFaceFlag(info.getString("face_flag"));
			app.setSessionId(info.getString("beans"));
			app.setPhone(info.getString("points"));
			app.setNickname(info.getString("nickname"));
			app.setFace50(info.getString("face50"));
			app.setHeight(info.getString("age"));
			app.setSincere(info.getString("issincere"));
			app.setLastInfo(info.getString("isfee"));
			app.setVipFlag(info.getBoolean("isrefer"));
			Logger.info("wzzn", "login sex= "+info.getString("sex"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param jsonObject1 返回登录信息
	 * @param reqParams 参数
	 */
	public void saveLoginResult(JSONObject jsonObject1, Map<String, String> reqParams) {

		// All thirteen keys must be present in the response. One missing key throws inside the
		// loop, and nothing after it, including the login flags, is saved.
		String[] keys = { "uid", "sex", "beans", "points", "nickname", "face50", "face160", "age",
				"issincere", "isfee", "isrefer","face_flag","node_url" };
		try {
			String report=jsonObject1.getString("report");
			PrefsManager.open("userinformation").putString("report", report);
			Map<String, String> prefs = new HashMap<String, String>();
			for (String key : keys) {
				prefs.put(key, jsonObject1.getString(key));
			}
			prefs.put("login_timer", "" + (System.currentTimeMillis()));
			prefs.put("username", reqParams.get("mobile"));
			prefs.put("deveces_imformation", reqParams.get("data"));
			prefs.put("password", reqParams.get("passwd"));
			Map<String, Boolean> prefsBoos = new HashMap<String, Boolean>();
			prefsBoos.put("exit", false);
			prefsBoos.put("login", true);
			prefsBoos.put("autologin", true);//默认自动登录

			// The string values and the exit, login and autologin flags are written together in
			// one putAll call to the "userinformation" prefs.
			PreferenceStore.getInstance().putAll(prefs, "userinformation",getApplicationContext(), prefsBoos);
			app.setStatusHeight(2);
			// The face flag is set to "0" here, but saveUserInfo further down sets it again from
			// "face_flag", so the server's value is the one that remains.
			app.setFaceFlag("0");
			boolean cmts= jsonObject1.getBoolean("newcmts");
			String leftmsg=jsonObject1.getString("leftmsgnew");
			int answer=jsonObject1.getInt("answer");
			setLeftMsg(leftmsg);
			setNewComments(cmts);
			setAnswerCount(answer);
			saveUserInfo(jsonObject1);
			app.setLoggedIn(true);
			app.setShowTab(true);
			app.setTempLogin(true);
			SharedPreferences sp = getSharedPreferences("userinformation", Context.MODE_APPEND);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("exit", false);
			editor.commit();
			app.setSoundEnabled(true);
			String node_url=jsonObject1.getString("node_url");
			app.setNodeUrl(node_url);
		}catch (Exception e){
			e.printStackTrace();
		}



	}

	public void setNewComments(boolean isNew){
		// Forwards the newcmts flag to app.setOnline, exactly as the code passes it.
		app.setOnline(isNew);
	}
	public int getMessageCount(){
		return  app.getUnreadCount();
	}
	public void setMessageCount(int count){
		app.setMessageCount(count);
	}
	public void setAnswerCount(int answer){
		app.setUnreadNotify(answer);
	}

	public void setLeftMsg(String leftmsg){
		//是否有未读消息
		app.setMyChatFriend(leftmsg);
	}

	/**
	 * 判断程序是否在后台运行
	 *
	 * @param context
	 * @return
	 */
	public boolean isAppInBackground(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		return false;
	}

	/**
	 * 读取未发送的消息，重新发送
	 */
	public void flushPendingTasks(){
		// Only starts the queue. If a send is already running, the isSending check in sendNextTask
		// makes this call return without doing anything.
		if(pendingTasks!=null && pendingTasks.size()>0){
			sendNextTask();
		}
	}


	/**
	 * Returns early if any of the three views is null. When logged out, all three are hidden. When
	 * logged in, badgeView is stored statically for message 9078, and badgeCount must be a decimal
	 * string; for example, "0" hides the badge and "3" shows it.
	 */
	public void setBadgeVisibility(TextView titleText,TextView badgeView,boolean isVisible,String badgeCount,TextView countView,int pos){
		if(titleText==null || badgeView==null ||countView==null )
			return ;
		if(!app.isLoggedIn()){
			titleText.setVisibility(View.GONE);
			badgeView.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
		}else{
			BaseActivity.badgeView=badgeView;
			if(isVisible)
				titleText.setVisibility(View.VISIBLE);
			else
				titleText.setVisibility(View.GONE);

			int count=Integer.valueOf(badgeCount);
			if(count==0)
				badgeView.setVisibility(View.GONE);
			else{
				badgeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 广告点击处理
	 * @param info
	 * @param installed 是否安装
	 */
	public void handleAdClick(final UserBase info, boolean installed) {
		try {
			int status  = 0;
			String packagename = info.getSchool();

			if(installed)
			{
				Intent intent = new Intent();
				ComponentName name = new ComponentName(packagename, ActivityResolver.resolveActivityName(this, packagename));
				intent.setComponent(name);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{


							try {
								if(info.getAge() == 1 || info.getAge() == 2) {
									// The local file name is the text after the last "/" of the
									// url; for example, "a/b/app.apk" gives "app.apk".
									String fileName = info.getName().substring(
											info.getName().lastIndexOf("/") + 1);
									File file = new File(FileDownloader.downloadDir, fileName);
									String md5 = "-1";
									if (file.exists()) {
										md5 = FileDownloader.fileMd5(file);
									}
									// downloadIds is keyed by package name. When no id is stored,
									// the status stays 0, meaning no download is known.
									if (app.downloadIds.size() > 0) {
										Long id = app.downloadIds.get(info.getSchool());
										if (id == null)
											status = 0;
										else
											status = FileUtil.getDownloadStatus(this, id);
									} else {
										status = 0;
									}
									Logger.info("wzzn", "status = " + status + " md5 = " + md5);
									// md5 stays "-1" when the file is missing. So the installer
									// opens only for an existing file that is either at status 5
									// with no expected md5, or has a checksum equal to the ad's
									// md5, compared ignoring case.
									if ((file.exists() && status == 5 && TextUtils.isEmpty(info.getHeight()))
											|| md5.equalsIgnoreCase(info.getHeight())) {

										Intent intent = new Intent("android.intent.action.VIEW");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");// 对应的MIME类型
										appContext.startActivity(intent);
										return;
									}

								}
							}catch (Exception e){
								e.printStackTrace();
							}
						if(info.getAge() == 1){
							// Statuses 2, 3 and 4 are treated as a download already in progress,
							// so no second download is started.
							if(status == 2 || status == 3 || status == 4){
								Toast.makeText(this, "文件正在下载中，请耐心等待！",Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT).show();
							downloadAd(info);
						}else if(info.getAge() == 2){
							if(status == 2 || status == 3 || status == 4){
								Toast.makeText(appContext, "文件正在下载中，请耐心等待！",Toast.LENGTH_SHORT).show();
								return;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("" + info.getCity())
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											downloadAd(info);
										}
									})
									.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}else{

							Intent intent = new Intent(this,GetAuthorActivity.class);
							intent.putExtra("url",info.getName());
							startActivity(intent);
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no network, only a toast is shown. On SDK above 8, any old file is deleted and
	 * FileDownloader takes the ad. On older devices, an xUtils download tracks its state in prefs
	 * under the ad id: 1 while running, 0 on failure or md5 mismatch, and 2 once it is
	 * installable.
	 */
	private void downloadAd(final UserBase ad) {
		if(!RegionHelper.isNetworkConnected(this)){
			Toast.makeText(this, getString(R.string.net_val), Toast.LENGTH_SHORT).show();
		}
		else{
			File dir = new File(FileDownloader.downloadDir);
			if(!dir.exists())
				new File(FileDownloader.downloadDir).mkdir();
			if(TextUtils.isEmpty(ad.getName())){
				MessageToast.showMessage(this,"无下载地址").show();
			}else{
				String fileName = ad.getName().substring(
						ad.getName().lastIndexOf("/") + 1);
				final File file = new File(FileDownloader.downloadDir, fileName);
				StatService.onEvent(this, "ad_download", "pass", 1);
				if(Build.VERSION.SDK_INT>8){
					file.delete();
					new FileDownloader(this).downloadFile(ad);
				}else{
					// A stored state of 1 is ignored when the file is gone, so a download that
					// stopped partway can start again.
					int downStatus = PrefsManager.open("userinformation").getInt(ad.getProvince(), 0);
					if(!file.exists())
						downStatus = 0;
					if(downStatus == 1){
						Toast.makeText(this, "文件正在下载中，请耐心等待！", Toast.LENGTH_SHORT).show();
					}else{
						file.delete();
						HttpUtils httpUtils = new HttpUtils();
						// The target path is built by plain concatenation, so it matches `file`
						// only when downloadDir ends with a separator.
						httpUtils.download(ad.getName(),FileDownloader.downloadDir + fileName,true,true,new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								PrefsManager.open("userinformation").putInt(ad.getProvince(), 0);

							}


							@Override
							public void onStart() {
								PrefsManager.open("userinformation").putInt(ad.getProvince(), 1);

							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								try {
									// The downloaded file is kept only if the ad has no md5, or
									// its checksum matches; otherwise the state is reset and the
									// file deleted. A checksum error is treated the same as a
									// mismatch.
									if (!TextUtils.isEmpty(ad.getHeight())
											&& !ad.getHeight().equalsIgnoreCase(FileDownloader.fileMd5(file))) {
										PrefsManager.open("userinformation").putInt(ad.getProvince(), 0);
										file.delete();
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									PrefsManager.open("userinformation").putInt(ad.getProvince(), 0);
									return;
								}
								PrefsManager.open("userinformation").putInt(ad.getProvince(), 2);
								Intent intent = new Intent("android.intent.action.VIEW");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");// 对应的MIME类型
								appContext.startActivity(intent);
							}
							@Override
							public void onLoading(long total, long current,
												  boolean isUploading) {
							}

						});
					}
				}
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

	}

	/**
	 * Copies one ad JSON entry into UserBase using the setters as written: url goes to name,
	 * target to age, aid to province, packagename to school, and md5 to height only when non-null.
	 * Every other key is required, and if one is missing the catch logs it and nothing changes.
	 */
	private void showAdItem(JSONArray jsonArray,int pos,RelativeLayout containerLayout){
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(pos);
			UserBase info = new UserBase();
			info.setAvatar(jsonObject.getString("img"));
			info.setName(jsonObject.getString("url"));
			info.setAge(jsonObject.getInt("target"));
			info.setCity(jsonObject.getString("descrip"));
			info.setProvince(jsonObject.getString("aid"));
			info.setSchool(jsonObject.getString("packagename"));
			info.setJob(jsonObject.getString("appname"));
			info.setIncome(jsonObject.getString("open_img"));
			info.setMarriage(jsonObject.getString("size"));
			if(!jsonObject.isNull("md5")){
				info.setHeight(jsonObject.getString("md5"));
			}
			StatService.onEvent(this, "ad_display", "pass", 1);
			if(adImageView==null){
				adImageView= new ImageView(getApplicationContext());
				adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				adImageView.setLayoutParams(layoutParams);
				containerLayout.addView(adImageView);
			}
			adImageView.setTag(info);
			// Installed apps show the "open_img" picture and others show "img". The click handler
			// keeps the installed state as it was when the image was drawn.
			final boolean installed = SharePage.isAppInstalled(this,info.getSchool());
			if(installed){
				ImageLoader.getInstance().displayImage(info.getIncome(), adImageView);
			}else{
				ImageLoader.getInstance().displayImage(info.getAvatar(), adImageView);
			}
			adImageView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					UserBase tag = (UserBase) ((ImageView)view).getTag();
					handleAdClick(tag, installed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates through the stored ad list, one item per call, and is skipped on splash, login and
	 * register screens. The banner is hidden unless caching is enabled, display is 1 and "advs" is
	 * non-empty. Example: with 3 ads and index 2, item 2 is shown and the index becomes 3; the
	 * next call resets it to 0.
	 */
	public void refreshAd() {
		try {
			if(this instanceof SplashActivity ||this instanceof  LoginActivity ||this instanceof RegisterActivity ||
					this instanceof  RegisteSecondActivity ||this instanceof  RegisterThird ||this instanceof  RegistFour){
				return;
			}
			if(containerLayout==null){
				containerLayout = (RelativeLayout)findViewById(R.id.contain_id);
			}
			if (containerLayout != null) {
				int display = PrefsManager.open("userinformation").getInt("display", 0);
				if (!ServerConfig.cacheEnabled || display != 1) {
					containerLayout.setVisibility(View.GONE);
					return;
				}
				String activityRecordStr = PrefsManager.open("userinformation").getString("advs", "");
				if (TextUtils.isEmpty(activityRecordStr)) {
					containerLayout.setVisibility(View.GONE);
				} else {
					containerLayout.setVisibility(View.VISIBLE);
					JSONArray jsonArray = new JSONArray(activityRecordStr);
					int len = jsonArray.length();
					// With an empty array the length is 0, so the index resets to 0.
					// getJSONObject(0) then throws inside showAdItem, where it is caught, and an
					// empty container is left visible.
					if (app.getPageSize() >= len) {
						app.setPageSize(0);
					}
					showAdItem(jsonArray, app.getPageSize(), containerLayout);
					app.setPageSize(app.getPageSize() + 1);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void hideAdView(){
		try {
			if (containerLayout != null) {
				// All child views are removed and the container is hidden. The adImageView field
				// keeps its reference.
				containerLayout.removeAllViews();
				containerLayout.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Types 1 to 4 pick the title and content strings; any other type shows the dialog without
	 * setting them. OK opens GetAuthorActivity in a new task and then closes the dialog; Cancel
	 * only closes it. The buttons are looked up after show().
	 */
	public void showCommentDialog(int type){

		final FlowerDialog dialog = new FlowerDialog(this, R.style.flowerdialog);
		if(type == 1) {
			dialog.showTitle(getText(R.string.comment_msg_title).toString());
			dialog.showContent(getText(R.string.comment_msg_content).toString());
		}
		else if(type == 2) {
			dialog.showTitle(getText(R.string.comment_author_title).toString());
			dialog.showContent(getText(R.string.comment_author_content).toString());
		}else if(type == 3) {
			dialog.showTitle(getText(R.string.comment_author_title_two).toString());
			dialog.showContent(getText(R.string.comment_author_content).toString());
		}else if(type == 4){
			dialog.showTitle(getText(R.string.comment_author_title_three).toString());
			dialog.showContent(getText(R.string.comment_author_content).toString());
		}

		dialog.show();

		Button yesbtn = (Button)dialog.findViewById(R.id.dialog_button_ok);
		Button button = (Button)dialog.findViewById(R.id.dialog_button_cancel);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		yesbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(appContext, GetAuthorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.dismiss();
			}
		});

	}


	public void openRegisterIfNeeded(boolean needOpen){
		if(needOpen){
			startActivity(new Intent(this,RegisterThird.class));
		}
	}

	/**
	 * The list must not be empty: get(0) throws IndexOutOfBoundsException on an empty
	 * activityStack.
	 */
	public void finishFirstActivity(){
		activityStack.get(0).finish();
		activityStack.remove(0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void showBadge() {
		// Dropping a pending 9078 first keeps at most one badge update in the handler's queue.
		messageHandler.removeMessages(9078);
		messageHandler.sendEmptyMessage(9078);
	}

	/**
	 * 获取下一条任务
	 */
	public synchronized void sendNextTask() {
		if(isSending )
			return;
		if(pendingTasks==null ||pendingTasks.size()==0)
			return;
		// too many queued tasks: drop them all
		if(pendingTasks.size()>10){
			// Example: with 11 tasks queued, all of them are dropped and nothing is sent. With 10,
			// the head task is sent as usual.
			pendingTasks.clear();
			return;
		}
		isSending=true;
		ChatMessage task=null;
		try {
			task = pendingTasks.poll();
			if("1".equals(task.getType())){
				if(!TextUtils.isEmpty(task.getTimes()) && !TextUtils.isEmpty(task.getUid()) && task!=null && !TextUtils.isEmpty(task.getFilePath()))
					uploadVoiceRecord(task.getTimes(), task.getUid(), task, task.getFilePath());
			}else if("2".equals(task.getType())){
				if(!TextUtils.isEmpty(task.getTag()) && !TextUtils.isEmpty(task.getUid()) && task!=null && !TextUtils.isEmpty(task.getFilePath()))
					uploadImageAndRename(task.getTag(), task.getUid(), "",task,task.getFilePath());
			}else if("3".equals(task.getType())){
				// The text gets the same URL-encoding as the nicknames, with "+" replaced by
				// "%20", before it is emitted.
				sendSocketMessage(task, true,URLEncoder.encode(task.getContent()).replace("+", "%20"));
			}else if("6".equals(task.getType())){
				sendSocketMessage(task, false,"FLOWERS||");
			}
			else if("12".equals(task.getType())){
				sendProcCertRequest(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSending=false;
		}
	}

	/**
	 * 上传语音文件
	 */
	private void uploadVoiceRecord(final String times,final String uid,final ChatMessage info, final String filePath){
		app.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String fileName = filePath;
					Map<String, String> params = new HashMap<String, String>();
					params.put("times", times);
					params.put("uid", uid);
					params.put("atime", String.valueOf(System.currentTimeMillis()));
					// joinParams is evaluated before put, so the signature covers only times, uid
					// and atime, not the sign field itself.
					params.put("sign", SignHelper.sign(GetEncryptionKey.getCustomKey(1), SignHelper.joinParams(params)));
					Map<String, Uri> files = new HashMap<String, Uri>();
					files.put("path", Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + ServerConfig.chatFileDir + uid + File.separator + fileName + ".spx")));
					String result;
					HttpURLConnection connection = null;
					DataOutputStream output = null;
					InputStream fileInput = null;
					InputStream input = null;
					try {
						String sessionId = BaseActivity.this.getSharedPreferences("userinformation", Context.MODE_APPEND)
								.getString("sessionid", "");
						String boundary = UUID.randomUUID().toString();
						// Turning off http.keepAlive and sending "Connection: Close" stop the
						// connection from being reused between uploads.
						System.setProperty("http.keepAlive", "false");
						connection = (HttpURLConnection) new URL(ServerConfig.uploadFileUrl).openConnection();
						connection.setConnectTimeout(40000);
						connection.setReadTimeout(40000);
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection", "Close");
						// The session id stored in "userinformation" is sent as the PHPSESSID
						// cookie, and it is empty when none is saved.
						connection.setRequestProperty("Cookie", "PHPSESSID=" + sessionId);
						connection.setRequestProperty(ApiHeaders.clientFlag, "1");
						connection.setRequestProperty("Charsert", "UTF-8");
						connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
						StringBuilder body = new StringBuilder();
						// Each text field is written as its own part: a "--boundary" line, a
						// Content-Disposition line with the field name, text/plain and 8bit
						// headers, a blank line, the value, and CRLF.
						for (Map.Entry<String, String> entry : params.entrySet()) {
							body.append("--");
							body.append(boundary);
							body.append("\r\n");
							body.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
							body.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
							body.append("Content-Transfer-Encoding: 8bit" + "\r\n");
							body.append("\r\n");
							body.append(entry.getValue());
							body.append("\r\n");
						}
						output = new DataOutputStream(connection.getOutputStream());
						output.write(body.toString().getBytes());
						if (files != null) {
							for (Map.Entry<String, Uri> entry : files.entrySet()) {
								String disposition = "Content-Disposition: form-data; name=\"" + entry.getKey()
										+ "\"; filename=\"" + fileName + ".spx\"\r\n";
								output.write(("--" + boundary + "\r\n" + disposition
										+ "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n"
										+ "\r\n").getBytes());
								fileInput = BaseActivity.this.getContentResolver().openInputStream(entry.getValue());
								byte[] buffer = new byte[1024];
								int read;
								while ((read = fileInput.read(buffer)) != -1) {
									output.write(buffer, 0, read);
								}
								fileInput.close();
								output.write("\r\n".getBytes());
							}
						}
						// The closing "--boundary--" line ends the multipart body; the server's
						// reply is read only after it is flushed.
						output.write(("--" + boundary + "--\r\n").getBytes());
						output.flush();
						int responseCode = connection.getResponseCode();
						StringBuilder response = new StringBuilder();
						if (responseCode == 200) {
							input = connection.getInputStream();
							int read;
							while ((read = input.read()) != -1) {
								response.append((char) read);
							}
						}
						// Any response other than 200 leaves input null, so result is null. new
						// JSONObject(null) then throws, and the outer catch reports failure.
						result = input == null ? null : response.toString().trim();
						connection.disconnect();
					} catch (SocketTimeoutException e) {
						result = "timeout";
					} catch (Exception e) {
						e.printStackTrace();
						result = "error";
					} finally {
						// Runs on every path; closing a stream a second time or disconnecting
						// again after the normal path has no further effect.
						closeQuietly(fileInput);
						closeQuietly(output);
						closeQuietly(input);
						if (connection != null)
							connection.disconnect();
					}
					if (!"timeout".equals(result) && !"error".equals(result)) {
						if ("0".equals(new JSONObject(result).getString("isfalse"))) {
							finishSend(info, true);
						} else {
							finishSend(info, false);
						}
					} else {
						finishSend(info, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					finishSend(info, false);
				}
			}
		});
	}

	/**
	 * 上传图片并按服务器返回的名字重命名本地文件
	 */
	private void uploadImageAndRename(String itemId,final String uid,String fileName,final ChatMessage task,final String filePath){
		app.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("times", "0");
					params.put("uid", uid);
					params.put("atime", String.valueOf(System.currentTimeMillis()));
					params.put("sign", SignHelper.sign(GetEncryptionKey.getCustomKey(1), SignHelper.joinParams(params)));
					Map<String, Uri> files = new HashMap<String, Uri>();
					files.put("path", Uri.fromFile(new File(filePath)));
					String result;
					HttpURLConnection connection = null;
					DataOutputStream output = null;
					InputStream fileInput = null;
					InputStream input = null;
					try {
						String sessionId = BaseActivity.this.getSharedPreferences("userinformation", Context.MODE_APPEND)
								.getString("sessionid", "");
						String boundary = UUID.randomUUID().toString();
						System.setProperty("http.keepAlive", "false");
						connection = (HttpURLConnection) new URL(ServerConfig.uploadFileUrl).openConnection();
						connection.setConnectTimeout(40000);
						connection.setReadTimeout(40000);
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection", "Close");
						connection.setRequestProperty("Cookie", "PHPSESSID=" + sessionId);
						connection.setRequestProperty(ApiHeaders.clientFlag, "1");
						connection.setRequestProperty("Charsert", "UTF-8");
						connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
						StringBuilder body = new StringBuilder();
						for (Map.Entry<String, String> entry : params.entrySet()) {
							body.append("--");
							body.append(boundary);
							body.append("\r\n");
							body.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
							body.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
							body.append("Content-Transfer-Encoding: 8bit" + "\r\n");
							body.append("\r\n");
							body.append(entry.getValue());
							body.append("\r\n");
						}
						output = new DataOutputStream(connection.getOutputStream());
						output.write(body.toString().getBytes());
						if (files != null) {
							for (Map.Entry<String, Uri> entry : files.entrySet()) {
								String disposition = "Content-Disposition: form-data; name=\"" + entry.getKey()
										+ "\"; filename=\"" + filePath + "\"\r\n";
								output.write(("--" + boundary + "\r\n" + disposition
										+ "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n"
										+ "\r\n").getBytes());
								fileInput = BaseActivity.this.getContentResolver().openInputStream(entry.getValue());
								byte[] buffer = new byte[1024];
								int read;
								while ((read = fileInput.read(buffer)) != -1) {
									output.write(buffer, 0, read);
								}
								fileInput.close();
								output.write("\r\n".getBytes());
							}
						}
						output.write(("--" + boundary + "--\r\n").getBytes());
						output.flush();
						int responseCode = connection.getResponseCode();
						StringBuilder response = new StringBuilder();
						if (responseCode == 200) {
							input = connection.getInputStream();
							int read;
							while ((read = input.read()) != -1) {
								response.append((char) read);
							}
						} else {
							input = null;
						}
						result = input == null ? null : response.toString().trim();
						connection.disconnect();
					} catch (SocketTimeoutException e) {
						result = "timeout";
					} catch (Exception e) {
						e.printStackTrace();
						result = "error";
					} finally {
						closeQuietly(fileInput);
						closeQuietly(output);
						closeQuietly(input);
						if (connection != null)
							connection.disconnect();
					}
					if (!"timeout".equals(result) && !"error".equals(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if ("0".equals(jsonObject.getString("isfalse"))) {
							// server returns two paths separated by '|'
							String[] paths = jsonObject.getString("path").split("\\|");
							String firstName = paths[0].substring(paths[0].lastIndexOf("/") + 1, paths[0].length());
							String secondName = paths[1].substring(paths[1].lastIndexOf("/") + 1, paths[1].length());
							String firstBase = firstName.substring(0, firstName.lastIndexOf("."));
							String secondBase = secondName.substring(0, secondName.lastIndexOf("."));
							File file = new File(filePath);
							File minFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
									+ File.separator + ServerConfig.chatFileDir + uid + File.separator + "min" + file.getName());
							boolean renamed = file.renameTo(new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + File.separator + ServerConfig.chatFileDir + uid + File.separator + secondBase));
							boolean minRenamed = minFile.renameTo(new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() + File.separator + ServerConfig.chatFileDir + uid + File.separator + firstBase));
							if (renamed && minRenamed) {
								finishSend(task, true);
							} else {
								finishSend(task, false);
							}
						} else {
							finishSend(task, false);
						}
					} else {
						finishSend(task, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					finishSend(task, false);
				}
			}
		});
	}

	/**
	 * Null is ignored and an IOException is only logged, so cleanup in finally blocks cannot hide
	 * the original result.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void clearTimer() {
		// The stored timer in "other_uid" is always reset to 0. The cancel and the
		// "existnotification" write happen only when the app holds a notification manager.
		PrefsManager.open("other_uid").putLong("currentTimer", 0L);
		if(app.getNotificationManager() != null){
			app.getNotificationManager().cancel(ServerConfig.magicHeader);
			PrefsManager.open("other_uid").putBoolean("existnotification", true);
		}
	}

	//flip screen to close a single activity
	public void onScrollToClose(final View keyBordView){

		com.jude.swipbackhelper.SwipeBackPage swipeBackHelper = com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this);
		if(swipeBackHelper != null){
			swipeBackHelper.addListener(new com.jude.swipbackhelper.SwipeListener() {

				@Override
				public void onEdgeTouch() {
					isSwiping=true;
				}
				@Override
				public void onScroll(float percent,int state) {
					// Only a scroll reported at 0 percent with state 0 counts as the swipe being
					// released; every other event keeps isSwiping true.
					if(percent==0 && state==0){
						isSwiping=false;

					}else{
						isSwiping=true;
					}
				}

				@Override
				public void onScrollToClose() {

					isSwiping=false;
					if(keyBordView != null){
						KeyboardUtil.hideKeyboard(BaseActivity.this, keyBordView);
					}
					if(BaseActivity.this instanceof PhotoCommentActivity)
					{
						PhotoCommentActivity commentActivity = (PhotoCommentActivity) BaseActivity.this;
						commentActivity.openAuthorPage();
					}else if(BaseActivity.this instanceof  NoFaceActivity){
						((NoFaceActivity)BaseActivity.this).navigateTo(0);
					}else if(BaseActivity.this instanceof RegisteSecondActivity){
						((RegisteSecondActivity)BaseActivity.this).closeActivity();
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// ask the push service to reconnect when logged in but not connected
	private void checkSocketConnection() {
		try {
			int connCount = PrefsHelper.get(app,
					"connectCount", Integer.class);
			boolean loggedIn = app.isLoggedIn();
			if(connCount==0 && loggedIn &&!PushServer.socketConnected){
				EventBus.getDefault().post(new ConnectEvent(true,1));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
