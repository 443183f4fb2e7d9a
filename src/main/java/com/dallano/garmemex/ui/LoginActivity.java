/*
 * Shows the login form, checks the phone number and password, and sends a login request through
 * RequestManager with this activity as the ResponseCallback. onResult routes replies by action:
 * login replies go to handleLoginResponse, and phone-check replies for password recovery go to
 * handleSmsResponse. Several pieces of state are shared. The requesting flag works with an
 * 8-second delayed message on uiHandler that resends the login while no reply has arrived. The
 * "userinformation" preferences hold the saved credentials and the exit/login/autologin flags.
 * smsContent and smsRecipient are filled from the phone-check reply and then read by the two
 * recovery dialogs.
 */
package com.dallano.garmemex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.location.LocationManager;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ChatMessage;
import com.dallano.garmemex.model.ConfigManager;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MainActivityGroup;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.PrefsHelper;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.userdefind.view.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback
{
    private Button topLeftButton;
    private TextView loginButton, loginRegisterText, registWjText;
    private EditText userNameInput, passwordInput;
    private ProgressBar progressBar;
    /**
     * Read from the "type" intent extra in onCreate; it decides where the back button and back key
     * go.
     */
    private String fromType;
    private TextView loginErrorTip;
    /**
     * Filled in onCreate only when fromType is "photo_comment".
     */
    private ArrayList photoCommentData;
    private ScrollView loginScroll;
    /**
     * resultCode holds the last login "isfalse" value and remindType holds its "remind" value; a
     * code of 0 with remind 1 shows the device-block dialog instead of entering the main page.
     */
    private int resultCode, remindType;

    private RelativeLayout relativeFirth;

    /**
     * Last "isfalse" value from the phone-check reply used for password recovery.
     */
    private int smsResultCode;
    /**
     * Set from "uid" only on the 0/-7 branch of handleLoginResponse; enterMainPage passes it to
     * registerSocketUid.
     */
    private String userId;
    /**
     * True from doLogin until a reply or error arrives; the delayed -1 message resends the login
     * only while it is still true.
     */
    private boolean requesting;
    /**
     * One handler takes messages from two sources, keyed by arg1: -3 and -2 come from the
     * KeyboardLayout state listener and hide or show the tab bar and the custom-service view; -1
     * is the login retry timer. The keyboard states and the retry code therefore must not share
     * values.
     */
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.arg1)
            {
                case -3:
                    findViewById(R.id.tab_button_id).setVisibility(View.GONE);
                    findViewById(R.id.custom_service).setVisibility(
                            View.GONE);
                    break;
                case -2:
                    findViewById(R.id.tab_button_id).setVisibility(View.VISIBLE);
                    findViewById(R.id.custom_service).setVisibility(
                            View.VISIBLE);
                    break;
                case -1:
                    // 请求仍未返回时重新登录
                    if (requesting)
                    {
                        // Reads the fields as they are now, not the values first sent, so edits
                        // made while waiting go into the retry. doLogin posts a new -1 message
                        // each time, so retries repeat every 8 s until requesting is cleared or
                        // onDestroy drops the queue.
                        String userName = userNameInput.getText().toString()
                                .trim();
                        String userPassword = passwordInput.getText().toString()
                                .trim();
                        doLogin(userName, userPassword);
                    }
                    break;
            }
        }
    };

    /**
     * Turns a login result code into a toast. -1, -2, -3 and -5 each get their own message. Every
     * other code, including -4 passed from handleLoginResponse, gets the generic login_data_error
     * text.
     */
    public static void showLoginErrorToast(Context context, int resultCode)
    {
        if (-1 == resultCode)
        {
            Toast.makeText(context, R.string.login_mobile_null,
                    Toast.LENGTH_SHORT).show();
        }
        else if (-2 == resultCode)
        {
            Toast.makeText(context, R.string.login_password_error,
                    Toast.LENGTH_SHORT).show();
        }
        else if (-3 == resultCode)
        {
            Toast.makeText(context, R.string.error_mobile_register,
                    Toast.LENGTH_SHORT).show();
        }
        else if (-5 == resultCode)
        {
            Toast.makeText(context, R.string.shield_num, Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            Toast.makeText(context, R.string.login_data_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the login parameters and sends them. "data" is a pipe-joined device string in this
     * order: IMEI|line number|model|OS release|app version|channel|network type. A null IMEI or
     * line number is appended as the text "null". With no active network the type stays "", so the
     * string ends in "|".
     */
    private void doLogin(String userName, String userPassword)
    {
        try
        {

            progressBar.setVisibility(View.VISIBLE);
            ConnectivityManager conMan = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = conMan.getActiveNetworkInfo();
            String type = "";
            if (mMobile != null)
            {
                type = mMobile.getTypeName();
            }
            Context context = getWindow().getContext();
            String appV = context.getString(R.string.version);
            // 获取手机的IMEI标识
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(TELEPHONY_SERVICE);
            // Any exception from these telephony lookups, or from anything else in this block,
            // goes to the catch below, which hides the progress bar and shows the generic error
            // toast.
            String imei = telManager.getDeviceId();// 手机的IMEI
            String sim = telManager.getLine1Number();// 手机号码
            String städe = android.os.Build.MODEL; // 手机型号

            String mosVersion = android.os.Build.VERSION.RELEASE;
            StringBuilder sbOut = new StringBuilder();
            sbOut.append(imei).append("|").append(sim).append("|").append(städe)
                    .append("|").append(mosVersion).append("|").append(appV)
                    .append("|")
                    .append(((Context) this).getText(R.string.channel))
                    .append("|").append(type);
            SharedPreferences applicationSharedPreferences = getSharedPreferences(
                    "userinformation", Context.MODE_APPEND);
            String sessionid = applicationSharedPreferences.getString(
                    "sessionid", "");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("data", sbOut.toString());
            map.put("mobile", userName);
            map.put("passwd", userPassword);
            map.put("type", ServerConfig.clientType);
            // The app-level size is used when present; otherwise the stored "mobilesize" is used,
            // defaulting to "1".
            if ("".equals(app.getMobileSize()) || app.getMobileSize() == null)
            {
                SharedPreferences mySharedPreferences = getSharedPreferences(
                        "userinformation", Context.MODE_APPEND);
                String mobilesize = mySharedPreferences.getString("mobilesize",
                        "1");
                map.put("size", mobilesize);
            }
            else
            {
                map.put("size", app.getMobileSize());
            }
            // Must be set before the retry message is queued so the handler sees a pending request
            // when it fires.
            requesting = true;

            Message msg=new Message();
            msg.arg1=-1;
            // 8000 ms after sending, handler case -1 checks requesting and resends the same form
            // values if no reply has come.
            uiHandler.sendMessageDelayed(msg,8000);
            RequestManager.getInstance().saveUuid(ServerConfig.loginAction);
            // The reply comes back through onResult, onResultWithCode or onError2 on this
            // activity, keyed by ServerConfig.loginAction.
            RequestManager.getInstance().sendRequest(getApplicationContext(),
                    true, map, false, ServerConfig.loginAction,
                    ServerConfig.mobileLoginUrl, this, true);
        }
        catch (Exception e)
        {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),
                    appContext.getResources().getString(R.string.error),
                    0).show();
            e.printStackTrace();
        }

    }

    /**
     * Assigned in requestSmsCode; handleSmsResponse reads it, so a phone-check reply is only
     * handled after that call has run.
     */
    private TelephonyManager telephonyManager = null;
    private int attemptCount = 0;
    private boolean isEnabled = true;
    /**
     * Assigned in onCreate after initViews; onClick uses it to hide the keyboard.
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * smsRecipient and smsContent come from "sms_mo" and "content" in the phone-check reply and
     * are shown in both recovery dialogs.
     */
    private String smsRecipient = "";
    private String smsContent = "";
    /**
     * The device's own number, cut to its last 11 characters, compared with the number typed in.
     */
    private String localPhoneNumber = "";

    /**
     * 忘记密码返回验证
     */
    private void handleSmsResponse(JSONObject result,
                                   Map<String, String> reqParams)
    {
        try
        {
            smsResultCode = result.getInt("isfalse");

            smsRecipient = result.getString("sms_mo");
            smsContent = result.getString("content");
            Logger.debug("TAG", this.getClass().getName() + " : " + smsRecipient);
            if (smsResultCode == 0)
            {
                String mobile = reqParams.get("mobile");
                int sim_state = telephonyManager.getSimState();
                // With no SIM, or when the typed number differs from this device's number, the
                // user is told to send the SMS from that number's phone. Only a matching number
                // opens openAuthorPage, whose button can launch the SMS app here.
                if (sim_state == TelephonyManager.SIM_STATE_ABSENT)
                {
                    showForgotPasswordDialog(mobile);
                }
                else
                {
                    if (localPhoneNumber.equals(mobile))
                    {
                        openAuthorPage();
                    }
                    else
                    {
                        showForgotPasswordDialog(mobile);
                    }
                }
            }
            else if (3 == smsResultCode)
            {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_mobile_get_pwd), 0).show();
            }
            else if (1 == smsResultCode || 2 == smsResultCode)
            {
                Toast.makeText(getApplicationContext(),
                        R.string.wjplase_right_mobile, 0).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),
                    appContext.getResources().getString(R.string.error),
                    0).show();
        }
    }

    /**
     * 登录返回
     */
    private void handleLoginResponse(JSONObject result,
                                     final Map<String, String> reqParams)
    {
        try
        {
            if (app.getCachedData() != null)
            {
                app.getCachedData().clear();
            }
            requesting = false;
            // 0：登陆成功 -1：手机号码为空 -3：该手机号尚未注册 -5：该用户已被屏蔽
            resultCode = result.getInt("isfalse");
            // The dialog built from "content" is not cancelable, and its only button closes every
            // activity stack and exits.
            if (resultCode == 999)
            {
                try
                {

                    String msg = result.getString("content");
                    showErrorDialog(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if (resultCode == 0 || (-8 == resultCode) || (-7 == resultCode))
                {
                    // -8 skips saving a fresh profile: it marks the app logged in, registers the
                    // uid already stored in preferences and enters the main page straight away.
                    if (-8 == resultCode)
                    {
                        app.setLoggedIn(true);
                        String savedUid = PreferenceStore.getInstance()
                                .getString("uid", getApplicationContext());
                        registerSocketUid(savedUid);

                        enterMainPage();
                        return;
                    }
                    else
                    {
                        // "report" is stored only for codes 0 and -7, since -8 has already
                        // returned.
                        String report = result.getString("report");
                        PrefsManager.open("userinformation").putString(
                                "report", report);
                    }

                    // 登陆成功后存入基本信息和个人信息
                    String[] commonKeys = {"uid", "sex", "beans",
                            "points", "nickname", "face50", "face160", "age",
                            "issincere", "isfee", "isrefer", "face_flag", "node_url"};
                    // Each getString throws JSONException if its key is missing, which aborts the
                    // whole success branch with the generic error toast before any of these values
                    // are saved.
                    Map<String, String> commonMap = new HashMap<String, String>();
                    for (String commonKey : commonKeys)
                    {
                        commonMap.put(commonKey, result.getString(commonKey));
                    }
                    userId = result.getString("uid");

                    // The typed mobile, the password and the device string are stored with the
                    // profile so later screens and auto-login can use them.
                    commonMap.put("login_timer",
                            String.valueOf(System.currentTimeMillis()));
                    commonMap.put("username",
                            reqParams.get("mobile"));
                    commonMap.put("deveces_imformation", reqParams.get("data"));
                    commonMap.put("password",
                            reqParams.get("passwd"));

                    // Marks the session as logged in with auto-login on and the exit flag off;
                    // showDeviceBlockDialog sets login and autologin back to false if a block
                    // dialog follows.
                    Map<String, Boolean> shuxingMap = new HashMap<String, Boolean>();
                    shuxingMap.put("exit", false);
                    shuxingMap.put("login", true);
                    shuxingMap.put("autologin", true);
                    PreferenceStore.getInstance().putAll(commonMap, "userinformation",
                            getApplicationContext(), shuxingMap);

                    app.setUserState(1);
                    app.setMessageCount("0");
                    // "htmlurl" is optional: a missing key is caught here and the login goes on.
                    // The fields read after this block are required.
                    try
                    {
                        String htmlurl = result.getString("htmlurl");
                        PrefsHelper.putString(getApplicationContext(), "htmlurl",
                                htmlurl);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    boolean newcmts = result.getBoolean("newcmts");
                    String leftmsgnew = result.getString("leftmsgnew");
                    int answer = result.getInt("answer");
                    remindType = result.getInt("remind");

                    setLeftMsg(leftmsgnew);
                    setNewComments(newcmts);
                    setAppPosition(answer);
                    saveUserInfo(result);

                    app.setLoggedIn(true);
                    app.setNeedRefreshList(true);
                    app.setNeedRefreshInfo(true);

                    SharedPreferences setting = getSharedPreferences(
                            "userinformation", Context.MODE_APPEND);
                    SharedPreferences.Editor mEditor = setting.edit();
                    mEditor.putBoolean("exit", false);
                    mEditor.commit();

                    app.setLoginSuccess(true);

                    String uid = result.getString("uid");
                    String nodeUrl = result.getString("node_url");
                    app.setNodeUrl(nodeUrl);

                    // 如果设备被屏蔽
                    if (resultCode == 0 && remindType == 1)
                    {
                        showDeviceBlockDialog("2");
                    }
                    else
                    {

                        if (resultCode == 0)
                        {
                            enterMainPage();
                        }
                        else if (-7 == resultCode)
                        {
                            showDeviceBlockDialog("1");
                        }
                    }
                }
                else if (-1 == resultCode || -2 == resultCode
                        || -3 == resultCode || -4 == resultCode
                        || -5 == resultCode)
                {
                    showLoginErrorToast(this, resultCode);
                }
                else if (-6 == resultCode)
                {
                    saveUserInfo(result);
                    SharedPreferences setting = getSharedPreferences(
                            "userinformation", Context.MODE_APPEND);
                    SharedPreferences.Editor mEditor = setting.edit();
                    mEditor.putString("username",
                            reqParams.get("mobile"));
                    mEditor.putString("password",
                            reqParams.get("passwd"));
                    mEditor.putString("uid",
                            result.getString("uid"));
                    mEditor.putBoolean("autologin", true);
                    mEditor.commit();
                    Intent intent = new Intent(getApplicationContext(),
                            RestrickActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            appContext.getResources().getString(R.string.error),
                            0).show();
                }
            }
        }
        catch (JSONException e)
        {
            Toast.makeText(getApplicationContext(),
                    appContext.getResources().getString(R.string.error),
                    0).show();
            e.printStackTrace();
        }
    }

    /**
     * Only the length and the first character are checked. Any 11-character string not starting
     * with "0" passes, for example "1234567890a", while "01234567890" fails.
     */
    public static boolean isValidPhone(String value)
    {
        if (value.length() == 11 && !value.startsWith("0"))
        {
            return true;
        }
        return false;
    }

    /**
     * Clears the login and autologin flags before the dialog appears, so the user stays logged out
     * whichever way the app is left. The dialog cannot be cancelled. FLAG "1" exits the app, "2"
     * enters the main page and "3" opens ShieldActivity. Any other value gives a dialog with no
     * title or message and a button that does nothing.
     */
    private void showDeviceBlockDialog(final String FLAG)
    {

        Map<String, Boolean> shuxingMap = new HashMap<String, Boolean>();
        shuxingMap.put("exit", false);
        shuxingMap.put("login", false);
        shuxingMap.put("autologin", false);
        PreferenceStore.getInstance().putAll(null, "userinformation",
                getApplicationContext(), shuxingMap);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ("1".equals(FLAG))
        {
            builder.setTitle(getText(R.string.device_shiled_jinyong_title));
            builder.setMessage(getText(R.string.device_shiled_jinyong_content));
        }
        else if ("2".equals(FLAG) || "3".equals(FLAG))
        {
            builder.setTitle(getText(R.string.device_shiled_title));
            builder.setMessage(getText(R.string.device_shiled_content));
        }

        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.trues),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if ("1".equals(FLAG))
                        {

                            finish();
                            finishOtherActivities();
                            finishSubActivities();
                            finishMainActivities();
                            exitApp(true);
                        }
                        else if ("2".equals(FLAG))
                        {
                            enterMainPage();

                        }
                        else if ("3".equals(FLAG))
                        {

                            Intent intent = new Intent(getApplicationContext(),
                                    ShieldActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shows a server-supplied message in a dialog that cannot be cancelled. Its only button closes
     * this activity and the other activity lists, then exits the app.
     */
    private void showErrorDialog(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getText(R.string.update_title_error));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(
                appContext.getText(R.string.trues).toString(),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                        finishOtherActivities();
                        finishSubActivities();
                        finishMainActivities();
                        exitApp(true);

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Sets the push flag, starts location updates, registers userId and raises the refresh flags.
     * Only then does it bring up the main group, so that screen starts with those flags set. It
     * finishes every other activity and this one last.
     */
    private void enterMainPage()
    {
        PrefsManager.open("userinformation")
                .putBoolean("pushTemp", true);
        LocationManager.getInstance().start2(getApplicationContext());

        app.setEnteredMain(true);

        registerSocketUid(userId);

        FreeActivity.needResetPage = true;

        app.setUserState(1);
        ConfigManager.getInstance().setNeedRefreshData(true);
        ConfigManager.getInstance()
                .setNeedRefreshUser(true);
        // A null main group starts a new MainActivityGroup; otherwise openMainGroup restores that
        // group's current tab after the tab index is set to 0 here.
        MainActivityGroup parent = (MainActivityGroup) app.getMainGroup();
        app.setCurrentTab(0);
        openMainGroup(parent);

        finishAllActivities();
        finishActivity(LoginActivity.this);
        finish();
    }

    /**
     * Binds the views, attaches listeners and fills the fields with the saved credentials.
     * onCreate calls it before anything else touches progressBar or the inputs.
     */
    private void initViews()
    {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        topLeftButton = (Button) findViewById(R.id.tab_top_left_button);
        topLeftButton.setVisibility(View.VISIBLE);
        topLeftButton.setBackgroundResource(R.drawable.return_button_item);
        TextView tabTitle = (TextView) findViewById(R.id.tab_title);
        tabTitle.setText(getResources().getString(R.string.login_title));
        userNameInput = (EditText) findViewById(R.id.user_name);
        loginErrorTip = (TextView) findViewById(R.id.mlogin_error_tishi);
        // Shared by both input fields so that typing in either one hides the login error tip.
        TextWatcher textWatcher = new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                loginErrorTip.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        userNameInput.addTextChangedListener(textWatcher);
        passwordInput = (EditText) findViewById(R.id.user_name_password);
        passwordInput.addTextChangedListener(textWatcher);
        registWjText = (TextView) findViewById(R.id.regist_wj);
        loginButton = (TextView) findViewById(R.id.login);
        loginRegisterText = (TextView) findViewById(R.id.login_register);
        Spanned spanned = Html.fromHtml(registWjText.getText().toString()
                .trim());
        SpannableString spannableString = new SpannableString(spanned);
        // Makes the whole forgot-password text clickable with ActionClickSpan; LinkMovementMethod
        // below is what delivers taps to the span. The view also has this activity as click
        // listener, and onClick starts the phone check.
        spannableString.setSpan(
                new ActionClickSpan((Context) this, "8", "1",
                        "1", "", new ChatMessage()), 0, registWjText
                        .getText().toString().trim().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString
                .setSpan(
                        new BackgroundColorSpan(Color.parseColor("#ffffff")),
                        0,
                        registWjText.getText().toString().trim().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registWjText.setText(spannableString);
        registWjText.setMovementMethod(LinkMovementMethod.getInstance());
        loginButton.setOnClickListener(this);
        loginRegisterText.setOnClickListener(this);
        registWjText.setOnClickListener(this);
        userNameInput.setOnClickListener(this);
        topLeftButton.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences(
                "userinformation", Context.MODE_APPEND);
        String userName = sharedPreferences.getString(
                "username", "");
        String password = sharedPreferences.getString(
                "password", "");
        // The saved values are filled in before the saving watchers are added further down, so
        // this prefill is not written back.
        userNameInput.setText(userName.trim());
        userNameInput.setSelection(userName.length());
        passwordInput.setText(password);
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        titleText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        badgeView = (TextView) findViewById(R.id.third_base_image_view_new);
        // Bottom tab cells: first and "firth" navigate, the other three only show a "please login"
        // toast (see onClick).
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);

        relativeFirth = (RelativeLayout) findViewById(R.id.relative_firth);
        relativeFirth.setOnClickListener(this);
        loginScroll = (ScrollView) findViewById(R.id.login_scroll);
        KeyboardLayout mainBg = (KeyboardLayout) this
                .findViewById(R.id.id_login_main);
        // Forwards each keyboard state to uiHandler as arg1, where -3 and -2 toggle the tab bar
        // views.
        mainBg.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener()
            {
                @Override
                public void onKeyboardStateChanged(int state)
                {
                    Message msg = new Message();
                    msg.arg1 = state;
                    uiHandler.sendMessage(msg);
                }
        });

        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event)
                {
                    boolean isRun = false;

                    // The Next action on the phone field toggles the soft keyboard and reports the
                    // event as handled.
                    if (actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        isRun = true;

                    }

                    return isRun;
                }
        });

        // Every edit to the phone or password field is written to preferences at once, so typed
        // values survive even when login is never completed.
        userNameInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {

                    PreferenceStore
                            .getInstance()
                            .putString("username", s.toString(),
                                    LoginActivity.this);

                }
        });
        passwordInput.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {

                    PreferenceStore
                            .getInstance()
                            .putString("password", s.toString(),
                                    LoginActivity.this);

                }
        });
        closeActivity();
        ((RelativeLayout) findViewById(R.id.contain_id))
                .setVisibility(View.GONE);
    }

    /**
     * Passes the trimmed form values to RegisterActivity; after a successful registration onResume
     * fills in the registered mobile and clears the password.
     */
    private void goToRegister()
    {
        Intent intent = new Intent((Context) this, RegisterActivity.class);
        intent.putExtra("userName", userNameInput.getText().toString().trim());
        intent.putExtra("passwd", passwordInput.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Makes the field focusable, focuses it and opens the keyboard; used after each failed
     * validation.
     */
    public void focusAndShowKeyboard(EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public void openMainGroup(final MainActivityGroup main)
    {
        if (main == null)
        {
            Intent intent = new Intent((Context) this, MainActivityGroup.class);
            startActivity(intent);
        }
        else
        {
            main.restoreCurrentTab();
        }

    }

    /**
     * On a network error, clears requesting so any pending retry message does nothing, and hides
     * the progress bar.
     */
    @Override
    public void onError2(String action, VolleyError error,
                         Map<String, String> requestParams, boolean op, Object tag)
    {
        super.onError2(action, error, requestParams, op, tag);
        progressBar.setVisibility(View.GONE);
        requesting = false;
    }

    /**
     * Clears requesting before the base class handles the coded reply, so a retry cannot fire for
     * a request that already has an answer.
     */
    @Override
    public void onResultWithCode(String resultFrom, JSONObject result, String code,
                                 Map<String, String> reqParams, boolean op, Object tag)
    {
        progressBar.setVisibility(View.GONE);
        requesting = false;
        super.onResultWithCode(resultFrom, result, code, reqParams, op, tag);
    }

    /**
     * Dispatches by action name. handleLoginResponse clears requesting for login replies.
     * Phone-check replies only need the progress bar hidden here.
     */
    @Override
    public void onResult(String resultFrom, JSONObject result,
                         Map<String, String> reqParams, boolean op, Object tag)
    {
        super.onResult(resultFrom, result, reqParams, op, tag);
        progressBar.setVisibility(View.GONE);
        if (resultFrom.equals(ServerConfig.loginAction))
        {
            handleLoginResponse(result, reqParams);
        }
        else if (ServerConfig.checkMobileAction.equals(resultFrom))
        {
            // 找回密码
            handleSmsResponse(result, reqParams);
        }

    }

    /**
     * Tells the user to send the SMS from the phone with the given number, with the code and
     * target number shown in red. Example: content "AB" and recipient "123" give "短信发送AB到123找回密码".
     * The content span covers characters 4-5 and the recipient span covers 7-9. indexOf finds the
     * first match only.
     */
    public void showForgotPasswordDialog(final String mobile)
    {
        final PublicAlertDialog pDialog = new PublicAlertDialog(this,
                R.style.flowerdialog);
        pDialog.show();
        pDialog.setTitleText("找回密码方法");
        pDialog.setPositiveText("关闭");
        pDialog.hideDivider();

        Button dailog_ok_btn = (Button) pDialog
                .findViewById(R.id.public_dialog_button_ok);
        Button cancel_btn = (Button) pDialog
                .findViewById(R.id.public_dialog_button_cancel);
        TextView pdialog_message = pDialog.getMessageView();

        SpannableString spf = new SpannableString("请用" + mobile + "的手机，");
        SpannableString sps = new SpannableString("短信发送" + smsContent + "到"
                + smsRecipient + "找回密码");
        int start = sps.toString().indexOf(smsContent);
        int end = sps.toString().indexOf(smsRecipient);
        sps.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.online_textred)), start, start + smsContent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.online_textred)), end, end + smsRecipient.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The line naming the mobile goes in the main message view, and the highlighted
        // instruction goes in the second message line.
        pdialog_message.setText(spf);
        pDialog.setMessageTwo(sps);
        dailog_ok_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pDialog.dismiss();

            }
        });
        // Only the close button is offered, because this phone is not the one that has to send the
        // SMS.
        cancel_btn.setVisibility(View.GONE);

    }

    /**
     * Reads this device's number before sending, so handleSmsResponse can compare it with the
     * typed one. An empty number becomes "". A longer one keeps its last 11 characters: a
     * 14-character value keeps characters 3 to 13.
     */
    public void requestSmsCode(String phoneNum)
    {
        telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        localPhoneNumber = telephonyManager.getLine1Number();
        if (TextUtils.isEmpty(localPhoneNumber))
            localPhoneNumber = "";
        else if (localPhoneNumber.length() > 11)
            localPhoneNumber = localPhoneNumber.substring(localPhoneNumber
                    .length() - 11);
        Logger.debug("TAG", this.getClass().getName()
                + "  :  telephoneNumber = " + localPhoneNumber);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("mobile", phoneNum);
        keyValues.put("type", ServerConfig.clientType);
        RequestManager.getInstance().sendRequest(getApplicationContext(),
                false, keyValues, false, ServerConfig.checkMobileAction,
                ServerConfig.checkMobileUrl, this, true);
    }

    /**
     * True only for a non-empty run of ASCII letters and digits: "abc123" passes; "abc 12" and
     * "密码123" fail.
     */
    public boolean isAlphanumeric(String str)
    {
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]+");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shown when the typed number is this device's own number. The confirm button opens an SMS
     * composer with the recipient and body filled in from the phone-check reply. The content span
     * starts at 6, after the six-character prefix "手机短信发送".
     */
    public void openAuthorPage()
    {

        final PublicAlertDialog pDialog = new PublicAlertDialog(this,
                R.style.flowerdialog);
        pDialog.show();
        pDialog.setTitleText("找回密码方法");
        pDialog.setPositiveText("找回密码");
        pDialog.setNegativeText("取消");

        Button dailog_ok_btn = (Button) pDialog
                .findViewById(R.id.public_dialog_button_ok);
        Button cancle_btn = (Button) pDialog
                .findViewById(R.id.public_dialog_button_cancel);
        TextView pdialog_message = pDialog.getMessageView();

        SpannableString sps = new SpannableString("手机短信发送" + smsContent + "到"
                + smsRecipient + "即可找回密码");
        int start = sps.toString().indexOf(smsContent);
        int end = sps.toString().indexOf(smsRecipient);
        sps.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.online_textred)), start, start + smsContent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.online_textred)), end, end + smsRecipient.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdialog_message.setText(sps);
        dailog_ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                Logger.debug("tag", "短信手人:"
                        + smsRecipient);
                sendIntent.putExtra("address", smsRecipient);
                sendIntent.putExtra("sms_body", smsContent);
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
                pDialog.dismiss();

            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                pDialog.dismiss();
            }
        });

    }

    public void closeActivity()
    {
        PrefsManager.open("next_person").getString("key", "0");

    }

    /**
     * Dispatches every click registered in initViews. Login and forgot-password validate the phone
     * field first. The back button's destination depends on fromType.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.relative_first:
                navigateTo(0);
                break;
            case R.id.relative_sencode:
                Toast.makeText(getApplicationContext(),
                        getText(R.string.plase_login), 0).show();
                break;
            case R.id.relative_third:
                Toast.makeText(getApplicationContext(),
                        getText(R.string.plase_login), 0).show();
                break;
            case R.id.relative_four:

                Toast.makeText(getApplicationContext(),
                        getText(R.string.plase_login), 0).show();
                break;
            case R.id.relative_firth:
                navigateTo(4);
                break;
            case R.id.user_name:
                loginErrorTip.setVisibility(View.GONE);
                break;
            case R.id.regist_wj:
                inputMethodManager.hideSoftInputFromWindow(
                        userNameInput.getWindowToken(), 0);
                // Unlike the login branch, this text is not trimmed, so a trailing space makes 12
                // characters and fails isValidPhone.
                String phoneNum = userNameInput.getText().toString();
                boolean validPhone = isValidPhone(phoneNum);
                if (TextUtils.isEmpty(phoneNum) || !validPhone)
                {
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.plase_right_mobile),
                            Toast.LENGTH_SHORT).show();
                    focusAndShowKeyboard(userNameInput);
                    return;
                }
                else
                {
                    Logger.debug("TAG", "phoneNum = " + phoneNum);
                    requestSmsCode(phoneNum);
                }
                break;
            case R.id.login:
                inputMethodManager.hideSoftInputFromWindow(
                        userNameInput.getWindowToken(), 0);
                loginErrorTip.setVisibility(View.GONE);
                String userName = userNameInput.getText().toString().trim();
                String userPassword = passwordInput.getText().toString().trim();
                // Checks run in this order, stopping at the first failure with a toast and focus:
                // empty phone, invalid phone, empty password, length under 6 or over 12,
                // non-alphanumeric. Example: "abc12" fails on length, "abc12!" on characters,
                // "abc123" passes and logs in.
                boolean validUserNamePhone = isValidPhone(userName);
                if (TextUtils.isEmpty(userName))
                {
                    Toast.makeText(this, R.string.plase_right_mobile,
                            Toast.LENGTH_SHORT).show();
                    focusAndShowKeyboard(userNameInput);
                    return;
                }
                else if (!validUserNamePhone)
                {
                    Toast.makeText(this, R.string.plase_right_mobile1,
                            Toast.LENGTH_SHORT).show();
                    focusAndShowKeyboard(userNameInput);
                    return;
                }
                else
                {
                    if ("".equals(userPassword) || userPassword == null)
                    {

                        Toast.makeText(this, getString(R.string.plase_right_password),
                                Toast.LENGTH_SHORT).show();
                        focusAndShowKeyboard(passwordInput);
                        return;
                    }
                    else
                    {
                        if (userPassword.length() < 6)
                        {
                            Toast.makeText(this, R.string.login_password_error,
                                    Toast.LENGTH_SHORT).show();
                            focusAndShowKeyboard(passwordInput);
                            return;
                        }
                        else if (userPassword.length() > 12)
                        {
                            Toast.makeText(this, R.string.login_password_error,
                                    Toast.LENGTH_SHORT).show();
                            focusAndShowKeyboard(passwordInput);
                            return;
                        }
                        else
                        {
                            boolean alphanumeric = isAlphanumeric(userPassword);
                            if (!alphanumeric)
                            {
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.login_password_error, 0)
                                        .show();
                                focusAndShowKeyboard(passwordInput);
                                return;
                            }
                            doLogin(userName, userPassword);
                        }
                    }

                }

                break;
            case R.id.login_register:
                goToRegister();
                break;
            case R.id.tab_top_left_button:
                inputMethodManager.hideSoftInputFromWindow(
                        userNameInput.getWindowToken(), 0);
                // "kongjian", "wodeliaoyou" and "shezhi" go to tab 0; any other value, including
                // null, just finishes. The back key in onKeyDown also sends "mianfei" to tab 0.
                if ("kongjian".equals(fromType))
                {
                    navigateTo(0);
                }
                else if ("wodeliaoyou".equals(fromType))
                {
                    navigateTo(0);
                }
                else if ("shezhi".equals(fromType))
                {
                    navigateTo(0);
                }
                else
                {
                    finish();
                }
                overridePendingTransition(0, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes any earlier LoginActivity kept in subActivities before adding this one, so only the
     * newest login screen stays. The intent must carry extras, since "type" is read from
     * getExtras() directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login);

        for (Activity activity : subActivities)
        {
            if (activity instanceof LoginActivity)
            {
                activity.finish();
            }
        }

        subActivities.add(this);

        fromType = getIntent().getExtras().getString("type");
        if ("photo_comment".equals(fromType))
        { // 有照片评论记录
            photoCommentData = getIntent().getExtras().getStringArrayList(
                    "data");
        }
        app.setLoginPageShown(true);
        initViews();
        // Obtained after initViews; the click handlers that use it can only run after onCreate
        // returns.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                userNameInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy()
    {
        // Drops pending retry and keyboard messages so the handler does not touch views or resend
        // a login after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handles the back key here by fromType instead of passing it on; all other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ("kongjian".equals(fromType))
            {
                navigateTo(0);
            }
            else if ("wodeliaoyou".equals(fromType))
            {
                navigateTo(0);
            }
            else if ("shezhi".equals(fromType))
            {
                navigateTo(0);
            }
            else if ("mianfei".equals(fromType))
            {
                navigateTo(0);
            }
            else
            {
                finish();

            }
            overridePendingTransition(0, R.anim.push_right_out);
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with StatService.onResume below so the statistics service can track time spent on
        // this page.
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
        // After a successful registration, shows the new mobile with the cursor at its end,
        // empties the password and resets both app values so this runs once.
        if (app.isRegisterSuccess())
        {// 是否注册成功
            userNameInput.setText(app.getRegisterMobile());
            userNameInput.setSelection(app.getRegisterMobile().length());
            app.setRegisterMobile("");
            passwordInput.setText("");
            app.setRegisterSuccess(false);
        }
        // Closes this screen when the app is already logged in and asks for the login page to
        // close.
        if (app.isLoggedIn() && app.isNeedCloseLogin())
        {
            finish();
        }
    }
}
