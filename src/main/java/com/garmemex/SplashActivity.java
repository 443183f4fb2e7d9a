/*
 * Startup screen that either logs in or registers the device, then hands off to MainActivityGroup.
 * onCreate records the screen metrics and a size class and reconciles the device uuid between
 * prefs and DeviceIdStore. It then calls sendLoginRequest or requestDeviceRegister, each of which
 * posts a 5-second message on splashHandler unless the last resultCode was 999. RequestManager
 * replies come back through notifySuccess and notifyError, which route by action to
 * handleLoginResponse or handleSessionResponse. Those handlers show a dialog, post delayed
 * messages or call scheduleOpenMainGroup. openMainGroup starts the main group at most once per
 * instance, guarded by launched.
 */
package com.garmemex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.tencent.stat.StatConfig;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myzone.ShieldActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.receiver.ActivityNavigator;
import com.dallano.garmemex.receiver.ConnectionChangeReceiver;
import com.dallano.garmemex.location.SessionManager;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements ResponseCallback {
	/**
	 * Drives the timed steps of the flow; what each message code does is left to SplashHandler,
	 * and onDestroy drops every pending one.
	 */
	private Handler splashHandler = new SplashHandler(this);
	/**
	 * Static flag that onDestroy resets to false, but only after application.setScreenOn has
	 * succeeded.
	 */
	public static boolean active = false;
	/**
	 * Read from the autologin preference in onCreate; true sends a login, while false always leads
	 * to device registration.
	 */
	private boolean autoLogin;
	String password;
	private MyApplication application;
	String username;
	private String onlineCount;
	private boolean newComments;
	private int remindType;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending callback and message keeps the 1- and 5-second messages from
		// firing after the activity is gone.
		splashHandler.removeCallbacksAndMessages(null);
		// When onCreate took the brought-to-front path, application was never assigned, so the
		// first call throws and the catch skips resetting active and the navigator context.
		try {
			application.setScreenOn(false);
			active = false;
			// Swaps the static navigator context back only if it still points at this activity, so
			// the static field does not hold a destroyed activity.
			if (ActivityNavigator.context == this) {
				ActivityNavigator.context = getApplicationContext();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Last isfalse value from a server reply, 0 until one arrives; 999 stops sendLoginRequest and
	 * requestDeviceRegister from scheduling the 5-second message.
	 */
	int resultCode;
	private String uuid;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and then ends the whole process with System.exit(0), so
			// the key never reaches the default handling.
			finish();
			System.exit(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// A relaunch that only brings an existing task to the front goes straight to
		// openMainGroup, skipping every setup step below, including the assignment of application.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			openMainGroup();
		} else {
			try {
				StatConfig.setDebugEnable(false);
				com.tencent.stat.StatService.trackCustomEvent(this, "onCreate", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resets the close flag that LogoutClickListener sets to true on exit.
			NamedPrefs.getInstance("userinformation").putBoolean("close", false);
			ImageView view = (ImageView) findViewById(R.id.splash_im);
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
			application = (MyApplication) getApplication();
			application.setScreenOn(true);
			boolean hasConnected = RegionHelper.isNetworkConnected(this);
			// The navigator's static context points at this activity while it lives; onDestroy
			// restores the application context.
			ActivityNavigator.context = this;
			// Without a network no request is made; only message 123456789 is posted after 1
			// second, the same message scheduleOpenMainGroup posts.
			if (!hasConnected) {
				application.setInitialized(false);
				Message message = new Message();
				message.what = 123456789;
				splashHandler.sendMessageDelayed(message, 1000);
			} else {
				application.setInitialized(true);
				// Sends an explicit broadcast to ConnectionChangeReceiver once a network is
				// present.
				sendBroadcast(new Intent(this, ConnectionChangeReceiver.class));
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// 保存手机的分辨率到preferences
				application.setWidthPixels(displayMetrics.widthPixels);
				application.setHeightPixels(displayMetrics.heightPixels);
				Map<String, String> map = new HashMap<String, String>();
				map.put("widthPixels", String.valueOf(displayMetrics.widthPixels));
				map.put("heightPixels", String.valueOf(displayMetrics.heightPixels));
				UserPreferences.getInstance().saveValues(map, "userinformation", getApplicationContext(), null);
				// Size class from the screen pixels, first match wins: 320x480 gives "1", 480x854
				// gives "2" because a width under 500 already matches, 540x880 gives "3", and
				// 720x1280 gives "4"; sendLoginRequest sends this value as size.
				float x = (float) displayMetrics.widthPixels;
				float y = (float) displayMetrics.heightPixels;
				if (x < 330 || y < 500) {
					application.setMobileSize("1");
				} else if (x < 500 || y < 820) {
					application.setMobileSize("2");
				} else if (x < 500 || y < 900) {
					application.setMobileSize("3");
				} else {
					application.setMobileSize("4");
				}
				// 如果系统没有sd卡，则出现提示框
				if (!FileHelper.isSdCardMounted()) {
					// Without a mounted SD card only this non-cancelable dialog is shown; login,
					// registration and SessionManager.start are all skipped.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(appContext.getText(R.string.no_card_title));
					builder.setMessage(appContext.getText(R.string.no_card_content)).setPositiveButton(getText(R.string.trues), new SplashDismissClickListener(this))
							.setNegativeButton(getText(R.string.falses), new SplashCancelClickListener(this));
					builder.setCancelable(false);
					builder.show();
				} else {
					application.setNetworkType(0);
					application.setLatitude(NamedPrefs.getInstance("myposition").getString("lat", ""));
					application.setLongitude(NamedPrefs.getInstance("myposition").getString("long", ""));
					SharedPreferences settings = getSharedPreferences("userinformation", 32768);
					username = settings.getString("username", "");
					password = settings.getString("password", "");
					autoLogin = settings.getBoolean("autologin", false);
					NamedPrefs.getInstance("userinformation").putString("channle", getText(R.string.channel).toString());
					application.setGpsEnabled(false);
					if (NamedPrefs.getInstance("userinformation").getBoolean("pull_member", false)) {
						StatService.onEvent(this, "click_member", "pass", 1);
						NamedPrefs.getInstance("userinformation").putBoolean("pull_member", false);
					}
					// The uuid lives in two places, the userinformation prefs and DeviceIdStore.
					// Case one below applies when the prefs hold a real uuid, meaning neither
					// empty nor the text "null"; both request kinds then use their first-run
					// variants.
					String safeuuid = DeviceIdStore.getInstance().readUuid();
					boolean isFirstRun = false;
					// 如果userinformation中存有uuid
					if (!"null".equals(NamedPrefs.getInstance("userinformation").getString("uuid", "null"))
							&& !TextUtils.isEmpty(NamedPrefs.getInstance("userinformation").getString("uuid", ""))) {
						// Copies the prefs uuid into DeviceIdStore only when that copy is empty or
						// the text "null".
						if (TextUtils.isEmpty(safeuuid) || "null".equals(safeuuid)) {
							// 把userinformation中的uuid写回本地存储
							DeviceIdStore.getInstance().writeUuid(NamedPrefs.getInstance("userinformation").getString("uuid", "null"));
						}
						isFirstRun = true;
						if (autoLogin) {
							sendLoginRequest(username, password, isFirstRun);
						} else {
							// With autologin off, both inner branches call requestDeviceRegister,
							// so registration happens whatever the stored username and password
							// hold.
							if (("".equals(username)) && ("".equals(password))) {
								requestDeviceRegister(isFirstRun);
							} else if (!autoLogin) {
								requestDeviceRegister(isFirstRun);
							}
						}
					} else {
						// Case two: only DeviceIdStore has the uuid, so it is copied into prefs; a
						// login uses the new-login variant, while registration still passes true
						// and so uses sessionIdAction.
						if (!TextUtils.isEmpty(safeuuid) && !"null".equals(safeuuid)) {
							NamedPrefs.getInstance("userinformation").putString("uuid", safeuuid);
							isFirstRun = false;
							if (autoLogin) {
								sendLoginRequest(username, password, isFirstRun);
							} else {
								// 自动登录没有选中
								if (("".equals(username)) && ("".equals(password))) {
									requestDeviceRegister(true);
								} else if (!autoLogin) {
									requestDeviceRegister(true);
								}
							}
						} else {

							// Case three: neither store has a uuid, so a new one is generated and
							// written to both, and both request kinds use their non-first-run
							// variants.
							uuid = DeviceIdStore.getInstance().generateUuid();
							DeviceIdStore.getInstance().writeUuid(uuid);
							NamedPrefs.getInstance("userinformation").putString("uuid", uuid);
							isFirstRun = false;
							if (autoLogin) {
								sendLoginRequest(username, password, isFirstRun);
							} else {
								// 自动登录没有选中
								if (("".equals(username)) && ("".equals(password))) {
									requestDeviceRegister(isFirstRun);
								} else if (!autoLogin) {
									requestDeviceRegister(isFirstRun);
								}
							}
						}
					}
					// SessionManager starts in all three uuid cases, right after the request is
					// queued and before any reply arrives.
					SessionManager.getInstance().start(getApplicationContext());
				}
			}
		}
	}

	/**
	 * Posts the 5-second message unless resultCode is 999, then sends the device string and
	 * credentials. isFirstRun true uses loginAction at mobileLoginUrl, false uses loginNewAction
	 * at updateLoginUrl, and notifySuccess matches the reply by that action.
	 */
	private void sendLoginRequest(String username, String password, boolean isFirstRun) {
		if (resultCode != 999) {
			scheduleSplash(isFirstRun, ApiConstants.loginNewAction);
		}
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Relies on the connectivity checked in onCreate; a null active network info would throw
		// when its type name is appended below.
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		Map<String, String> params = new HashMap<String, String>();
		TelephonyManager phoneMgr = (TelephonyManager) getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
		String IMEI = phoneMgr.getDeviceId();
		String phoneNumber = phoneMgr.getLine1Number();
		String model = Build.MODEL;
		String deviceVer = Build.VERSION.RELEASE;
		String version = this.getString(R.string.version);
		StringBuilder deviceinfo = new StringBuilder();
		// Pipe-joined device string of IMEI, line number, model, release, version string, channel
		// and network type name, in that order; a null IMEI or number is appended as the text
		// null.
		deviceinfo.append(IMEI).append("|").append(phoneNumber).append("|").append(model).append("|").append(deviceVer).append("|").append(version)
				.append("|").append(this.getText(R.string.channel)).append("|").append(activeNetworkInfo.getTypeName());
		params.put("data", deviceinfo.toString());
		params.put("mobile", username);
		params.put("size", application.getMobileSize());
		params.put("passwd", password);
		// saveUuid is always called with loginAction here, even when the request goes out as
		// loginNewAction.
		RequestManager.getInstance().saveUuid(ApiConstants.loginAction);
		if (isFirstRun) {
			RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false, ApiConstants.loginAction, ApiConstants.mobileLoginUrl, this, true);
		} else {
			RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false, ApiConstants.loginNewAction, ApiConstants.updateLoginUrl, this, true);
		}
	}

	/**
	 * Stores the session id as a "PHPSESSID=" cookie string. It then either posts the 999 content
	 * through message 1234567, or saves adverts and schedules the main group. A missing key or
	 * non-integer isfalse toasts the error string and schedules nothing.
	 */
	private void handleSessionResponse(JSONObject handlerDatas, Map<String, String> params, boolean isFristRun) {
		try {
			resultCode = Integer.valueOf(handlerDatas.getInt("isfalse"));
			String sid = handlerDatas.getString("sid");
			NamedPrefs.getInstance("userinformation").putString("sessionid", "PHPSESSID=" + sid);
			if (resultCode == 999) {
				// Both pending messages are removed first so the timed message cannot run after
				// the 999 content; message 1234567 is then sent with no delay.
				splashHandler.removeMessages(1234567);
				splashHandler.removeMessages(123456789);
				Message msg = new Message();
				msg.what = 1234567;
				msg.obj = handlerDatas.getString("content");
				splashHandler.sendMessage(msg);
			} else {
				onlineCount = handlerDatas.getString("onlinecnt");
				String adverts = handlerDatas.getString("adverts");
				NamedPrefs.getInstance("userinformation").putString("adverts", adverts);
				scheduleOpenMainGroup();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Posts message 123456789 after 5 seconds whatever the arguments, the same message that
	 * scheduleOpenMainGroup posts after 1 second.
	 */
	private void scheduleSplash(boolean isFirstRun, String url) {
		splashHandler.sendEmptyMessageDelayed(123456789, 5 * 1000);
	}

	/**
	 * Branches on isfalse: 999 posts the content, and 0, -7 and -8 count as logged in. -1 to -3
	 * toast and continue, -4 only toasts, and -5 leads to device blocking. -6 posts 555555 and any
	 * other code posts 333333, each after 3 seconds.
	 */
	private void handleLoginResponse(JSONObject handlerDatas, Map<String, String> params, boolean isFristRun) {
		try {
			resultCode = Integer.valueOf(handlerDatas.getInt("isfalse"));
			if (resultCode == 999) {
				splashHandler.removeMessages(1234567);
				splashHandler.removeMessages(123456789);
				Message msg = new Message();
				msg.what = 1234567;
				msg.obj = handlerDatas.getString("content");
				splashHandler.sendMessage(msg);
			} else {
				if (resultCode == 0 || -7 == resultCode || -8 == resultCode) {
					String sid;
					String uid;
					// -8 skips reading the reply and reuses the stored uid; 0 and -7 save the full
					// profile first.
					if (-8 != resultCode) {
						sid = handlerDatas.getString("report");
						NamedPrefs.getInstance("userinformation").putString("report", sid);
						SharedPreferences.Editor editors = this.getSharedPreferences("userinformation", 32768).edit();
						uid = handlerDatas.getString("uid");
						editors.putString("uid", uid);
						editors.putBoolean("autologin", true);
						editors.putBoolean("exit", false);
						editors.commit();
						onlineCount = handlerDatas.getString("onlinecnt");
						Map<String, String> ha = new HashMap<String, String>();
						// Each listed key must be present; a missing one throws JSONException,
						// which the outer catch only prints, so nothing after it runs.
						String[] data = { "uid", "sex", "beans", "points", "nickname", "face50", "face160", "age", "issincere", "isfee", "isrefer",
								"face_flag", "node_url" };
						for (String i : data) {
							ha.put(i, handlerDatas.getString(i));
						}
						ha.put("login_timer", String.valueOf(System.currentTimeMillis()));
						ha.put("username", username);
						ha.put("deveces_imformation", params.get("data"));
						ha.put("password", password);
						Map<String, Boolean> tempFlag = new HashMap<String, Boolean>();
						tempFlag.put("exit", false);
						tempFlag.put("login", true);
						// tempFlag passes exit false and login true alongside the string values.
						UserPreferences.getInstance().saveValues(ha, "userinformation", getApplicationContext(), tempFlag);
						NamedPrefs.getInstance("userinformation").putBoolean("login", true);
						application.setPendingCity(handlerDatas.getString("isfee"));
						application.setSex(handlerDatas.getString("sex"));
						Logger.debug("applog", "splash sex= " + handlerDatas.getString("sex"));
						application.setFaceFlag(handlerDatas.getString("face_flag"));
						application.setBeansText(handlerDatas.getString("beans"));
						application.setPoints(handlerDatas.getString("points"));
						application.setNickname(handlerDatas.getString("nickname"));
						application.setAvatarUrl(handlerDatas.getString("face50"));
						application.setOccupation(handlerDatas.getString("age"));
						application.setSincerity(handlerDatas.getString("issincere"));
						application.setUid(handlerDatas.getString("uid"));
						application.setLoggedIn(true);
						setCurrentTab(handlerDatas.getInt("answer"));
						setPosition(handlerDatas.getInt("extension"));
						application.setChatEnabled(handlerDatas.getBoolean("isrefer"));
						application.setGuest(true);
						application.setVideoOn(true);
						application.setOnline(true);
						newComments = handlerDatas.getBoolean("newcmts");
						remindType = handlerDatas.getInt("remind");
						setLeftMsg(handlerDatas.getString("leftmsgnew"));
						setNewCmts(newComments);
						uid = handlerDatas.getString("uid");
						// A uid that is not a decimal integer throws NumberFormatException here,
						// so the socket registration and navigation below are skipped.
						Integer i = Integer.valueOf(uid);
						String node_url = handlerDatas.getString("node_url");
						application.setNodeUrl(node_url);
						registerSocketUid(uid);
						// Result 0 with remind 1 shows dialog type 2 instead of opening the main
						// group; -7 shows type 1.
						if (resultCode == 0 && remindType == 1) {
							showDeviceShieldDialog("2");
						} else if (resultCode == 0) {
							scheduleOpenMainGroup();
						} else if (-7 == resultCode) {
							showDeviceShieldDialog("1");
						}
					} else {
						application.setLoggedIn(true);
						registerSocketUid(UserPreferences.getInstance().getString("uid", getApplicationContext()));
						scheduleOpenMainGroup();
					}
				} else if (-3 == resultCode || -1 == resultCode || -2 == resultCode) {
					// showLoginError toasts and still schedules the main group, so a rejected
					// login continues into the app.
					showLoginError();
				} else if (-4 == resultCode) {
					// -4 schedules nothing here, leaving only the 5-second message, if one was
					// posted.
					Toast.makeText(getApplicationContext(), appContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				} else if (-5 == resultCode) {
					remindType = handlerDatas.getInt("remind");
					if (1 == remindType) {
						showDeviceShieldDialog("3");
					} else {
						// -5 with any remind other than 1 leaves splash for ShieldActivity at
						// once.
						startActivity(new Intent(getApplicationContext(), ShieldActivity.class));
						finish();
					}
				} else if (-6 == resultCode || -8 == resultCode) {
					postDelayedMessage(555555, 3000);
				} else {
					postDelayedMessage(333333, 3000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels message 123456789 so it cannot fire behind the non-cancelable dialog, and hands the
	 * type to SplashDialogClickListener. Type 1 gets one title and message pair, 2 and 3 share
	 * another, and any other type shows only the button.
	 */
	private void showDeviceShieldDialog(String type) {
		splashHandler.removeMessages(123456789);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("1".equals(type)) {
			builder.setTitle(getText(R.string.device_shiled_jinyong_title));
			builder.setMessage(getText(R.string.device_shiled_jinyong_content));
		} else if ("2".equals(type) || "3".equals(type)) {
			builder.setTitle(getText(R.string.device_shiled_title));
			builder.setMessage(getText(R.string.device_shiled_content));
		}
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.trues), new SplashDialogClickListener(this, type));
		builder.create();
		builder.show();
	}

	/**
	 * Non-cancelable dialog showing the given content, whose only button uses
	 * SplashExitClickListener; both the builder and the created dialog are marked non-cancelable.
	 */
	void showUpdateError(String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getText(R.string.update_title_error));
		dialog.setMessage(content);
		dialog.setCancelable(false);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setPositiveButton(appContext.getText(R.string.trues).toString(), new SplashExitClickListener(this));
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Schedules the same 5-second message as sendLoginRequest, but its device string omits the
	 * network type. isFristRun picks sessionIdAction at sessionIdUrl or sessionIdNewAction at
	 * registerDeviceUrl, and each reply then goes to handleSessionResponse.
	 */
	private void requestDeviceRegister(boolean isFristRun) {
		if (resultCode != 999) {
			scheduleSplash(isFristRun, ApiConstants.sessionIdNewAction);
		}
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datetime = date.format(new java.util.Date());
		Context c = this.getWindow().getContext();
		TelephonyManager phoneMgr = (TelephonyManager) c.getSystemService(TELEPHONY_SERVICE);
		String IMEI = phoneMgr.getDeviceId();
		String phoneNumber = phoneMgr.getLine1Number();
		String model = Build.MODEL;
		String deviceVer = Build.VERSION.RELEASE;
		String version = c.getString(R.string.version);
		StringBuilder deviceinfo = new StringBuilder();
		deviceinfo.append(IMEI).append("|").append(phoneNumber).append("|").append(model).append("|").append(deviceVer).append("|").append(version)
				.append("|").append(getText(R.string.channel));
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", deviceinfo.toString());
		params.put("version", version);
		params.put("type", "1");
		if (isFristRun == true) {
			RequestManager.getInstance().saveUuid(ApiConstants.sessionIdAction);
			RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false, ApiConstants.sessionIdAction, ApiConstants.sessionIdUrl, this,
					false);
		} else {
			RequestManager.getInstance().saveUuid(ApiConstants.sessionIdNewAction);
			RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false, ApiConstants.sessionIdNewAction, ApiConstants.registerDeviceUrl,
					this, false);
		}
	}

	/**
	 * Calls saveUuid for the three actions, then starts MainActivityGroup only on the first call;
	 * the launched flag makes later calls repeat only the saveUuid calls.
	 */
	final void openMainGroup() {
		RequestManager.getInstance().saveUuid(ApiConstants.loginAction);
		RequestManager.getInstance().saveUuid(ApiConstants.loginNewAction);
		RequestManager.getInstance().saveUuid(ApiConstants.sessionIdNewAction);
		if (!launched) {
			// Clears the exit flag that LogoutClickListener sets.
			NamedPrefs.getInstance("userinformation").putBoolean("exit", false);
			launched = true;
			startActivity(new Intent(this, MainActivityGroup.class));
			finish();
			// Placed right after startActivity and finish, as the framework requires for the slide
			// animation to apply to this switch.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private boolean launched;

	/**
	 * Posts message 123456789 after 1 second, the shorter twin of the 5-second message from
	 * scheduleSplash.
	 */
	final void scheduleOpenMainGroup() {
		splashHandler.sendEmptyMessageDelayed(123456789, 1000);
	}

	/**
	 * Maps -1, -2 and -3 to their own toasts and any other code to a generic one, then schedules
	 * the main group whatever the code.
	 */
	private void showLoginError() {
		if (resultCode == -1) {
			Toast.makeText(getApplicationContext(), R.string.login_mobile_null, Toast.LENGTH_SHORT).show();
		} else if (resultCode == -2) {
			Toast.makeText(getApplicationContext(), R.string.login_password_error, Toast.LENGTH_SHORT).show();
		} else if (resultCode == -3) {
			Toast.makeText(getApplicationContext(), R.string.login_mobile_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.login_data_error, Toast.LENGTH_SHORT).show();
		}
		scheduleOpenMainGroup();
	}

	/**
	 * Removes any pending message with the same what first, so repeated calls restart the delay
	 * instead of queuing duplicates; two calls with 555555 one second apart fire once, three
	 * seconds after the second.
	 */
	public void postDelayedMessage(int what, long delay) {
		splashHandler.removeMessages(what);
		Message msg = new Message();
		msg.what = what;
		splashHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Only a failed loginAction goes to the base handler and is followed by scheduleOpenMainGroup;
	 * failures of the other actions stop here, leaving only the 5-second message, if one was
	 * posted.
	 */
	@Override
	public void notifyError(String url, VolleyError e, Map<String, String> data, boolean refreshTime, Object adpater) {
		if (ApiConstants.loginAction.equals(url)) {
			super.notifyError(url, e, data, refreshTime, adpater);
			scheduleOpenMainGroup();
		} else if (ApiConstants.sessionIdNewAction.equals(url)) {
			// 注册设备失败
		} else if (ApiConstants.loginNewAction.equals(url)) {
		}
	}

	@Override
	public void notifySuccessWithCode(String url, JSONObject o, String code, Map<String, String> param, boolean refreshTime, Object adpater) {
		super.notifySuccessWithCode(url, o, code, param, refreshTime, adpater);
	}

	/**
	 * Base handling runs first, then the reply is routed by action: both login actions go to
	 * handleLoginResponse and both session actions to handleSessionResponse, with the boolean
	 * marking the first-run variant.
	 */
	@Override
	public void notifySuccess(String url, JSONObject o, Map<String, String> params, boolean refreshTime, Object adpater) {
		super.notifySuccess(url, o, params, refreshTime, adpater);
		if (ApiConstants.loginAction.equals(url)) {
			handleLoginResponse(o, params, true);
		} else if (ApiConstants.sessionIdAction.equals(url)) {
			handleSessionResponse(o, params, true);
		} else if (ApiConstants.sessionIdNewAction.equals(url)) {
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date.format(new java.util.Date());
			handleSessionResponse(o, params, false);
		} else if (ApiConstants.loginNewAction.equals(url)) {
			try {
				handleLoginResponse(o, params, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
