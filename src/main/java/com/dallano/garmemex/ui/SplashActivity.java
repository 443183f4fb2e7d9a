/*
 * Runs the launch screen: it checks connectivity and storage, records screen size, channel and
 * location, then sends either an auto-login request or a device/session registration request
 * through RequestManager. Replies arrive through the ResponseCallback methods, which route them by
 * action to handleLoginResponse or handleSessionResponse. Those store the returned profile and
 * session data in the "userinformation" preferences and in MyApplication, then choose a dialog or
 * a delayed navigation. Every navigation passes through the handler, so several timers can race.
 * The navigated flag, pendingResponseCode and the removal of pending messages decide which of them
 * takes effect.
 */
package com.dallano.garmemex.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MainActivityGroup;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.location.LocationManager;
import com.dallano.garmemex.log.CacheFiles;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.receiver.ActivityLauncher;
import com.dallano.garmemex.receiver.ConnectionChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * RequestManager reports back to this activity through the ResponseCallback methods onResult,
 * onResultWithCode and onError2.
 */
public class SplashActivity extends BaseActivity implements ResponseCallback {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so every case below may touch views and start activities. Each what
     * value is a message id used only inside this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 1 s after closeActivity, 5 s after scheduleNextCheck and 1 s after an
                // offline launch. Several of these can be pending at once, and openAuthorPage's
                // navigated flag lets only the first one navigate.
                case 123456789:
                    openAuthorPage();
                    break;
                // Reached through sendDelayedMessage after 3 s for a login code not handled
                // elsewhere. It adds a further 1 s, so navigation comes about 4 s after the reply.
                case 333333:
                    closeActivity();
                    break;
                // responseCode is checked when the message is delivered, not when it was posted,
                // so a later reply that changes responseCode cancels this branch.
                case 555555:
                    if (-6 == responseCode) {
                        // Saves the credentials loaded in onCreate with autologin set to true, so
                        // the next launch goes straight to requestLogin. commit writes
                        // synchronously, so the values are stored before finish runs.
                        SharedPreferences mySharedPreferences = getSharedPreferences("userinformation",
                                MODE_APPEND);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putBoolean("autologin", true);
                        editor.commit();
                        Intent change;
                        change = new Intent(getApplicationContext(),
                                RestrickActivity.class);
                        startActivity(change);
                        finish();
                    }
                    break;
                // obj carries the server's "content" string from a 999 reply. The cast sits inside
                // the try, so a non-string obj only prints a stack trace.
                case 1234567:
                    try {
                        String content = (String) msg.obj;
                        showUpdateErrorDialog(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };


    /**
     * Set only when no uuid exists in preferences or in the cache file and a new one is generated.
     */
    private String uuid;
    /**
     * Static, so it is shared by every instance. The shown code only clears it, in onDestroy.
     */
    public static boolean sRunning;
    /**
     * Makes openAuthorPage start MainActivityGroup at most once, even though several pending
     * 123456789 messages may each call it.
     */
    private boolean navigated;
    /**
     * username and password are read from preferences in onCreate. They are sent in requestLogin
     * and written back by handleLoginResponse and the 555555 case.
     */
    private String username;
    private String password;
    private MyApplication app4;
    private boolean autoLogin;
    /**
     * Holds the "isfalse" value of the last session or login reply. It starts at 0, so the 999
     * checks in the request methods pass during onCreate.
     */
    private int responseCode;
    private int remindFlag;
    private String onlineCount;
    private boolean hasNewComments = false;
    /**
     * Set by onResultWithCode from the raw reply. A value of 1000 or 1002 stops openAuthorPage
     * from navigating.
     */
    int pendingResponseCode;

    /**
     * <p>Sends the login request; {@code cache} selects the cached login action.</p>
     *
     * @param username
     * @param ps
     * @param cache
     */
    private void requestLogin(String username, String ps, boolean cache) {
        // Posts the 5 s fallback navigation before the request goes out, so the splash still
        // leaves if no reply or error ever arrives.
        if(responseCode!=999){
            scheduleNextCheck(cache, ServerConfig.loginNewAction);
        }
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        Map<String, String> map = new HashMap<String, String>();
        TelephonyManager phoneMgr = (TelephonyManager) getWindow()
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deveceId = phoneMgr.getDeviceId();
        String phone = phoneMgr.getLine1Number();
        String model = Build.MODEL;
        String deviceversion = Build.VERSION.RELEASE;
        String version = getString(R.string.version);
        // Builds the pipe-separated device string in the order device id | line number | model |
        // OS release | app version | channel.
        StringBuilder sb = new StringBuilder();
        sb.append(deveceId).append("|").append(phone).append("|")
                .append(model).append("|").append(deviceversion).append("|")
                .append(version).append("|").append(getText(R.string.channel));
        // Only login adds this seventh field, the active network's type name. The registration
        // string stops after the channel.
        sb.append("|").append(networkInfo.getTypeName());

        map.put("data", sb.toString());
        map.put("mobile", username);
        // size is the "1" to "4" bucket that onCreate worked out from the screen dimensions.
        map.put("size", app4.getMobileSize());
        map.put("passwd", ps);
        map.put("type", ServerConfig.clientType);
        RequestManager.getInstance()
                .saveUuid(ServerConfig.loginAction);
        // cache chooses both the action and the URL. true uses loginAction with mobileLoginUrl,
        // false uses loginNewAction with updateLoginUrl. onResult sends both to
        // handleLoginResponse and passes the matching flag.
        if (cache) {
            RequestManager.getInstance().sendRequest(
                    this.getApplicationContext(), false, map, false,
                    ServerConfig.loginAction, ServerConfig.mobileLoginUrl, this, false);


        } else {
            RequestManager.getInstance().sendRequest(
                    this.getApplicationContext(), false, map, false,
                    ServerConfig.loginNewAction, ServerConfig.updateLoginUrl, this, false);
        }
    }

    /**
     * <p>json做网络请求，成功后调用响应方法</p>
     *
     * @param cache
     */
    private void requestDeviceRegistration(boolean cache) {
        if(responseCode!=999){
            scheduleNextCheck(cache, ServerConfig.sessionIdNewAction);
        }


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        Context context = getWindow().getContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 获取设备的唯一标识，如果是手机的话，需要READ_PHONE_STATE权限
        String deviceId = telephonyManager.getDeviceId();
        //获取手机号码，如果是手机的话,不一定能获取, 需要READ_PHONE_STATE权限
        String phone = telephonyManager.getLine1Number();

        String model = Build.MODEL;
        String deviceversion = Build.VERSION.RELEASE;
        String version = context.getString(R.string.version);

        StringBuilder sb = new StringBuilder();
        sb.append(deviceId)//设备ID
                .append("|").append(phone)//手机号码
                .append("|").append(model)//型号
                .append("|").append(deviceversion)//系统版本
                .append("|").append(version)//软件版本号
                .append("|").append(getText(R.string.channel));//渠道来源

        // Registration sends only the device string, the app version and the client type, with no
        // credentials.
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", sb.toString());
        map.put("version", version);
        map.put("type", ServerConfig.clientType);

        // true uses sessionIdAction with sessionIdUrl, false uses sessionIdNewAction with
        // registerDeviceUrl. Replies to both actions go to handleSessionResponse.
        if (cache) {
            RequestManager.getInstance()
                    .saveUuid(ServerConfig.sessionIdAction);

            RequestManager.getInstance().sendRequest(
                    getApplicationContext(), false, map, false,
                    ServerConfig.sessionIdAction, ServerConfig.sessionIdUrl, this, false
            );


        } else {
            RequestManager.getInstance()
                    .saveUuid(ServerConfig.sessionIdNewAction);
            RequestManager.getInstance().sendRequest(
                    getApplicationContext(), false, map, false,
                    ServerConfig.sessionIdNewAction, ServerConfig.registerDeviceUrl, this, false
            );
        }


    }

    private void openAuthorPage() {
        // Calls saveUuid for all three request actions before any navigation decision, whether or
        // not navigation then happens.
        RequestManager.getInstance()
                .saveUuid(ServerConfig.loginAction);
        RequestManager.getInstance().saveUuid(ServerConfig.loginNewAction);
        RequestManager.getInstance().saveUuid(ServerConfig.sessionIdNewAction);
        Intent intent;
        if (!navigated) {
            // These two preference writes run on every call that gets past the navigated check,
            // including calls that then return without navigating.
            PrefsManager.open("userinformation").putBoolean("exit",
                    false);
            PrefsManager.open("userinformation").putBoolean("pushTemp",
                    true);

            // Returns before navigated is set. A later 123456789 message therefore calls this
            // again, but it keeps returning while pendingResponseCode stays 1000 or 1002.
            if (pendingResponseCode == 1002 || pendingResponseCode == 1000) {
                return;
            }
            navigated = true;
            intent = new Intent(SplashActivity.this, MainActivityGroup.class);
            startActivity(intent);
            finish();
            // Must follow startActivity and finish so that the slide-left animations replace the
            // default transition.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    private void closeActivity() {
        // Does not remove 123456789 messages that are already pending, such as the 5 s fallback.
        // Duplicate deliveries are absorbed by the navigated flag.
        handler.sendEmptyMessageDelayed(123456789, 1000);
    }

    /**
     * Reads "isfalse" and "sid" and stores the session cookie as "PHPSESSID=" plus sid, so sid
     * "abc" is stored as "PHPSESSID=abc". If either key is missing, the exception skips everything
     * after it and only the error toast shows; the 5 s fallback message posted before the request
     * still remains.
     */
    private void handleSessionResponse(JSONObject jsonObject, Map<String, String> map, boolean cache) {
        try {
            responseCode = jsonObject.getInt("isfalse");
            String sessionId = jsonObject.getString("sid");
            PrefsManager.open("userinformation").putString("sessionid", "PHPSESSID=" + sessionId);
            // 999 replaces any queued 1234567 message with a new one carrying "content", so at
            // most one update dialog is pending. showUpdateErrorDialog then cancels the pending
            // navigation.
            if (responseCode == 999) {
                handler.removeMessages(1234567);
                Message msg = new Message();
                msg.what = 1234567;
                msg.obj = jsonObject.getString("content");
                handler.sendMessage(msg);
            } else {
                // Every other code reads "onlinecnt", which must be present or the catch runs, and
                // then navigates after 1 s.
                onlineCount = jsonObject.getString("onlinecnt");
                closeActivity();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    appContext.getResources().getString(R.string.error), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    private void scheduleNextCheck(boolean cache, String action) {
        // Always posts the same 5 s 123456789 message. The cache and action arguments do not
        // change the delay.
        handler.sendEmptyMessageDelayed(123456789, 5000);

    }

    /**
     * Branches on "isfalse". 999 shows the update dialog. 0, -7 and -8 are treated as logged in.
     * -1, -2 and -3 show a login toast, -4 shows a generic toast and -5 leads to ShieldActivity.
     * -6 goes through 555555 after 3 s, and any other value goes through 333333 after 3 s.
     */
    private void handleLoginResponse(JSONObject jsonObject, Map<String, String> map, boolean cache) {
        try {
            responseCode = jsonObject.getInt("isfalse");
            if (responseCode == 999) {
                handler.removeMessages(1234567);
                Message msg = new Message();
                msg.what = 1234567;
                msg.obj = jsonObject.getString("content");
                handler.sendMessage(msg);
            } else {
                if (responseCode == 0 || -7 == responseCode || -8 == responseCode ) {
                    // -8 marks the app as logged in and registers the uid already saved in
                    // PreferenceStore, then navigates after 1 s. No profile fields from this reply
                    // are read.
                    if (-8 == responseCode){
                        app4.setLoggedIn(true);
                        registerSocketUid(PreferenceStore.getInstance().getString("uid", getApplicationContext()));
                        closeActivity();
                    }else{
                        // "report", "uid", autologin and exit are committed before the profile
                        // loop runs. A later missing key therefore leaves these saved while the
                        // rest is skipped.
                        String report = jsonObject.getString("report");
                        PrefsManager.open("userinformation").putString("report", report);
                        SharedPreferences mySharedPreferences = getSharedPreferences(
                                "userinformation", MODE_APPEND);
                        SharedPreferences.Editor editor = mySharedPreferences
                                .edit();
                        editor.putString("uid", jsonObject.getString("uid"));
                        editor.putBoolean("autologin", true);
                        editor.putBoolean("exit", false);
                        editor.commit();
                        onlineCount = jsonObject.getString("onlinecnt");
                        Map<String, String> infos = new HashMap<String, String>();
                        // Each key is fetched with getString, so a single missing key throws
                        // JSONException. That jumps to the final catch before putAll, leaving no
                        // profile map stored and no navigation scheduled here.
                        String[] forms = new String[]{"uid", "sex", "beans", "points", "nickname", "face50", "face160", "age", "issincere", "isfee", "isrefer", "face_flag", "node_url"};
                        for (String temp : forms) {
                            String form = jsonObject.getString(temp);
                            infos.put(temp, form);
                        }
                        // Records the login time in epoch milliseconds next to the credentials and
                        // the device string that was sent, taken from the request map's "data".
                        infos.put("login_timer", String.valueOf(System.currentTimeMillis()));
                        infos.put("username", username);
                        infos.put("deveces_imformation", map.get("data"));
                        infos.put("password", password);
                        Map<String, Boolean> infos2 = new HashMap<String, Boolean>();
                        infos2.put("exit", false);
                        infos2.put("login", true);
                        infos2.put("pushTemp", true);

                        // Writes the string map and the boolean map (exit false, login true,
                        // pushTemp true) into "userinformation" in one call.
                        PreferenceStore.getInstance().putAll(infos, "userinformation", getApplicationContext(), infos2);
                        PrefsManager.open("userinformation").putBoolean("login", true);


                        app4.setLastInfo(jsonObject
                                .getString("isfee"));
                        app4.setSex(jsonObject
                                .getString("sex"));
                        Logger.log("wzzn", "splash sex= " + jsonObject
                                .getString("sex"));
                        app4.setFaceFlag(jsonObject
                                .getString("face_flag"));
                        app4.setSessionId(jsonObject
                                .getString("beans"));
                        app4.setPhone(jsonObject
                                .getString("points"));
                        app4.setNickname(jsonObject
                                .getString("nickname"));
                        app4.setFace50(jsonObject
                                .getString("face50"));
                        app4.setHeight(jsonObject
                                .getString("age"));
                        app4.setSincere(jsonObject
                                .getString("issincere"));
                        app4.setUid(jsonObject.getString("uid"));
                        app4.setLoggedIn(true);
                        // getInt throws if "answer" or "extension" is absent or not numeric, and
                        // that stops the rest of this branch.
                        setAppPosition(jsonObject.getInt("answer"));
                        setAnswerCount(jsonObject.getInt("extension"));

                        app4.setVipFlag(jsonObject.getBoolean("isrefer"));
                        app4.setSoundEnabled(true);
                        app4.setShowTab(true);
                        app4.setTempLogin(true);
                        // The same "newcmts" value is kept in the field and passed to
                        // setNewComments.
                        hasNewComments = jsonObject.getBoolean("newcmts");
                        remindFlag = jsonObject.getInt("remind");
                        setLeftMsg(jsonObject
                                .getString("leftmsgnew"));
                        setNewComments(hasNewComments);
                        String uid = jsonObject.getString("uid");
                        // throws for a non-numeric uid
                        Integer.valueOf(uid);
                        // Runs only when the uid parsed as an integer on the previous line.
                        // Otherwise the node URL, socket registration and the final dialog or
                        // navigation below are all skipped.
                        String node = jsonObject.getString("node_url");
                        app4.setNodeUrl(node);
                        registerSocketUid(uid);


                        // Code 0 with remind 1 shows dialog "2", whose OK button then navigates.
                        // Code 0 with any other remind value navigates after 1 s. -7 shows dialog
                        // "1", whose OK button finishes the activity.
                        if (responseCode == 0 && remindFlag == 1) {
                            showShieldDialog("2");
                        } else if (responseCode == 0) {
                            if (onlineCount != null) {
                            }
                            closeActivity();
                        } else if (-7 == responseCode) {
                            showShieldDialog("1");
                        }
                    }
                } else if (-3 == responseCode || -1 == responseCode
                        || -2 == responseCode) {
                    // showLoginError maps each of these three codes to its own toast and then
                    // navigates after 1 s.
                    showLoginError();
                } else if (-4 == responseCode) {
                    // Only a toast is shown, so leaving the splash is left to the 5 s message
                    // posted before the request.
                    Toast.makeText(getApplicationContext(),
                            appContext.getResources().getString(R.string.error),
                            Toast.LENGTH_SHORT).show();
                } else if (-5 == responseCode) {
                    // remind 1 shows dialog "3", whose OK button opens ShieldActivity. Any other
                    // value opens ShieldActivity at once and closes this screen.
                    remindFlag = jsonObject.getInt("remind");
                    if (remindFlag == 1) {
                        showShieldDialog("3");

                    } else {
                        Intent intenti = new Intent(getApplicationContext(),
                                ShieldActivity.class);
                        startActivity(intenti);
                        finish();
                    }

                } else if (-6 == responseCode) {
                    // The 555555 handler re-checks for -6 when the message arrives, after 3 s.
                    sendDelayedMessage(555555, 3000);
                } else if (-8 == responseCode) {
                    sendDelayedMessage(555555, 3000);
                } else {
                    // 333333 arrives after 3 s and posts 123456789 a further 1 s later.
                    sendDelayedMessage(333333, 3000);
                }
            }
        } catch (Exception e) {
            // Every parsing failure in this method ends here with only a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Removes pending navigation so that the fallback cannot move to the main screen behind the
     * dialog. setCancelable(false) leaves the positive button as the only way to close it. Types
     * "2" and "3" show the same title and message and differ only in what the button does.
     */
    private void showShieldDialog(final String type) {
        handler.removeMessages(123456789);
        AlertDialog.Builder mDilaog = new AlertDialog.Builder(this);
        if ("1".equals(type)) {
            mDilaog.setTitle(getText(R.string.device_shiled_jinyong_title));
            mDilaog.setMessage(getText(R.string
                    .device_shiled_jinyong_content));
        } else if ("2".equals(type)) {
            mDilaog.setTitle(getText(R.string
                    .device_shiled_title));
            mDilaog.setMessage(getText(R.string
                    .device_shiled_content));
        } else if ("3".equals(type)) {
            mDilaog.setTitle(getText(R.string
                    .device_shiled_title));
            mDilaog.setMessage(getText(R.string
                    .device_shiled_content));
        }

        mDilaog.setCancelable(false);

        mDilaog.setPositiveButton(getText(R.string.trues),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0,
                                        int arg1) {
                        // "1" finishes this screen, "2" navigates after 1 s and "3" opens
                        // ShieldActivity and finishes. Any other type closes the dialog with no
                        // further action.
                        if ("1".equals(type)) {
                            finish();
                        } else if ("2".equals(type)) {
                            if (onlineCount != null) {
                            }
                            closeActivity();
                        } else if ("3".equals(type)) {
                            Intent intenti = new Intent(getApplicationContext(), ShieldActivity.class);
                            startActivity(intenti);
                            finish();
                        }
                    }
                });


        mDilaog.create();
        mDilaog.show();
    }

    /**
     * Cancels pending navigation and shows a dialog that cannot be cancelled. Its only button
     * finishes this activity, calls the BaseActivity close methods for all activities, groups and
     * tabs, and then sets the exiting flag.
     */
    private void showUpdateErrorDialog(String content) {
        handler.removeMessages(123456789);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getText(R.string.update_title_error));
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(appContext.getText(R.string.trues).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                BaseActivity.closeAllActivities();
                BaseActivity.closeGroupActivities();
                BaseActivity.closeTabActivities();
                BaseActivity.setExiting(true);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Picks the toast text from responseCode. Codes other than -1, -2 and -3 get the generic
     * data-error text. Navigation follows after 1 s in every case.
     */
    private void showLoginError() {
        if (-1 == responseCode) {
            Toast.makeText(getApplicationContext(),
                    R.string.login_mobile_null, Toast.LENGTH_SHORT).show();
        } else if (-2 == responseCode) {
            Toast.makeText(getApplicationContext(),
                    R.string.login_password_error, Toast.LENGTH_SHORT).show();
        } else if (-3 == responseCode) {
            Toast.makeText(getApplicationContext(),
                    R.string.login_mobile_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.login_data_error, Toast.LENGTH_SHORT).show();
        }
        closeActivity();
    }

    /**
     * Removes a pending message with the same id first, so calling again restarts the delay
     * instead of stacking. For example, two calls 1 s apart with 3000 deliver one message, 3 s
     * after the second call.
     */
    public void sendDelayedMessage(int id, long delayMillis) {

        handler.removeMessages(id);
        Message msg = new Message();
        msg.what = id;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void onError2(String action, VolleyError volleyError, Map<String, String> params, boolean isCache, Object extra) {
        // Only a failed loginAction is passed to the base handler and navigates after 1 s.
        // Failures of the other actions add nothing here, so the 5 s fallback from the request is
        // what moves on.
        if (ServerConfig.loginAction.equals(action)) {
            super.onError2(action, volleyError, params, isCache, extra);
            closeActivity();
        } else if (ServerConfig.sessionIdNewAction.equals(action)) {
        } else if (ServerConfig.loginNewAction.equals(action)) {
        }
    }

    @Override
    public void onResultWithCode(String action, JSONObject result, String info, Map<String, String> params, boolean isCache, Object extra) {
        super.onResultWithCode(action, result, info, params, isCache, extra);
        try {
            // If "isfalse" is missing or not an int, pendingResponseCode keeps its previous value.
            pendingResponseCode = result.getInt("isfalse");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String action, JSONObject result, Map<String, String> params,
                         boolean isCache, Object extra) {

        super.onResult(action, result, params, isCache, extra);
        // The cache flag passed on is true for loginAction and sessionIdAction and false for the
        // two "new" actions. Replies for any other action are ignored.
        if (ServerConfig.loginAction.equals(action)) {
            handleLoginResponse(result, params, true);
        } else if (ServerConfig.sessionIdAction.equals(action)) {
            handleSessionResponse(result, params, true);
        } else if (ServerConfig.sessionIdNewAction.equals(action)) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(new Date());
            handleSessionResponse(result, params, false);

        } else if (ServerConfig.loginNewAction.equals(action)) {
            try {
                handleLoginResponse(result, params, false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // When an existing task is brought to the front, setup and requests are skipped and
        // openAuthorPage is called directly. app4 is not assigned on this path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            openAuthorPage();
            return;
        }
        // Clears the "close" flag in "userinformation" at the start of every full launch.
        PrefsManager.open("userinformation").putBoolean("close", false);
        ImageView im = (ImageView) findViewById(R.id.splash_im);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();
        app4 = (MyApplication) getApplication();
        app4.setResumed(true);
        // Releases RequestManager state before this screen issues its first request.
        RequestManager.getInstance().release();
        boolean isConnected = RegionHelper
                .isNetworkConnected(this);
        // Stores this activity in ActivityLauncher's static context field.
        ActivityLauncher.context = this;

        // With no network, no request is sent, the loading indicator is hidden and the screen
        // moves to the main screen after 1 s.
        if (!isConnected) {
            //没有连接网络
            app4.setLoadingVisible(false);
            Message message = new Message();
            message.what = 123456789;
            handler.sendMessageDelayed(message, 1000);
        } else {
            app4.setLoadingVisible(true);
            // Sends an explicit broadcast to ConnectionChangeReceiver.
            Intent intent = new Intent(this,
                    ConnectionChangeReceiver.class);
            sendBroadcast(intent);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The pixel size goes both to MyApplication and, as strings, to "userinformation"
            // preferences.
            app4.setScreenWidth(metrics.widthPixels);
            app4.setScreenHeight(metrics.heightPixels);
            Map<String, String> infos = new HashMap<String, String>();
            infos.put("widthPixels", String.valueOf(metrics.widthPixels));
            infos.put("heightPixels", String.valueOf(metrics.heightPixels));
            PreferenceStore.getInstance().putAll(infos, "userinformation", getApplicationContext(), null);

            float widthPixels = metrics.widthPixels;
            float heightPixels = metrics.heightPixels;

            // The buckets are tried in order. 300x600 gives "1" and 480x800 gives "2". 540x860
            // gives "3", because the width check in the third test is already caught by the
            // second, so only a height from 820 to 899 reaches it. 720x1280 gives "4".
            if (widthPixels < 330 || heightPixels < 500) {
                app4.setMobileSize("1");
            } else if (widthPixels < 500 || heightPixels < 820) {
                app4.setMobileSize("2");
            } else if (widthPixels < 500 || heightPixels < 900) {
                app4.setMobileSize("3");
            } else {
                app4.setMobileSize("4");
            }

            boolean isCanLoad = FileHelper.isSdCardMounted();
            // Without a mounted SD card, both buttons finish the activity. No request or
            // navigation timer is set on this path.
            if (isCanLoad == false) {
                AlertDialog.Builder mDialog = new AlertDialog.Builder(
                        SplashActivity.this);
                mDialog.setTitle(appContext.getText(R.string.no_card_title));
                mDialog.setMessage(
                        appContext.getText(R.string.no_card_content))
                        .setPositiveButton(getText(R.string.trues),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg,
                                                        int sumthin) {

                                        // Both buttons run the same finish.
                                        finish();
                                    }
                                })
                        .setNegativeButton(getText(R.string.falses),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg,
                                                        int sumthin) {
                                        finish();
                                    }
                                });
                mDialog.setCancelable(false);
                mDialog.show();
            } else {
                app4.setLoadCount(0);
                // 获取当前经纬度===========
                app4.setLatitude(PrefsManager.open("myposition").getString("lat", ""));
                // Latitude and longitude come from the "myposition" preferences and default to
                // empty strings.
                app4.setLongitude(PrefsManager.open("myposition").getString("long", ""));

                SharedPreferences sharedPreferences = getSharedPreferences(
                        "userinformation", MODE_APPEND);
                // Empty strings are the defaults that the registration branches below test for.
                username = sharedPreferences.getString("username", "");

                password = sharedPreferences.getString("password", "");
                autoLogin = sharedPreferences.getBoolean("autologin", false);

                // defaultEnabled takes the channel from the string resource. Otherwise the
                // WZZN_CHANNEL manifest meta-data int is used, with a default of 1000 when the key
                // is absent. The value is stored under the key "channle" exactly as spelled and
                // reported to StatService.
                if (ServerConfig.defaultEnabled) {
                    PrefsManager.open("userinformation").putString(
                            "channle",
                            getText(R.string.channel).toString());
                    StatService.setAppChannel(SplashActivity.this, getText(R.string.channel).toString(), true);
                } else {
                    try {
                        int channel = appContext
                                .getPackageManager()
                                .getApplicationInfo(appContext.getPackageName(),
                                        PackageManager.GET_META_DATA).metaData
                                .getInt("WZZN_CHANNEL", 1000);

                        PrefsManager.open("userinformation").putString(
                                "channle", String.valueOf(channel));
                        StatService.setAppChannel(SplashActivity.this, String.valueOf(channel), true);
                    } catch (Exception e) {
                        // Any failure while reading meta-data, such as a null metaData bundle,
                        // falls back to the string-resource channel.
                        PrefsManager.open("userinformation").putString(
                                "channle",
                                getText(R.string.channel).toString());
                        StatService.setAppChannel(SplashActivity.this, getText(R.string.channel).toString(), true);
                        e.printStackTrace();
                    }

                }

                app4.setInBackground(false);

                // A one-shot flag: the event is sent once and the flag is then reset to false.
                if (PrefsManager.open("userinformation").getBoolean("pull_member", false)) {
                    StatService.onEvent(SplashActivity.this, "click_member",
                            "pass", 1);
                    PrefsManager.open("userinformation").putBoolean(
                            "pull_member", false);
                }
                //uuid唯一标识
                if (!"null".equals(PrefsManager.open("userinformation").getString(
                        "uuid", "null"))
                        && !TextUtils.isEmpty(PrefsManager.open("userinformation").getString("uuid", ""))) {
                    // Reached when preferences hold a uuid that is neither "null" nor empty. The
                    // cache file is refilled from it when the file is empty, and both request
                    // types use the cached (true) actions.
                    String fuuid = CacheFiles.getInstance().readUuid();
                    if (TextUtils.isEmpty(fuuid) || "null".equals(fuuid)) {
                        CacheFiles.getInstance().saveUuid(
                                PrefsManager.open("userinformation").getString("uuid", "null"));
                    }

                    // Auto-login sends the login request. Every other case sends the registration
                    // request, because the two later branches both call the same method.
                    if (autoLogin) {
                        requestLogin(username, password, true);
                    } else if ("".equals(username) && "".equals(password)) {
                        requestDeviceRegistration(true);
                    } else if (!autoLogin) {
                        requestDeviceRegistration(true);
                    }
                } else {
                    // Preferences lack a uuid, so the one from the cache file is copied back.
                    // Login then uses the new action (false) while registration still uses the
                    // cached one (true).
                    String uuid = CacheFiles.getInstance().readUuid();
                    if (!TextUtils.isEmpty(uuid) && !"null".equals(uuid)) {
                        PrefsManager.open("userinformation").putString("uuid", uuid);
                        if (autoLogin) {
                            requestLogin(username, password, false);
                        } else if ("".equals(username) && "".equals(password)) {
                            requestDeviceRegistration(true);
                        } else if (!autoLogin) {
                            requestDeviceRegistration(true);
                        }
                    } else {
                        // Neither store has a uuid, so a new one is generated and written to both.
                        // Both request types then use the new actions (false).
                        this.uuid = CacheFiles.getInstance()
                                .generateUuid();
                        CacheFiles.getInstance().saveUuid(this.uuid);
                        PrefsManager.open("userinformation").putString("uuid", this.uuid);
                        if (autoLogin) {
                            requestLogin(username, password, false);
                        } else if ("".equals(username) && "".equals(password)) {
                            requestDeviceRegistration(false);
                        } else if (!autoLogin) {
                            requestDeviceRegistration(false);
                        }
                    }
                }
                // Location updates start only on this path, after the request has been sent.
                LocationManager.getInstance().start2(getApplicationContext());
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message, so no timer can start an activity after this screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        try {
            app4.setResumed(false);
            sRunning = false;
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back both finishes the activity and ends the whole process, and returns true so the
            // key is consumed.
            System.exit(0);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService pause and resume calls are paired with the lifecycle so the page statistics
        // cover only visible time.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }


}
