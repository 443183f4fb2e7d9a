/*
 * Hosts the app's five bottom tabs, showing one child activity at a time inside this screen's
 * content container. The tab index lives in the application object's load count (0 to 4).
 * onCreate, showCurrentTab and the back key read it to choose which child to embed;
 * onSaveInstanceState and the two restore paths carry it across recreation. Most tabs require a
 * login and a face flag of "1", and send the user to LoginActivity or RegisterThird otherwise. On
 * creation the class requests a node URL, retrying through the ResponseCallback methods, and
 * starts the PushServer service once a valid URL arrives. The back key steps back to the first tab
 * or opens the exit dialog that shuts everything down.
 */
package com.dallano.garmemex.base;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Ack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallano.garmemex.R;
import com.dallano.garmemex.core.AppManager;
import com.dallano.garmemex.model.SplashAdInfo;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.UpdateManager;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileUtil;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.ServiceHelper;
import com.dallano.garmemex.util.SyncManager;
import com.dallano.garmemex.util.VersionUtil;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.server.PushServiceManager;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.ui.AllMemberActivity;
import com.dallano.garmemex.ui.FreeActivity;
import com.dallano.garmemex.ui.ImagePreviewPopup;
import com.dallano.garmemex.ui.LoginActivity;
import com.dallano.garmemex.ui.OtherPersonPhoto;
import com.dallano.garmemex.ui.RegisterThird;
import com.dallano.garmemex.ui.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for all five tab views, and as the callback for the node-URL,
 * node-URL-error and exit requests sent through RequestManager.
 */
public class MainActivityGroup extends ActivityGroup implements
		OnClickListener, ResponseCallback {

	/**
	 * Passed to the application through setNavLayout so other code can reach the tab bar;
	 * showOnlineTab makes it visible again through that reference.
	 */
	private LinearLayout mainLayout;

	/**
	 * These badges are handed to the application in initViews, so other code can toggle them;
	 * showNewMessageBadge here only drives sendCodeBadge.
	 */
	private TextView sendCodeBadge;
	private TextView thirdBadge;
	private TextView fifthBadge;

	private RelativeLayout firstTab;// 会员
	private RelativeLayout secondTab;// 好友
	private RelativeLayout fourthTab;// 空间
	private RelativeLayout thirdTab;// 设置
	private RelativeLayout fifthTab;

	private TextView firstTabText;// 会员
	private TextView secondTabText;// 好友
	private TextView thirdTabText;// 设置
	private TextView fifthTabText;

	public static boolean inForeground = false;
	/**
	 * Checkbox state of the exit dialog; reset to true each time the dialog opens, and the OK
	 * handler branches on it.
	 */
	boolean pushEnabled = true;
	/**
	 * Holds the VersionUtil.getSecondsMillis value of the last space-tab refresh, used to drop
	 * taps that come within 500 of it.
	 */
	int lastClickTime;
	/**
	 * Assigned in onCreate; several methods dereference it without a null check, so they need
	 * onCreate to have run.
	 */
	public MyApplication app;
	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity
	 * (the main thread); messages posted from other threads therefore touch views safely.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Codes 111111, 222222, 555555 and 888888 all finish the main, child and other
			// activity lists kept by BaseActivity; 348233 is the code notifyNewMessage posts, and
			// any other code is ignored.
			switch (msg.what) {
			case 111111:
				BaseActivity.finishMainActivities();
				BaseActivity.finishChildActivities();
				BaseActivity.finishOtherActivities();
				break;
			case 222222:
				BaseActivity.finishMainActivities();
				BaseActivity.finishChildActivities();
				BaseActivity.finishOtherActivities();
				break;
			case 348233:
				showNewMessageBadge(true);
				break;
			case 555555:
				BaseActivity.finishMainActivities();
				BaseActivity.finishChildActivities();
				BaseActivity.finishOtherActivities();
				break;
			case 888888:
				BaseActivity.finishMainActivities();
				BaseActivity.finishChildActivities();
				BaseActivity.finishOtherActivities();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Releases AppManager first, then hands the notification clearing, preference writes and
	 * SyncManager sync to a background thread. Meanwhile the calling thread terminates the
	 * application and finishes every activity list at once, so the background work can still be
	 * running after the screens are gone. The try/catch only covers starting the thread; failures
	 * inside run() are not caught here.
	 */
	private void exitApplication(final boolean isExit) {
		try {
			AppManager.getInstance().release();
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (app.getNotificationManager() != null) {
						clearNotifications();
					}
					app.setLoadCount(0);
					SharedPreferences sp = getSharedPreferences("userinformation",
							Context.MODE_APPEND);
					Editor edit = sp.edit();
					edit.putBoolean("exit", true);// 退出应用设置为true
					// autologin mirrors the current login state, so the next launch logs in again
					// only when a user was logged in at exit.
					if (app.isLoggedIn()) {
						edit.putBoolean("autologin", true);
					} else {
						edit.putBoolean("autologin", false);
					}
					edit.commit();

					// isExit is the exit dialog's pushEnabled value; this class always passes true
					// here, because exitApplication is only called when the box is checked.
					SyncManager.getInstance().syncData(getApplicationContext(),
							isExit);

				}

			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		app.onTerminate();

		BaseActivity.finishMainActivities();
		BaseActivity.finishChildActivities();
		BaseActivity.finishOtherActivities();

	}

	/**
	 * Skips the emit when the "socketuid" preference is already true. Otherwise, for a logged-in
	 * user with a non-empty uid and a user-info socket, it emits "tag" with the uid and an empty
	 * acknowledgement. This class itself only ever writes the flag false (in the exit dialog),
	 * which lets the next run tag again.
	 */
	private void bindSocketUid() {
		boolean socketuid = PrefsManager.open("userinformation").getBoolean("socketuid", false);
		if (socketuid) {
			return;
		} else {
			if (app.isLoggedIn() && !TextUtils.isEmpty(app.getUid())
					&& app.getUserInfo() != null) {
				app.getUserInfo().emit("tag", new String(app.getUid()), new Ack() {
					@Override
					public void call(Object... args) {
					}
				});
			}
		}
	}

	/**
	 * Sends the request only while ServiceHelper reports the push service as not running, posting
	 * type=clientType to nodeUrl under nodeUrlAction. The answer arrives in onResult,
	 * onResultWithCode or onError2, which may call this again until retryCount passes 3.
	 */
	private void requestNodeUrl() {
		if (!ServiceHelper.isServiceRunning(this.getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", ServerConfig.clientType);
			RequestManager.getInstance().sendRequest(this.getApplicationContext(), false, params, false,
					ServerConfig.nodeUrlAction, ServerConfig.nodeUrl, this, false);
		}
	}

	/**
	 * Buckets the screen into size codes. For example, 320x480 gives "1" (width below 330);
	 * 480x800 gives "2"; 600x850 fails the first two tests but its height is below 900, giving
	 * "3"; 720x1280 gives "4". A width above 540 (720 yes, 540 no) also sets network type 1.
	 */
	private void initScreenSize() {

		// 获取屏幕的分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		app.setScreenWidth(metric.widthPixels);
		app.setScreenHeight(metric.heightPixels);
		float width = metric.widthPixels;
		float height = metric.heightPixels;
		if (width < 330 || height < 500) {
			app.setMobileSize("1");
		} else if (width < 500 || height < 820) {
			app.setMobileSize("2");
		} else if (width < 500 || height < 900) {
			app.setMobileSize("3");
		} else {
			app.setMobileSize("4");
		}

		Log.e("wzzn", "width = " + width + "  height = " + height);

		if (width > 540) {
			app.setNetworkType(1);
		}
	}

	/**
	 * Must run before any show*Tab method, since those dereference the tab and text fields;
	 * onCreate calls it before choosing a tab.
	 */
	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.main_linearout);

		firstTab = (RelativeLayout) findViewById(R.id.relative_first);
		secondTab = (RelativeLayout) findViewById(R.id.relative_sencode);
		fourthTab = (RelativeLayout) findViewById(R.id.relative_four);
		thirdTab = (RelativeLayout) findViewById(R.id.relative_third);
		fifthTab = (RelativeLayout) findViewById(R.id.relative_firth);

		// 下标栏
		sendCodeBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdBadge = (TextView) findViewById(R.id.third_base_image_view_new);
		fifthBadge = (TextView) findViewById(R.id.firth_base_image_view_new);

		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		fourthTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		fifthTab.setOnClickListener(this);

		// Registers the three badges with the application before hiding them, so every badge
		// starts hidden until something marks it visible.
		app.setTipView(sendCodeBadge);
		app.setHintView(thirdBadge);
		app.setTitleView(fifthBadge);
		sendCodeBadge.setVisibility(View.GONE);
		thirdBadge.setVisibility(View.GONE);
        fifthBadge.setVisibility(View.GONE);

		firstTabText = (TextView) findViewById(R.id.first_text_view);
		secondTabText = (TextView) findViewById(R.id.sendcode_text_view);
		thirdTabText = (TextView) findViewById(R.id.third_text_view);
		fifthTabText = (TextView) findViewById(R.id.firth_text_view);

		app.setNavLayout(mainLayout);

	}

	/**
	 * 会员页面
	 */
	private void showOnlineTab() {

		// Writes "0" to the next_person key so a later back press from another tab returns
		// straight to this tab. Load count 0 is also the value that makes onKeyDown open the exit
		// dialog.
		resetNextPersonKey();

		app.setLoadCount(0);
		// Brings back the bar stored through setNavLayout, since other screens can reach it
		// through the application.
		app.getNavLayout().setVisibility(View.VISIBLE);
		// 调换背景
		firstTab.setBackgroundResource(R.drawable.tab_online_selected);
		secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
		fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
		thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
		fifthTab.setBackgroundResource(R.drawable.tab_free_normal);

		firstTabText.setTextColor(getResources().getColor(R.color.orange));
		secondTabText.setTextColor(getResources().getColor(R.color.tab_white));
		thirdTabText.setTextColor(getResources().getColor(R.color.tab_white));
		fifthTabText.setTextColor(getResources().getColor(R.color.tab_white));

		// 开始页面
		Intent i = new Intent(this, AllMemberActivity.class);
		// The activity id "online" is reused on every visit, so LocalActivityManager can hand back
		// the running child instead of building a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity("online", i);
		View view = window.getDecorView();
		LinearLayout container = (LinearLayout) findViewById(R.id.main_member_centers);
		// Clearing the container first keeps exactly one tab's window inside it.
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * 聊天好友
	 */
	private void showChatFriendTab() {

		// Same embedding sequence as the online tab, with index 1 and id "chatfriend", followed by
		// clearing all notifications.
		resetNextPersonKey();

		app.setLoadCount(1);
		firstTab.setBackgroundResource(R.drawable.tab_online_normal);
		secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_selected);
		fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
		thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
		fifthTab.setBackgroundResource(R.drawable.tab_free_normal);

		firstTabText.setTextColor(getResources().getColor(R.color.tab_white));
		secondTabText.setTextColor(getResources().getColor(R.color.orange));
		thirdTabText.setTextColor(getResources().getColor(R.color.tab_white));
		fifthTabText.setTextColor(getResources().getColor(R.color.tab_white));

		// 开始页面
		Intent i = new Intent(this, ChatFriendList.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Window window = getLocalActivityManager().startActivity("chatfriend", i);
		View view = window.getDecorView();
		LinearLayout container = (LinearLayout) findViewById(R.id.main_member_centers);
		container.removeAllViews();
		container.addView(view);
		clearNotifications();
	}

	/**
	 * 空间
	 */
	private void showSpaceTab() {

		// A logged-out user goes to LoginActivity with type "kongjian"; the return leaves the
		// current tab and load count unchanged.
		if (!app.isLoggedIn()) {
			// 登陆程序
			Intent intents = new Intent(MainActivityGroup.this, LoginActivity.class);
			intents.putExtra("type", "kongjian");
			startActivity(intents);
			return;
		} else {
			if (app.getFaceFlag().equals("1")) {
				// Normalizes instead of resetting the next_person key, so a "1" or "2" set while
				// browsing photos survives; onKeyDown acts on "2".
				normalizeNextPersonKey();
				app.setAutoRefresh(false);

				firstTab.setBackgroundResource(R.drawable.tab_online_normal);
				secondTab
						.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
				fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
				thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
				fifthTab.setBackgroundResource(R.drawable.tab_free_normal);

				firstTabText.setTextColor(getResources().getColor(
						R.color.tab_white));
				secondTabText.setTextColor(getResources().getColor(
						R.color.tab_white));
				thirdTabText.setTextColor(getResources().getColor(
						R.color.tab_white));
				fifthTabText.setTextColor(getResources().getColor(
						R.color.tab_white));

				Intent intent = new Intent(MainActivityGroup.this,
						OtherPersonPhoto.class);
				Bundle bundle = new Bundle();

				bundle.putString("position", "0");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The shared uid is cleared and index 2 is recorded before the OtherPersonPhoto
				// child starts with position "0".
				app.setMyUid("");
				app.setLoadCount(2);
				intent.putExtras(bundle);
				Window window = getLocalActivityManager().startActivity("chatmember", intent);
				View view = window.getDecorView();
				LinearLayout container = (LinearLayout) findViewById(R.id.main_member_centers);
				container.removeAllViews();
				container.addView(view);

			} else {

				// Without face verification, the flag goes back to "0" and the flow moves to
				// RegisterThird instead of embedding a tab.
				app.setFaceFlag("0");// 回到没有人脸认证的状态
				app.setInChatPage(true);
				app.setPhotoPresent(true);

				startRegisterThird();
			}
		}
	}

	/**
	 * 设置页面
	 */
	private void showSettingTab() {

		// Index 3 with id "myself"; reached from onClick only after the login and face-flag checks
		// pass.
		resetNextPersonKey();

		app.setLoadCount(3);
		firstTab.setBackgroundResource(R.drawable.tab_online_normal);
		secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
		fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
		thirdTab.setBackgroundResource(R.drawable.tab_myself_selected);
		fifthTab.setBackgroundResource(R.drawable.tab_free_normal);

		firstTabText.setTextColor(getResources().getColor(R.color.tab_white));
		secondTabText.setTextColor(getResources().getColor(R.color.tab_white));
		thirdTabText.setTextColor(getResources().getColor(R.color.orange));
		fifthTabText.setTextColor(getResources().getColor(R.color.tab_white));

		Intent i = new Intent(MainActivityGroup.this, SettingActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity("myself", i);
		View view = window.getDecorView();
		LinearLayout container = (LinearLayout) findViewById(R.id.main_member_centers);
		container.removeAllViews();
		container.addView(view);
	}

	private void showFreeTab() {
		// Fetches the application object itself when it is unset, then cancels the notification
		// with id ServerConfig.magicHeader before switching to index 4.
		if (app == null) {
			app = (MyApplication) getApplication();
		}
		if (app.getNotificationManager() != null) {
			app.getNotificationManager().cancel(ServerConfig.magicHeader);
		}
		resetNextPersonKey();

		app.setLoadCount(4);
		firstTab.setBackgroundResource(R.drawable.tab_online_normal);
		secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
		fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
		thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
		fifthTab.setBackgroundResource(R.drawable.tab_free_selected);

		firstTabText.setTextColor(getResources().getColor(R.color.tab_white));
		secondTabText.setTextColor(getResources().getColor(R.color.tab_white));
		thirdTabText.setTextColor(getResources().getColor(R.color.tab_white));
		fifthTabText.setTextColor(getResources().getColor(R.color.orange));

		// 开始页面
		Intent i = new Intent(this, FreeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity("freeactivity",
				i);
		View view = window.getDecorView();
		LinearLayout container = (LinearLayout) findViewById(R.id.main_member_centers);
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * 用来进到哪个页面
	 */
	public void showCurrentTab() {

		// Re-embeds whichever tab the stored index names and registers this group as the active
		// activity. Index 2 also turns on auto-login before showing the space tab. A value outside
		// 0 to 4 leaves the current view untouched.
		int loadPosition = app.getLoadCount();

		app.setActiveActivity(this);

		if (loadPosition == 0) {
			// 会员页面
			showOnlineTab();
		} else if (1 == loadPosition) {
			// 好友页面
			showChatFriendTab();
		} else if (2 == loadPosition) {
			// 自己空间
			app.setAutoLogin(true);// 进入这个页面自动登陆
			showSpaceTab();
		} else if (3 == loadPosition) {
			showSettingTab();
		} else if (4 == loadPosition) {
			showFreeTab();
		}

	}

	/**
	 * Acts only when the current time in seconds falls within the splash's start and end times,
	 * inclusive; Long.valueOf throws if either time is not numeric. The target file is named after
	 * the URL's last path segment, so ".../ads/b.png" becomes "b.png"; a URL with no "/" uses the
	 * whole string, since lastIndexOf gives -1 and -1 + 1 is 0.
	 */
	public void downloadSplash(SplashAdInfo splashInfo, JSONObject json) {

		long currentTime = ImageLoaderUtil.currentTimeSeconds();
		long startTime = Long.valueOf(splashInfo.getStartTime());
		long endTime = Long.valueOf(splashInfo.getEndTime());
		if (startTime <= currentTime && currentTime <= endTime) {

			final String url = splashInfo.getImageUrl();
			boolean loadSuccess = PrefsManager.open("userinformation").getBoolean("splashloadsuccess", false);

			File target = new File(getFilesDir(),
					url.substring(url.lastIndexOf("/") + 1));

			// Downloads again when the file is missing or empty, or when the last attempt did not
			// record success.
			if (!target.exists() || target.length() == 0 || !loadSuccess) {
				// Runs on the application's thread pool, streaming the response in 1024-byte
				// chunks; the nested finally blocks close the file stream before the input stream.
				app.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							URL myURL = new URL(url);
							URLConnection conn = myURL.openConnection();
							// 建立连接
							conn.connect();

							InputStream is = conn.getInputStream();
							try {
								File target = new File(getFilesDir(),
										url.substring(url.lastIndexOf("/") + 1));
								FileOutputStream fos = new FileOutputStream(target);
								try {
									byte[] buf = new byte[1024];
									int len = 0;
									while ((len = is.read(buf)) != -1) {
										fos.write(buf, 0, len);
									}
								} finally {
									fos.close();
								}
							} finally {
								is.close();
							}
							// Success is recorded only after both streams close without an
							// exception; any failure stores false, so the next call retries the
							// download.
							PrefsManager.open("userinformation").putBoolean("splashloadsuccess", true);
						} catch (final Exception e) {
							e.printStackTrace();
							PrefsManager.open("userinformation").putBoolean("splashloadsuccess", false);
						}
					}
				});
			}

		}

	}

	/**
	 * Shared by all three callbacks and never reset in this class. onError2 retries while the
	 * count after incrementing is at most 3, so errors at counts 1, 2 and 3 each trigger a new
	 * request and the fourth stops.
	 */
	int retryCount = 0;

	@Override
	public void onError2(String action, com.android.volley.VolleyError error,
			Map<String, String> params, boolean extra, Object mark) {
		// onError2 does not check the action, so an error on any request sent with this callback,
		// the exit request included, raises the count and may start a node-URL request.
		if (ServerConfig.defaultEnabled) {
		}
		retryCount++;
		RequestManager.getInstance().saveUuid(ServerConfig.nodeUrlAction);
		if (retryCount <= 3) {
			requestNodeUrl();
		}
	}

	@Override
	public void onResultWithCode(String actionName, JSONObject jsonObj,
			String code, Map<String, String> params, boolean extra, Object mark) {
		retryCount++;
		RequestManager.getInstance().saveUuid(ServerConfig.nodeUrlAction);
		if (retryCount > 3) {
			return;
		}
	}

	@Override
	public void onResult(String action, JSONObject jsonObj,
			Map<String, String> params, boolean extra, Object mark) {
		// Only node-URL responses are handled; responses to the exit and node-URL-error requests
		// fall through. isfalse of 0 means the server returned a node, which is DES-decrypted with
		// key 1 from GetEncryptionKey. A valid node is kept in the application and in preferences,
		// then the PushServer service starts unless already running. An invalid value is posted
		// back under nodeUrlError. A nonzero isfalse counts toward the same retry limit as
		// onError2. JSON errors are printed and not retried.
		if (action.equals(ServerConfig.nodeUrlAction)) {
			try {
				if (jsonObj.getInt("isfalse") == 0) {
					String node = CryptoUtil.decryptDes(jsonObj.getString("node_url"), GetEncryptionKey.getCustomKey(1));
					if (FileNameUtils.isValid(node)) {
						app.setNodeUrl(node);
						PrefsManager.open("userinformation").putString("node_url", node);
						try {
							if (!ServiceHelper.isServiceRunning(this.getApplicationContext())) {
								this.getApplicationContext().startService(new Intent(this.getApplicationContext(), PushServer.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						HashMap<String, String> postdata = new HashMap<String, String>();
						postdata.put("value", node);
						RequestManager.getInstance().sendRequest(this.getApplicationContext(), false, postdata, false, ServerConfig.nodeUrlError, ServerConfig.sendSmsUrl, this, true);
					}
				} else {
					retryCount++;
					RequestManager.getInstance().saveUuid(ServerConfig.nodeUrlAction);
					if (retryCount <= 3) {
						requestNodeUrl();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The parameter is ignored. Removing any pending message first collapses bursts of calls into
	 * one post, and posting through the handler lets callers on any thread show the badge.
	 */
	public void notifyNewMessage(boolean isVisiable) {
		messageHandler.removeMessages(348233);
		messageHandler.sendEmptyMessage(348233);

	}

	public void normalizeNextPersonKey() {
		// Rewrites the key in canonical form: a missing key stays "0", "1" stays "1", and any
		// other value, such as "5" or "", becomes "2".
		String key = PrefsManager.open("next_person").getString("key", "0");

		if ("0".equals(key)) {

			PrefsManager.open("next_person").putString("key", "0");

		} else if ("1".equals(key)) {
			PrefsManager.open("next_person").putString("key", "1");
		} else {
			PrefsManager.open("next_person").putString("key", "2");
		}
	}

	/**
	 * 显示提示View
	 * 
	 * @param isShow
	 */
	public void showNewMessageBadge(boolean isShow) {

		// The null checks cover calls that arrive before initViews has bound the badge; visibility
		// changes only when it differs.
		if (isShow) {

			if (sendCodeBadge != null) {
				if (sendCodeBadge.getVisibility() != View.VISIBLE) {
					sendCodeBadge.setVisibility(View.VISIBLE);

				}
			}

		} else {

			if (sendCodeBadge != null) {
				if (sendCodeBadge.getVisibility() != View.GONE) {
					sendCodeBadge.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Starts push only for a logged-in user; onCreate also checks login before calling, and any
	 * exception from the manager is printed, not thrown.
	 */
	public void startPushService() {
		try {
			if (app.isLoggedIn()) {
				PushServiceManager.getInstance().start2(getApplicationContext(), (MyApplication) getApplication());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resetNextPersonKey() {
		PrefsManager.open("next_person").putString("key", "0");
	}

	public void startRegisterThird() {
		Intent iii = new Intent(MainActivityGroup.this, RegisterThird.class);
		startActivity(iii);
	}

	/**
	 * Resets other_uid's currentTimer to 0, and sets existnotification true when the application
	 * has a notification manager; cancelAll then removes every notification this app has posted.
	 */
	public void clearNotifications() {
		PrefsManager.open("other_uid").putLong("currentTimer", 0);
		if (app.getNotificationManager() != null) {
			PrefsManager.open("other_uid").putBoolean("existnotification",
					true);
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
	}

	public void showExitDialog() {

		boolean isFirst = false;
		// The login state, defaulting to false when the application object is missing, is passed
		// to ExitDialog as its last argument.
		if (app != null) {
			isFirst = app.isLoggedIn();
		}
		final ExitDialog dialog = new ExitDialog(MainActivityGroup.this, R.style.flowerdialog,
				false, isFirst);

		dialog.show();
		dialog.showMessage("退出单身在线");
		dialog.setOkButtonText("确定");
		dialog.setCancelButtonText("取消");

		final Button public_dialog_button_ok = (Button) dialog
				.findViewById(R.id.public_dialog_button_ok);
		final Button public_dialog_button_cancel = (Button) dialog
				.findViewById(R.id.public_dialog_button_cancel);
		final Button public_dialog_button_title_checkExit = (Button) dialog
				.findViewById(R.id.checkExit);

		// Resetting here keeps an unchecked state from a cancelled dialog from carrying into the
		// next one; each tap on the check button flips the value and its image.
		pushEnabled = true;
		public_dialog_button_title_checkExit
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pushEnabled) {
							pushEnabled = false;
							public_dialog_button_title_checkExit
									.setBackgroundResource(R.drawable.checked_normal);
						} else {
							pushEnabled = true;
							public_dialog_button_title_checkExit
									.setBackgroundResource(R.drawable.renzhen_checked);
						}
					}
				});

		// Unchecked: stores exit=true and, when a user-info socket exists, calls
		// PreferenceStore.putAll with empty maps and sends the exit request. Checked:
		// exitApplication(true) does the shutdown work. Both paths then cancel notifications, save
		// close=true and pushTemp, finish every activity list, release RequestManager and call
		// BaseActivity.exitApp(false).
		public_dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setProfileComplete(true);

				if (!pushEnabled) {

					SharedPreferences sp = getSharedPreferences(
							"userinformation", Context.MODE_APPEND);
					Editor edit = sp.edit();
					edit.putBoolean("exit", true);// 退出应用设置为true
					edit.commit();

					if (app != null) {
						if (app.getUserInfo() != null) {
							HashMap<String, String> params = new HashMap<String, String>();
							PreferenceStore.getInstance().putAll(params,
									"userinformation", getApplicationContext(),
									new HashMap<String, Boolean>());
							if (!pushEnabled) {
								HashMap<String, String> params2 = new HashMap<String, String>();
								RequestManager.getInstance().sendRequest(
										MainActivityGroup.this.getApplicationContext(), false, params2,
										false, ServerConfig.exitAction,
										ServerConfig.exitUrl, MainActivityGroup.this, false);
							}
						}
					}

				} else {
					exitApplication(pushEnabled);
				}

				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
						.cancelAll();

				PrefsManager.open("userinformation").putBoolean("close", true);
				PrefsManager.open("userinformation").putBoolean("pushTemp",
						pushEnabled);

				dialog.dismiss();

				BaseActivity.finishMainActivities();
				BaseActivity.finishChildActivities();
				BaseActivity.finishOtherActivities();

				RequestManager.getInstance().release();
				if (!pushEnabled) {

					// With push off, socketuid goes back to false before "leave" is emitted, so
					// bindSocketUid tags the uid again on the next launch.
					if (!TextUtils.isEmpty(app.getUid())
							&& app.getUserInfo() != null) {
						PrefsManager.open("userinformation").putBoolean(
								"socketuid", false);
						app.getUserInfo().emit("leave",
								new String(app.getUid()), new Ack() {
									@Override
									public void call(Object... args) {
										Logger.debug("tag", "tag  === "+ args[0]
														.toString());
									}
								});
					}
					BaseActivity.exitApp(false);// 退出应用
				} else {
					BaseActivity.exitApp(false);// 退出应用
				}
			}
		});

		public_dialog_button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// isFirst is the login state. Every tab except the first and fifth requires it, opening
		// LoginActivity with a tab-specific type otherwise, and then needs a face flag of "1",
		// opening RegisterThird otherwise. Each successful path clears the stored age before
		// switching.
		boolean isFirst = app.isLoggedIn();
		Logger.info("tag", "读取文件 状态:" + isFirst);
		switch (v.getId()) {// 会员
		case R.id.relative_first:

			app.setAge("");

			showOnlineTab();

			break;
		case R.id.relative_sencode: {

			if (!isFirst) {
				Intent intents = new Intent(MainActivityGroup.this,
						LoginActivity.class);
				intents.putExtra("type", "wodeliaoyou");
				startActivity(intents);
			} else {
				
				if ("1".equals(app.getFaceFlag())) {

					app.setAge("");

					// Notifications are cancelled only when the application holds a notification
					// manager; the friend list, when present, refreshes before its tab is shown.
					if (app.getNotificationManager() != null) {

						app.getNotificationManager().cancel(
								ServerConfig.chatNotificationId);
						clearNotifications();
					}
					
					if(app.getChatFriendList() != null) {
						app.getChatFriendList().refresh();
					}

					showChatFriendTab();

				} else {

					startRegisterThird();
				}
			}
		}
			break;
		case R.id.relative_third:

			if (!isFirst) {// 第三个页面

				Intent intents = new Intent(MainActivityGroup.this,LoginActivity.class);
				intents.putExtra("type", "shezhi");
				startActivity(intents);

			} else {

				if ("1".equals(app.getFaceFlag())) {

					app.setAge("");

					showSettingTab();

				} else {

					startRegisterThird();
				}
			}
			break;
		case R.id.relative_four:
			if (!isFirst) {

				Intent intents = new Intent(MainActivityGroup.this,
						LoginActivity.class);
				intents.putExtra("type", "kongjian");
				startActivity(intents);
				break;
			} else {
				if (app.getFaceFlag().equals("1")) {

					// 再把几个重要的值都回复成默认的值
					app.setAge("");
					app.setAutoLogin(true);
					showSpaceTab();

					// After switching, the top activity is refreshed. For example, with a refresh
					// at 1000, a tap at 1300 differs by 300 and returns early; a tap at 1600
					// differs by 600 and records 1600 before refreshing. The time is recorded only
					// when a refresh happens.
					OtherPersonPhoto other = (OtherPersonPhoto)app.getTopActivity();
					if(other!=null) {
						if (Math.abs(VersionUtil.getSecondsMillis()
								- lastClickTime) < 500) {
							Logger.debug("wzzn","cancle request ");
							return;
						}

						lastClickTime = VersionUtil.getSecondsMillis();
						other.refreshPersonInfo(null);
					}
				} else {

					app.setFaceFlag("0");
					app.setPhotoPresent(true);

					startRegisterThird();
				}
			}

			break;
		case R.id.relative_firth:
			app.setAge("");
			showFreeTab();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: a saved "pos" must reach the load count before a tab is chosen, and
		// initViews must bind the views before any show*Tab call. A load count of 0 or an unknown
		// value falls through to the online tab. Network and socket setup follow the first
		// display.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_group);
		BaseActivity.mainActivities.add(this);
		app = (MyApplication) getApplication();
		try {
			if (savedInstanceState != null) {
				if (app != null)
					app.setLoadCount(savedInstanceState.getInt("pos"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (app.isLoggedIn())
			startPushService();

		initViews();
		initScreenSize();
		if (app.getLoadCount() == 1) {
			showChatFriendTab();
		} else if (app.getLoadCount() == 2) {
			app.setAutoLogin(true);// 进入这个页面自动登陆
			showSpaceTab();
		} else if (app.getLoadCount() == 3) {
			showSettingTab();
		} else if (app.getLoadCount() == 4) {
			showFreeTab();
		} else {
			showOnlineTab();
		}

		// Starts the node-URL, socket-tag and update-check work only after the first tab is on
		// screen.
		requestNodeUrl();
		bindSocketUid();
		UpdateManager.getInstance(this).checkUpdate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's memory cache only when it has been initialised, then empties
		// the application's cachedItems.
		BaseActivity.mainActivities.remove(this);
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		app.cachedItems.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Only the back key is handled here; it is always consumed, and any exception falls
			// back to default handling. An open image preview is dismissed first. On the first tab
			// the back key opens the exit dialog and, in parallel and whatever the user chooses,
			// deletes the cached list folder when FileUtil.getFolderSize reports more than 10 * 8
			// * 1024 = 81920.
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (ImagePreviewPopup.getInstance().isShowing()) {
					ImagePreviewPopup.getInstance().dismiss();
				} else {
					if (app.getLoadCount() == 0) {

						showExitDialog();

						new Thread(new Runnable() {
							@Override
							public void run() {

								try {
									{
										File file = new File(Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "GarmeMexCache/list");
										double folderSize = FileUtil
												.getFolderSize(file);
										if (folderSize > 10 * 8 * 1024) {
											FileUtil.deleteFolderContents(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "GarmeMexCache/list");
										}
									}

								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						}).start();

					} else {

						// On other tabs, a key of "2" with a stored olduid reloads that user's
						// photo page on the top activity and resets the key to "0". Every other
						// case, such as key "1" or an empty olduid, returns to the online tab.
						String key = PrefsManager.open("next_person")
								.getString("key", "0");
						String olduid = PrefsManager.open("next_person")
								.getString("olduid", "");
						if (!"".equals(key)) {
							if ("2".equals(key)) {

								if (!"".equals(olduid)) {
									app.setMyUid(olduid);
									PrefsManager.open("next_person").putString("key", "0");// 回到开始
									((OtherPersonPhoto) app.getTopActivity())
											.loadPhotoPage(app.getMyUid(), ServerConfig.zoneIndexUrl, true);
								} else {
									showOnlineTab();
								}
							} else {
								showOnlineTab();
							}
						} else {
							showOnlineTab();
						}
					}
				}
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} catch (Exception e) {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Bundle.getInt yields 0 when "pos" is absent. This runs after onCreate has already chosen
		// a tab, so it only affects later reads of the load count.
		app.setLoadCount(savedInstanceState.getInt("pos"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (app != null) {
				// Registers this group as the active activity each time it returns to the
				// foreground, like showCurrentTab does.
				app.setActiveActivity(this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the tab index as "pos", the key read back in onCreate and onRestoreInstanceState.
		outState.putInt("pos", app.getLoadCount());
		super.onSaveInstanceState(outState);
	}
	
}
