/*
 * Base activity for the app's screens. It wires five bottom-tab layouts to the click handler,
 * warns when the device is offline, and on resume loads a rotating top banner from one of two ad
 * SDKs. Static lists group open activities so that tab switches and exit can finish them together,
 * and static banner views are shared across activities and destroyed only by the activity that
 * created them. It also builds and sends the login request and stores the login response in
 * preferences and in MyApplication. A static queue of pending chat messages is sent one at a time,
 * with isSending as the gate and finishSending or the request callbacks moving on to the next
 * entry.
 */
package com.garmemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.baidu.mobstat.StatService;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.dallano.garmemex.bean.ActivityTarget;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.bean.value.FlagPriority;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.onlinemember.BlackMemberActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhoto;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.InfoDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.UserPreferences;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeBackPage;
import com.jude.swipbackhelper.SwipeListener;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主activity的父类
 * 
 */
@SuppressLint("ResourceAsColor")
public class BaseActivity extends FragmentActivity implements View.OnClickListener, ResponseCallback
{
	/**
	 * Application object assigned in onCreate; most small setters below only delegate to it, so
	 * they need onCreate to have run first.
	 */
	public MyApplication app;

	public static TextView secondTabBadge;
	/**
	 * Found in onCreate from base_activity; all five send clicks to this activity's onClick, which
	 * is empty here, so a subclass handles taps by overriding it.
	 */
	public RelativeLayout firstLayout;
	public RelativeLayout secondLayout;
	public RelativeLayout thirdLayout;
	public RelativeLayout fourthLayout;
	public RelativeLayout fifthLayout;

	/**
	 * Static application context, reassigned by every onCreate; requestLogin, registerSocketUid
	 * and requestOnlineStatus use it where no activity context is needed.
	 */
	public static Context appContext;
	/**
	 * Set by updateHeaderViews to the center header view whenever the user is logged in.
	 */
	public static TextView thirdTabBadge;
	/**
	 * Looked up lazily by loadTopAd from R.id.contain_id; onPause empties it so the shared banner
	 * views can be attached to the next activity's container.
	 */
	private RelativeLayout adContainer;
	/**
	 * Static so a fetched banner outlives the activity that showed it; while both this and
	 * bannerLayout are non-null, showQqBanner re-attaches the existing view instead of fetching
	 * again.
	 */
	public static AdView qqBannerAd;   // 腾讯广告
	public static com.baidu.mobads.AdView baiduBannerAd; // 百度广告

	/**
	 * Drained by processMessageQueue one message at a time; if more than 10 are waiting when
	 * draining starts, the whole queue is dropped.
	 */
	public static ConcurrentLinkedQueue<ChatMessage> pendingChatQueue = new ConcurrentLinkedQueue<ChatMessage>();

	/**
	 * Activity groups finished together by the finish methods below; onDestroy removes an activity
	 * only from mainActivities and secondaryActivities, so the other lists keep their entries
	 * until one of those methods clears them.
	 */
	public static List<Activity> mainActivities = new LinkedList<Activity>();
	public static List<Activity> activityStack = new LinkedList<Activity>();
	public static List<Activity> secondaryActivities = new LinkedList<Activity>();
	public static List<Activity> tertiaryActivities = new LinkedList<Activity>();
	public static List<Activity> otherActivities = new LinkedList<Activity>();
	public static List<ActivityTarget> activityTargets = new LinkedList<ActivityTarget>();
	public static RelativeLayout bannerLayout = null;
	public static RelativeLayout baiduBannerLayout = null;
	/**
	 * True while one queued message is in flight; processMessageQueue does nothing while it is
	 * set, and finishSending or the exception paths clear it.
	 */
	public boolean isSending;
	/**
	 * Kept up to date by the swipe-back listener registered in onScrollToClose.
	 */
	public boolean isSwiping = false;

	/**
	 * Matches by identity, then finishes the matching entry and removes it from activityStack.
	 */
	public static void finishActivity(Activity act)
	{
		for (int i = 0; i < activityStack.size(); i++)
		{
			Activity activity = activityStack.get(i);
			if (act == activity)
			{
				activityStack.get(i).finish();
				activityStack.remove(i);
			}
		}
		return;
	}

	/**
	 * Receives message 9807 from postMessage and 9078 from scheduleRefresh; ActivityHandler
	 * decides what each one does.
	 */
	private Handler handler = new ActivityHandler(this);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Must come before setContentView, because Android rejects window features that are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity);
		// Every subclass slides in from the right; the group finish methods use push_right for the
		// reverse slide.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		try
		{
			// Restores the tab index that onSaveInstanceState stored under "pos".
			if (bundle != null && app != null)
			{
				int pos = bundle.getInt("pos");
				app.setNetworkType(pos);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		StatService.setDebugOn(false);
		// app and appContext are assigned here, and later methods use them without further checks.
		app = (MyApplication) getApplication();
		appContext = getApplicationContext();
		// These ids must exist in base_activity; a missing one makes findViewById return null and
		// the setOnClickListener calls below throw.
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		fifthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		fifthLayout.setOnClickListener(this);
		// Every screen except the splash warns when it is offline, offering network settings or
		// dismissal; SplashActivity.active is set before the dialog opens.
		if (!RegionHelper.isNetworkConnected(BaseActivity.this) && ((!(BaseActivity.this instanceof SplashActivity))))
		{
			SplashActivity.active = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.ti_shi));
			builder.setMessage(getText(R.string.netstate_notavaible)).setPositiveButton(getText(R.string.setting_web),
					new OpenSettingsClickListener(this)).setNegativeButton(getText(R.string.falses), new IgnoreClickListener(this));
			if (BaseActivity.this instanceof SplashActivity)
			{
				builder.setCancelable(false);
			}
			builder.show();
		}
		// In secureMode each non-splash screen creates any missing banner with a null layout, so
		// the ad is fetched early and loadTopAd can attach it later.
		if (ApiConstants.secureMode && !(this instanceof SplashActivity))
		{
			if (qqBannerAd == null)
			{
				boolean connected = RegionHelper.isNetworkConnected(getApplicationContext());
				if (!connected)
				{
					// Returning ends onCreate, so while offline the Baidu banner is not created
					// either.
					return;
				}
				showQqBanner(null, this);
			}

			if (baiduBannerAd == null)
			{
				boolean connected = RegionHelper.isNetworkConnected(getApplicationContext());
				if (connected)
					showBaiduBanner(null, BaseActivity.this);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Splash, login, the registration steps and FreeActivity never show the top ad; onResume
		// tests the same list, so the two must stay in sync.
		if ((!(this instanceof SplashActivity)) && (!(this instanceof LoginActivity))
				&& (!(this instanceof RegisterActivity)) && (!(this instanceof RegisteSecondActivity))
				&& (!(this instanceof RegisterThird)) && (!(this instanceof RegistFour))
				&& (!(this instanceof FreeActivity)))
		{
			// Only detaches views; the static banners stay alive so the next activity can reuse
			// them.
			clearLayout(adContainer);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mainActivities.remove(this);
		secondaryActivities.remove(this);
		// getContext() is the activity passed to the AdView constructor, so only the creating
		// activity destroys a shared banner; nulling the statics makes the next show call build a
		// new one.
		if (qqBannerAd != null && qqBannerAd.getContext() == this)
		{
			if (bannerLayout != null)
				bannerLayout.removeAllViews();
			qqBannerAd.destroy();
			qqBannerAd = null;
			bannerLayout = null;
		}
		if (baiduBannerAd != null && baiduBannerAd.getContext() == this)
		{
			if (baiduBannerLayout != null)
				baiduBannerLayout.removeAllViews();
			baiduBannerAd.destroy();
			baiduBannerAd = null;
			baiduBannerLayout = null;
		}
	}

	/**
	 * The last entry counts as the top; an empty stack is a no-op.
	 */
	public static void finishTopActivity()
	{
		if (activityStack.size() > 0)
		{
			activityStack.get(activityStack.size() - 1).finish();
			activityStack.remove(activityStack.size() - 1);
		}
	}

	/**
	 * Covers activityStack only; the other group lists are untouched.
	 */
	public static void finishAllActivities()
	{
		for (Activity activity : activityStack)
		{
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * Throws IndexOutOfBoundsException when activityStack is empty.
	 */
	public void finishFirstActivity()
	{
		activityStack.get(0).finish();
		activityStack.remove(0);
	}

	/**
	 * Calling overridePendingTransition after finish sets the slide-out animation for each closing
	 * activity.
	 */
	public static void finishTertiaryActivities()
	{
		for (Activity activity : tertiaryActivities)
		{
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		tertiaryActivities.clear();
	}

	public static void finishSecondaryActivities()
	{
		for (Activity activity : secondaryActivities)
		{
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		secondaryActivities.clear();
	}

	public static void finishMainActivities()
	{
		for (Activity activity : mainActivities)
		{
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		mainActivities.clear();
	}

	/**
	 * With flag false only the main group is finished; with true the process is also killed, so
	 * anything not yet written to disk is lost.
	 */
	public static void exitApp(boolean flag)
	{

		for (Activity activity : mainActivities)
		{
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		mainActivities.clear();
		if (flag)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	public void clearLayout(RelativeLayout layout)
	{
		if (layout != null)
		{
			try
			{
				layout.removeAllViews();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * type 1 tears down only the QQ banner, 2 only the Baidu one, and any other value both
	 * (loadTopAd passes 3); a null layout skips everything, including the banner teardown.
	 */
	public void clearAds(int type, RelativeLayout layout)
	{
		if (layout != null)
		{
			try
			{
				layout.removeAllViews();
				if (type == 1)
				{
					if (bannerLayout != null)
						bannerLayout.removeAllViews();
					if (qqBannerAd != null)
						qqBannerAd.destroy();
					qqBannerAd = null;
					bannerLayout = null;
				}
				else if (type == 2)
				{
					if (baiduBannerLayout != null)
						baiduBannerLayout.removeAllViews();
					if (baiduBannerAd != null)
					{
						// The Baidu view's drawing cache is freed before the view is destroyed.
						baiduBannerAd.destroyDrawingCache();
						baiduBannerAd.destroy();
					}
					;
					baiduBannerAd = null;
					baiduBannerLayout = null;
				}
				else
				{
					if (bannerLayout != null)
						bannerLayout.removeAllViews();
					if (qqBannerAd != null)
						qqBannerAd.destroy();
					qqBannerAd = null;
					bannerLayout = null;
					if (baiduBannerLayout != null)
						baiduBannerLayout.removeAllViews();
					if (baiduBannerAd != null)
					{
						baiduBannerAd.destroyDrawingCache();
						baiduBannerAd.destroy();
					}
					;
					baiduBannerAd = null;
					baiduBannerLayout = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void hideAdContainer()
	{
		try
		{
			if (adContainer != null)
			{
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Offline clears everything, outside secureMode or with no ad config the container is hidden,
	 * and otherwise one slot of the configured list is shown. app.getPageSize() serves as a
	 * 1-based rotation index. With top "1,2": index 1 shows the QQ banner and becomes 2, index 2
	 * shows Baidu and becomes 3, and at 3 it exceeds the length 2, so it resets to 1.
	 */
	public void loadTopAd()
	{
		try
		{
			boolean connected = RegionHelper.isNetworkConnected(getApplicationContext());
			if (adContainer == null)
				adContainer = (RelativeLayout) findViewById(R.id.contain_id);
			if (! connected)
			{
				clearAds(3, adContainer);
			}
			else if (ApiConstants.secureMode)
			{
				// Stored JSON whose "top" value is a comma-separated list of ad codes, one per
				// rotation slot.
				String advertsConfig = NamedPrefs.getInstance("userinformation").getString("adverts", "");
				// The references are dropped without destroying the views, so the next
				// showQqBanner or showBaiduBanner creates new ones.
				if (TextUtils.isEmpty(advertsConfig))
				{
					adContainer.setVisibility(View.GONE);
					qqBannerAd = null;
					baiduBannerAd = null;
					bannerLayout = null;
					baiduBannerLayout = null;
				}
				else if (advertsConfig.length() > 0)
				{
					JSONObject config = new JSONObject(advertsConfig);
					String topAd = config.getString("top");
					adContainer.setVisibility(View.VISIBLE);
					
					String [] topAdList = topAd.split(",");
					int top = topAdList.length;
					// The index resets only when it exceeds the list length, so an index equal to
					// the length still loads the last slot.
					if (top < app.getPageSize())
						app.setPageSize(1);
					
					loadAdForPosition(topAd, app.getPageSize(), adContainer);
					app.setPageSize(app.getPageSize() + 1);
				}
			}
			else
			{
				adContainer.setVisibility(View.GONE);
				qqBannerAd = null;
				baiduBannerAd = null;
				bannerLayout = null;
				baiduBannerLayout = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * which is 1-based. The code "1" selects the QQ banner, any code starting with "2" (such as
	 * "2" or "21") selects Baidu, and anything else hides the layout. An index of 0 or past the
	 * end throws, and the catch below leaves the layout unchanged.
	 */
	private void loadAdForPosition(String top, int which, RelativeLayout layout)
	{
		try
		{
			String [] topAdList = top.split(",");
			String adverts = topAdList[which-1];
			if ("1".equals(adverts))
			{
				showQqBanner(layout, BaseActivity.this);
			}
			else if (adverts.startsWith("2"))
			{
				showBaiduBanner(layout, BaseActivity.this);
			}
			else
			{
				layout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示广点通广告
	 */
	public void showQqBanner(RelativeLayout layout, Activity activity)
	{
		// Reuse path: removing and then re-adding leaves bannerLayout as the last child of layout.
		// addView throws if bannerLayout still has another parent, which the previous activity's
		// onPause prevents by clearing its container.
		if ((qqBannerAd != null) && (bannerLayout != null))
		{
			if (bannerLayout != null)
			{
				layout.removeView(bannerLayout);
				layout.addView(bannerLayout);
			}
		}
		else
		{
			// New banners are wrapped in a fresh RelativeLayout; GdtAdListener receives the target
			// layout and activity, and fetchAd starts the request.
			bannerLayout = new RelativeLayout(activity);
			qqBannerAd = new AdView(activity, AdSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
			bannerLayout.addView(qqBannerAd);
			qqBannerAd.setBackgroundColor(R.color.black);
			qqBannerAd.setAdListener(new GdtAdListener(this, layout, activity));
			qqBannerAd.fetchAd(new AdRequest());
		}
	}

	/**
	 * 显示百度广告
	 */
	@SuppressLint("ResourceAsColor")
	public void showBaiduBanner(RelativeLayout l, Activity act)
	{
		// Same reuse rule as showQqBanner: while both statics exist, the wrapper is moved into l
		// instead of a new view being built.
		if ((baiduBannerAd != null) && (baiduBannerLayout != null))
		{
			if (baiduBannerLayout != null)
			{
				l.removeView(baiduBannerLayout);
				l.addView(baiduBannerLayout);
			}
		}
		else
		{
			// No explicit fetch is made here; BaiduAdListener receives the activity and the target
			// layout.
			baiduBannerLayout = new RelativeLayout(act);
			baiduBannerAd = new com.baidu.mobads.AdView(this);
			baiduBannerLayout.addView(baiduBannerAd);
			baiduBannerAd.setBackgroundColor(R.color.black);
			baiduBannerAd.setListener(new BaiduAdListener(this, act, l));
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// Registers this activity as the app's current one on every resume.
			app.setLoginActivity(this);
			if ((!(this instanceof SplashActivity)) && (!(this instanceof LoginActivity))
					&& (!(this instanceof RegisterActivity)) && (!(this instanceof RegisteSecondActivity))
					&& (!(this instanceof RegisterThird)) && (!(this instanceof RegistFour))
					&& (!(this instanceof FreeActivity)))
			{
				loadTopAd();
			}
			startPushIfNeeded();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 更新头部视图
	 * 
	 * @param leftText
	 * @param toggleState
	 */
	public void updateHeaderViews(TextView leftText, TextView centerText, boolean toggleState, String centerVisibile,
			TextView rightText, int type)
	{
		// Does nothing unless all three views are given. When logged out all three are hidden.
		// When logged in, the left view follows toggleState, the center view hides only when
		// centerVisibile parses to 0, and the right view is left untouched. A non-numeric
		// centerVisibile throws NumberFormatException here.
		if ((leftText != null) && (centerText != null) && (rightText != null))
		{
			if (!app.isLoggedIn())
			{
				leftText.setVisibility(View.GONE);
				centerText.setVisibility(View.GONE);
				rightText.setVisibility(View.GONE);
			}
			else
			{
				BaseActivity.thirdTabBadge = centerText;
				if (!toggleState)
				{
					leftText.setVisibility(View.GONE);
				}
				else
				{
					leftText.setVisibility(View.VISIBLE);
				}

				int visibile = Integer.valueOf(centerVisibile).intValue();
				if (visibile == 0)
				{
					centerText.setVisibility(View.GONE);
				}
				else
				{
					centerText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 登录请求
	 * 
	 * @param responseCallback
	 * @param user
	 * @param pwd
	 */
	public void requestLogin(ResponseCallback responseCallback, String user, String pwd)
	{
		// The "data" field joins device id, line number, model, OS release, app version, channel
		// and network type with "|", for example id|number|model|release|version|channel|WIFI;
		// with no active network the last field is empty.
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		Context context = getWindow().getContext();
		String versionName = context.getString(R.string.version);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String tel = tm.getLine1Number();
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		StringBuilder sb = new StringBuilder();
		sb.append(deviceId).append("|").append(tel).append("|").append(model).append("|").append(osVersion).append("|")
				.append(versionName).append("|").append(getText(R.string.channel)).append("|")
				.append(networkinfo != null ? networkinfo.getTypeName() : "");
		SharedPreferences preferences = getSharedPreferences("userinformation", Context.MODE_APPEND);
		String sessionId = preferences.getString("sessionid", "");

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("data", sb.toString());
		param.put("mobile", user);
		param.put("passwd", pwd);
		// Prefers the size held in the app; when it is null or empty, falls back to the
		// "mobilesize" preference, with "1" as the default.
		if (!"".equals(app.getMobileSize()) && app.getMobileSize() != null)
		{
			param.put("size", app.getMobileSize());
		}
		else
		{
			param.put("size", getSharedPreferences("userinformation", Context.MODE_APPEND).getString("mobilesize", "1"));
		}
		// The request id is saved under the login action before sending; the reply goes to
		// responseCallback, not necessarily this activity.
		RequestManager.getInstance().saveUuid(ApiConstants.loginAction);
		RequestManager.getInstance().sendRequest(getApplicationContext(), true, param, false, ApiConstants.loginAction,
				ApiConstants.mobileLoginUrl, responseCallback, false);
	}

	/**
	 * 向socket注册uid标签
	 * 
	 * @param uid
	 */
	public void registerSocketUid(String uid)
	{
		// Acts only while the "socketuid" flag is false and uid is non-empty. With a socket, it
		// emits a "tag" event carrying "uid|version". Without one, it starts PushServer, and the
		// uid is not registered until this method runs again.
		try
		{
			boolean isUserIn = NamedPrefs.getInstance("userinformation").getBoolean("socketuid", false);
			if (!isUserIn && !TextUtils.isEmpty(uid))
			{
				if (app.getSocket() != null)
				{
					String text = appContext.getText(R.string.version).toString();
					app.getSocket().emit("tag", new String(uid + "|" + text), new LoginSocketCallback(this, uid));
				}
				else
				{
					Intent i = new Intent(getApplicationContext(), PushServer.class);
					appContext.startService(i);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts FlagPriority(true, 1) on the EventBus only when the stored connectCount is 0, the user
	 * is logged in and the push socket is disconnected; a connectCount of 2, for example, returns
	 * at once.
	 */
	private void startPushIfNeeded()
	{
		try
		{
			int connectCount = ((Integer) PrefsHelper.get(app, "connectCount", Integer.class)).intValue();
			if (connectCount != 0)
			{
				return;
			}
			if ((app.isLoggedIn()) && (!PushServer.socketConnected))
			{
				EventBus.getDefault().post(new FlagPriority(true, 1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * Finds this app's process by package name; true only for IMPORTANCE_BACKGROUND, and false for
	 * any other importance or when the process is not listed.
	 */
	public boolean isAppInBackground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (RunningAppProcessInfo info : list)
		{
			if (info.processName.equals(context.getPackageName()))
			{
				if (info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Stores the value through app.setUnreadCount, and getCurrentTab reads it back;
	 * saveLoginResponse passes the login "answer" count here.
	 */
	public void setCurrentTab(int num)
	{
		app.setUnreadCount(num);
	}

	public int getCurrentTab()
	{
		return app.getUnreadCount();
	}

	/**
	 * Stores x as the app's retry count.
	 */
	public void setPosition(int x)
	{
		app.setRetryCount(x);
	}

	/**
	 * 新评论
	 * 
	 * @param flag
	 */
	public void setNewCmts(boolean flag)
	{
		app.setLocked(flag);
	}

	public void setLeftMsg(String msg)
	{
		app.setNewChatFriend(msg);
	}

	public void sendPendingMessages()
	{
		if (pendingChatQueue != null && pendingChatQueue.size() > 0)
		{
			processMessageQueue();
		}
	}

	/**
	 * Removing the pending 9807 first means that if several texts are posted before the handler
	 * runs, only the last one is delivered.
	 */
	public void postMessage(String text)
	{
		Message m = new Message();
		m.obj = text;
		m.what = 9807;
		handler.removeMessages(9807);
		handler.sendMessage(m);
	}

	/**
	 * 切换到指定的页面
	 * 
	 * @param tab
	 */
	public void switchTab(int tab)
	{
		// Tab 5 only restores the tab group, with type 0. Logged-out taps on tabs 1, 2 or 3 open
		// login with a tab-specific "type" extra. Logged-in users whose face flag is not "1" are
		// sent to RegisterThird. Otherwise the activity groups are closed, the tab index is stored
		// and the main group is restored or started. Tab 0 matches none of the earlier tests and
		// always reaches that last branch.
		try
		{
			if (app == null)
			{
				// Falls back to the application context, which is the MyApplication instance, when
				// onCreate has not set app.
				app = (MyApplication) getApplicationContext();
			}
			// The stored age value is cleared on every tab switch.
			app.setAge("");
			if (tab == 5)
			{
				app.setNetworkType(0);
				MainActivityGroup group = (MainActivityGroup) app.getMainActivity();
				if (group != null)
				{
					group.restoreSelectedTab();
				}
			}
			else
			{
				boolean loggedIn = app.isLoggedIn();
				if (!loggedIn && tab == 2)
				{
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("type", "kongjian");
					startActivity(intent);
				}
				else if (!app.getFaceFlag().equals("1") && tab == 2)
				{
					app.setNotificationShown(true);
					app.setVipFlag(true);
					startActivity(new Intent(this, RegisterThird.class));
				}
				else if (!loggedIn && 1 == tab || !loggedIn && 3 == tab)
				{
					if (!loggedIn && 1 == tab)
					{
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("type", "wodeliaoyou");
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("type", "shezhi");
						startActivity(intent);
					}
				}
				else if (1 == tab && !"1".equals(app.getFaceFlag()))
				{
					openRegisterIfNeeded(true);
				}
				else if (2 == tab && !"1".equals(app.getFaceFlag()))
				{
					openRegisterIfNeeded(true);
				}
				else if (3 == tab && !"1".equals(app.getFaceFlag()))
				{
					openRegisterIfNeeded(true);
				}
				else
				{
					if (1 == tab)
					{
						// Opening tab 1 cancels all notifications and closes the chat friend list
						// screen.
						if (app.getNotificationManager() != null)
						{
							app.getNotificationManager().cancelAll();
						}
						if (app.getChatFriendList() != null)
						{
							app.getChatFriendList().closeActivity();
						}
					}
					if (tab == 2)
					{
						app.setCurrentChatId("");
						// Tab 2 resets the stored next-person key to "0" and clears the current
						// chat id.
						SharedPreferences.Editor editor = getSharedPreferences("next_person", Context.MODE_APPEND).edit();
						editor.putString("key", "0");
						editor.commit();
					}
					// The open activity groups are finished before the tab is stored, so the
					// restored tab group ends up on top.
					finishSecondaryActivities();
					finishAllActivities();
					finishTertiaryActivities();
					app.setNetworkType(tab);
					MainActivityGroup group = (MainActivityGroup) app.getMainActivity();
					if (group != null)
					{
						group.restoreSelectedTab();
					}
					else
					{
						startActivity(new Intent(this, MainActivityGroup.class));
					}
					if (tab == 2)
					{
						// Throws ClassCastException when the current activity is some other type;
						// the outer catch ends the switch at that point.
						OtherPersonPhoto photo = (OtherPersonPhoto) app.getCurrentActivity();
						if (photo != null)
						{
							// With face flag "1" the next person is loaded; otherwise the flag is
							// reset to "0" and registration opens.
							if (!app.getFaceFlag().equals("1"))
							{
								app.setFaceFlag("0");
								app.setVipFlag(true);
								openRegisterIfNeeded(true);
							}
							else
							{
								photo.loadNextPerson(null);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 打开登录界面
	 * 
	 * @param loginFlag
	 */
	public void openLoginIfNeeded(boolean loginFlag)
	{
		if (loginFlag)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
		}
	}

	/**
	 * Same coalescing as postMessage: at most one 9078 refresh is queued at a time.
	 */
	public void scheduleRefresh()
	{
		handler.removeMessages(9078);
		handler.sendEmptyMessage(9078);
	}

	/**
	 * 服务器维护提示
	 */
	void showMaintenanceDialog()
	{
		// The dialog cannot be cancelled at either the builder or the dialog level, so its only
		// button, which goes to FinishAppClickListener, is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getText(R.string.update_title_error));
		builder.setMessage("为了更好的提供服务，我们正在对服务器进行升级维护，给您带来不便，敬请谅解！");
		builder.setCancelable(false);
		builder.setIcon(R.drawable.ic_launcher).setPositiveButton(appContext.getText(R.string.trues).toString(),
				new FinishAppClickListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * 显示网络错误对话框
	 * 
	 */
	public static void showNetworkErrorDialog(final Context context)
	{

		// Static, but an AlertDialog needs an activity context to attach its window, so callers
		// must pass an activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getText(R.string.ti_shi));
		builder.setMessage(context.getText(R.string.netstate_notavaible))
				.setPositiveButton(context.getText(R.string.setting_web), new SettingsIntentClickListener(context))
				.setNegativeButton(context.getText(R.string.falses), new EmptyClickListener());

		builder.create().show();
	}

	/**
	 * 显示设备异常提示
	 */
	private void showDeviceErrorDialog(int errorCode)
	{

		// Codes 1002, 1001 and 1000 choose title and message, and 1000 also logs a uuid_error stat
		// event. Any other code shows a non-cancelable dialog with no title or message;
		// ExitDialogClickListener receives the code.
		AlertDialog.Builder errorDialogBuild = new AlertDialog.Builder(this);
		if (1002 == errorCode)
		{
			errorDialogBuild.setTitle(getText(R.string.device_shiled_jinyong_title));
			errorDialogBuild.setMessage(getText(R.string.device_shiled_jinyong_content));
		}
		else if (1001 == errorCode)
		{
			errorDialogBuild.setTitle(getText(R.string.device_shiled_title));
			errorDialogBuild.setMessage(getText(R.string.device_shiled_content));
		}
		else if (1000 == errorCode)
		{
			errorDialogBuild.setTitle(getText(R.string.ti_shi));
			errorDialogBuild.setMessage(getText(R.string.device_uuid_error));
			StatService.onEvent(BaseActivity.this, "uuid_error", "pass", 1);
		}
		errorDialogBuild.setCancelable(false);
		errorDialogBuild.setPositiveButton(getText(R.string.trues), new ExitDialogClickListener(this, errorCode));
		AlertDialog dialog = errorDialogBuild.create();
		dialog.show();
	}

	/**
	 * 保存登录返回的数据
	 * 
	 * @param object
	 */
	public void saveLoginResponse(JSONObject object, Map<String, String> param)
	{
		// All thirteen keys are required; one missing key throws, and the catch skips every later
		// step, including setLoggedIn(true).
		try
		{
			String reportInfo = object.getString("report");
			NamedPrefs.getInstance("userinformation").putString("report", reportInfo);
			Map<String, String> saveValues = new HashMap<String, String>();
			String key[] = new String[]
			{ "uid", "sex", "beans", "points", "nickname", "face50", "face160", "age", "issincere", "isfee",
					"isrefer", "face_flag", "node_url" };

			for (int i = 0; i < key.length; i++)
			{
				saveValues.put(key[i], object.getString(key[i]));
			}

			// Login time, stored in epoch milliseconds.
			saveValues.put("login_timer", String.valueOf(System.currentTimeMillis()));
			String mobile = param.get("mobile");
			saveValues.put("username", mobile);
			String data = param.get("data");
			saveValues.put("deveces_imformation", data);
			String passwd = param.get("passwd");
			saveValues.put("password", passwd);

			Map<String, Boolean> props = new HashMap<String, Boolean>();
			props.put("exit", false);
			props.put("login", true);
			props.put("autologin", true);
			// The text values and the exit, login and autologin flags are written to
			// "userinformation" together in one call.
			UserPreferences.getInstance().saveValues(saveValues, "userinformation", getApplicationContext(), props);
			
			NamedPrefs.getInstance("userinformation").putBoolean("memory", true);
			// saveUserInfo below overwrites this with the response's face_flag.
			app.setFaceFlag("0");
			boolean newCmts = object.getBoolean("newcmts");
			String leftmsgnew = object.getString("leftmsgnew");
			int answer = object.getInt("answer");
			setLeftMsg(leftmsgnew);
			setNewCmts(newCmts);
			setCurrentTab(answer);
			saveUserInfo(object);
			app.setLoggedIn(true);
			app.setVideoOn(true);
			app.setOnline(true);
			SharedPreferences preferences = getSharedPreferences("userinformation", Context.MODE_APPEND);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("exit", false);
			editor.commit();
			app.setGuest(true);
			String nodeUrl = object.getString("node_url");
			app.setNodeUrl(nodeUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the login fields into the app in order; a failure partway leaves the fields already
	 * copied in place.
	 */
	public void saveUserInfo(JSONObject json)
	{
		try
		{
			app.setUid(json.getString("uid"));
			app.setSex(json.getString("sex"));
			app.setFaceFlag(json.getString("face_flag"));
			app.setBeansText(json.getString("beans"));
			app.setPoints(json.getString("points"));
			app.setNickname(json.getString("nickname"));
			app.setAvatarUrl(json.getString("face50"));
			app.setOccupation(json.getString("age"));
			app.setSincerity(json.getString("issincere"));
			app.setPendingCity(json.getString("isfee"));
			app.setChatEnabled(json.getBoolean("isrefer"));
			Logger.debug("applog", "login sex= " + json.getString("sex"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 设置资料并打开BlackMemberActivity
	 */
	public void openBlackMember(String name, boolean isCertified, String ageText, String locationText, String workText, String interest,
			String userId, boolean isBlackened, String facePath, boolean online, boolean chatEnabled, int pageType, String education,
			String gender)
	{
		// The profile is handed over through a static setter before the start, so
		// BlackMemberActivity can read it when it opens.
		BlackMemberActivity.setProfileData(name, isCertified, ageText, locationText, workText, interest, userId, isBlackened, facePath, online,
				chatEnabled, pageType, education, gender);

		Intent inViet = new Intent(BaseActivity.this, BlackMemberActivity.class);
		startActivity(inViet);
	}

	/**
	 * 打开注册认证
	 * 
	 * @param isNeeded
	 */
	public void openRegisterIfNeeded(boolean isNeeded)
	{
		if (isNeeded)
		{
			Intent intent = new Intent(this, RegisterThird.class);
			startActivity(intent);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}

	/**
	 * 请求用户状态
	 * 
	 * @param msg
	 */
	private void requestOnlineStatus(ChatMessage msg)
	{
		// Queue type 12 is sent as a procCert request with this activity as the callback;
		// notifySuccess and notifyError then call finishSending to continue the queue.
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("uid", msg.getChatterId());
		requestParam.put("type", "1");
		RequestManager.getInstance().sendRequest(appContext, false, requestParam, Boolean.valueOf(false),
				ApiConstants.procCertAction, ApiConstants.procCertUrl, this, false);
	}

	/**
	 * 结束发送，继续处理队列
	 */
	void finishSending(ChatMessage objectId, boolean success)
	{
		// Both arguments are ignored; the flag is cleared and the next queued message is tried.
		isSending = false;
		processMessageQueue();
	}

	private void sendChatMessage(ChatMessage msg, boolean formatText, String content)
	{
		try
		{
			if (app == null)
			{
				app = (MyApplication) getApplication();
			}
			com.github.nkzawa.socketio.client.Socket ws = app.getSocket();
			JSONObject obj = new JSONObject();
			obj.put("uid", msg.getChatterId());
			// The one-argument encode uses the platform default charset; swapping "+" for "%20"
			// turns "a b" into "a%20b".
			obj.put("nickname", URLEncoder.encode(msg.getChatter()).replace("+", "%20"));
			obj.put("chatter", URLEncoder.encode(app.getNickname()).replace("+", "%20"));
			obj.put("chatterid", app.getUid());
			obj.put("content", content);
			obj.put("channel", "16");
			obj.put("isletter", msg.getContentType());
			JSONArray ja = new JSONArray();
			ja.put(obj);
			// Emits only when the push socket is connected; otherwise the message is dropped and
			// the queue moves on through finishSending.
			if (app != null && app.getSocket() != null && PushServer.socketConnected == true)
			{
				ws.emit("message", ja, new ResultCodeListener(this, msg));
			}
			else
			{
				finishSending(msg, false);
			}
		}
		catch (Exception e)
		{
			isSending = false;
			processMessageQueue();
		}
	}

	/**
	 * 处理消息队列
	 */
	public synchronized void processMessageQueue()
	{
		// Synchronized so that two callers cannot both pass the isSending gate. Type 1 uploads
		// voice, 2 uploads a file, 3 sends encoded text, 6 sends a flower and 12 queries online
		// status.
		if (!isSending)
		{
			if (pendingChatQueue == null || pendingChatQueue.size() == 0)
				return;
			// Eleven waiting messages, for example, are all discarded and none is sent.
			if (pendingChatQueue.size() > 10)
			{
				pendingChatQueue.clear();
				return;
			}
			isSending = true;
			try
			{
				// poll removes the head, so a message that fails the checks below is gone from the
				// queue.
				ChatMessage msg = pendingChatQueue.poll();
				if ("1".equals(msg.getSendType()))
				{
					if (TextUtils.isEmpty(msg.getDuration()) || TextUtils.isEmpty(msg.getChatterId()))
						return;
					if (msg == null || TextUtils.isEmpty(msg.getFileName()))
						return;
					sendInBackground(msg.getDuration(), msg.getChatterId(), msg, msg.getFileName());
				}
				else if ("2".equals(msg.getSendType()))
				{
					if (TextUtils.isEmpty(msg.getLocalPath()) || TextUtils.isEmpty(msg.getChatterId()))
						return;
					if (msg == null || TextUtils.isEmpty(msg.getFileName()))
						return;
					sendLetterInBackground(msg.getLocalPath(), msg.getChatterId(), "", msg, msg.getFileName());
				}
				else if ("3".equals(msg.getSendType()))
				{
					sendChatMessage(msg, true, URLEncoder.encode(msg.getContent()).replace("+", "%20"));
				}
				else if ("6".equals(msg.getSendType()))
				{
					sendChatMessage(msg, false, "FLOWERS||");
				}
				else if ("12".equals(msg.getSendType()))
				{
					requestOnlineStatus(msg);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				isSending = false;
			}
		}
	}

	/**
	 * 发送信息
	 * 
	 * @param duration
	 * @param uid
	 * @param chatMessage
	 * @param filePath
	 */
	private void sendInBackground(String duration, String uid, ChatMessage chatMessage, String filePath)
	{
		// Runs on the app's executor, off the UI thread.
		app.getExecutor().execute(new VoiceUploadTask(this, filePath, duration, uid, chatMessage));
	}

	/**
	 * 发送邮件
	 * 
	 * @param localPath
	 * @param uid
	 * @param body
	 * @param chatMessage
	 * @param filePath
	 */
	private void sendLetterInBackground(String localPath, String uid, String body, ChatMessage chatMessage, String filePath)
	{
		app.getExecutor().execute(new FileUploadTask(this, uid, filePath, chatMessage));

	}

	/**
	 * 显示批评提示信息
	 * 
	 */
	public void showCommentDialog(boolean isText)
	{
		// true maps to type 1 (message), false to type 2 (author).
		showCommentDialog(isText ? 1 : 2);
	}

	/**
	 * 按类型显示提示信息：1 留言，2、3、4 认证
	 */
	public void showCommentDialog(int type)
	{
		// Types 2, 3 and 4 share one content string but use different titles; any other type shows
		// the dialog without setting a title or content.
		final InfoDialog commentDialog = new InfoDialog(BaseActivity.this, R.style.flowerdialog);
		if (type == 1)
		{
			commentDialog.setTitle(getText(R.string.comment_msg_title).toString());
			commentDialog.setContent(getText(R.string.comment_msg_content).toString());
		}
		else if (type == 2)
		{
			commentDialog.setTitle(getText(R.string.comment_author_title).toString());
			commentDialog.setContent(getText(R.string.comment_author_content).toString());
		}
		else if (type == 3)
		{
			commentDialog.setTitle(getText(R.string.comment_author_title_two).toString());
			commentDialog.setContent(getText(R.string.comment_author_content).toString());
		}
		else if (type == 4)
		{
			commentDialog.setTitle(getText(R.string.comment_author_title_three).toString());
			commentDialog.setContent(getText(R.string.comment_author_content).toString());
		}

		commentDialog.show();
		Button okButton = (Button) commentDialog.findViewById(R.id.dialog_button_ok);
		Button cancelButton = (Button) commentDialog.findViewById(R.id.dialog_button_cancel);
		cancelButton.setOnClickListener(new DismissClickListener2(this, commentDialog));
		okButton.setOnClickListener(new CommentOkListener(this, commentDialog));
	}

	/**
	 * 重置定时器并取消通知
	 */
	public void resetTimerAndNotification()
	{
		// Resets currentTimer to 0 and, only when a notification manager exists, cancels
		// notification magicSeed and sets the existnotification flag.
		NamedPrefs.getInstance("other_uid").putLong("currentTimer", 0L);
		if (app.getNotificationManager() != null)
		{
			app.getNotificationManager().cancel(ApiConstants.magicSeed);
			NamedPrefs.getInstance("other_uid").putBoolean("existnotification", true);
		}
	}

	/**
	 * 滑动关闭单个页面
	 */
	public void onScrollToClose(final View keyBordView)
	{
		// Without a swipe-back page nothing is registered. isSwiping is true while dragging and
		// false at rest (percent 0 and state 0) or after closing.
		SwipeBackPage swipeBackPage = SwipeBackHelper.getCurrentPage(this);
		if (swipeBackPage != null)
		{
			swipeBackPage.addListener(new SwipeListener()
			{
				@Override
				public void onEdgeTouch()
				{
					isSwiping = true;
				}

				@Override
				public void onScroll(float percent, int state)
				{
					if (percent == 0 && state == 0)
					{
						isSwiping = false;
					}
					else
					{
						isSwiping = true;
					}
				}

				@Override
				public void onScrollToClose()
				{
					isSwiping = false;
					// The soft keyboard is hidden before the screen-specific close action runs.
					if (keyBordView != null)
					{
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(keyBordView.getWindowToken(), 0);
					}
					if (BaseActivity.this instanceof PhotoCommentActivity)
					{
						((PhotoCommentActivity) BaseActivity.this).openAuthorPage();
					}
					else if (BaseActivity.this instanceof NoFaceActivity)
					{
						// Tab 0 always reaches switchTab's final branch, which closes the activity
						// groups and restores the tab group.
						switchTab(0);
					}
					else if (BaseActivity.this instanceof RegisteSecondActivity)
					{
						((RegisteSecondActivity) BaseActivity.this).onBackPressed();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View arg0)
	{

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the "pos" value written by onSaveInstanceState, the app's network type, which
		// switchTab uses as the tab index.
		app.setNetworkType(savedInstanceState.getInt("pos"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("pos", app.getNetworkType());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Clears the notification timer state and asks for garbage collection.
		resetTimerAndNotification();
		System.gc();
	}

	@Override
	public void notifyError(String requestName, VolleyError error, Map<String, String> requestParam, boolean useCache, Object extras)
	{
		// A failed procCert request still advances the chat queue; a placeholder message is enough
		// because finishSending ignores it.
		if (requestName.equals(ApiConstants.procCertAction)){
			finishSending(new ChatMessage(), false);
		}
		// Errors are shown only when the request used the cache flag: a timeout cause gives the
		// timeout toast, any other cause the general error toast.
		if (useCache)
		{
			if (error.getCause() instanceof TimeoutError)
			{
				Toast.makeText(this, getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void notifySuccessWithCode(String requestName, JSONObject json, String resultCode, Map<String, String> requestParam,
			boolean useCache, Object extras)
	{
		try
		{
			// Any reply carrying a result code opens the device error dialog for its "isfalse"
			// value; a missing key is caught and only printed.
			showDeviceErrorDialog(json.getInt("isfalse"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void notifySuccess(String requestName, JSONObject json, Map<String, String> requestParam, boolean useCache, Object extras)
	{
		// A successful procCert reply advances the chat queue the same way a failure does.
		if (requestName.equals(ApiConstants.procCertAction)){
			finishSending(new ChatMessage(), true);
		}
	}

}
