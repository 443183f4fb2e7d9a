/*
 * Collects the second page of a sign-up form: nickname, sex, age, living area, height, education
 * and occupation. It also posts the form with the mobile number, password and safe code that
 * arrive as intent extras. The picker dialogs write display text into TextViews and codes into
 * fields, and validateAndSubmit reads both back before submitRegister builds the request. onResult
 * routes the reply to handleRegisterResult or handleCheckResult, and onRegisterSuccess stores the
 * account, updates app state and opens RegisterThird. On back or return, closeActivity copies the
 * form into PrefsHelper, and initViews restores it while "saveRegister" is true. Handler messages
 * 1111 and 2222 scroll the form to the bottom or the top 500 ms after a field gains focus.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.location.LocationManager;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ConfigManager;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.TextCleaner;
import com.dallano.garmemex.util.PrefsHelper;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.userdefind.view.ResizeLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, editor-action listener and network callback. sendRequest is
 * handed this object, so replies come back through onResult, onResultWithCode and onError2.
 */
public class RegisteSecondActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, ResponseCallback {
    /**
     * Filled from the "mobile" extra in onCreate and restored from the Bundle. It is also written
     * to "userinformation" when showRegisterError routes the user to login.
     */
    private String mobile;
    private String password;
    /**
     * Snapshot taken when the activity is built; dateSetListener compares the picked date with it
     * to reject the current day.
     */
    private Calendar calendar = Calendar.getInstance();
    private RelativeLayout sexLayout;
    private TextView sexView;
    private RelativeLayout birthdayLayout;
    private TextView birthdayView;
    private RelativeLayout areaLayout;
    private TextView areaView;
    private EditText nickNameInput;
    private TextView nickNameErrorTip;
    private TextView workErrorTip;
    private TextView otherErrorTip;
    private EditText workInput;
    private Button nextButton;
    private Button returnButton;
    /**
     * Set by validateAndSubmit just before sending: "1" when the sex label matches the literal
     * checked there, "0" for any other label.
     */
    private String sex;
    private ProgressBar progressBar;
    /**
     * Last "isfalse" value read from a register reply. The finally block in handleRegisterResult
     * re-enables the next button whenever it is not 0.
     */
    private int resultCode;
    /**
     * Sent as the country parameter. While it equals "100", areaNumber and cityNumber go out as
     * province and city; for any other value both go out as "0".
     */
    private String countryCode = "100";// 默认中国
    /**
     * Set from districtCode when the area dialog is confirmed, restored from the draft or Bundle
     * only when non-empty, and sent as the city parameter.
     */
    private String cityNumber = "";
    /**
     * Set from provinceCode (not districtCode) when the area dialog is confirmed, and sent as the
     * province parameter.
     */
    private String areaNumber = "";

    /**
     * Defaults overwritten by dateSetListener; selectedMonth keeps the zero-based month that
     * DatePicker reports, so 0 means the first month.
     */
    private int selectedYear = 1990;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private RelativeLayout heightLayout;
    private TextView heightView;
    private RelativeLayout educationLayout;
    private TextView educationView;
    /**
     * "1" to "6", one more than the education dialog index. It stays null until a choice is made
     * or a saved value is restored, and is sent unchanged.
     */
    private String educationCode;

    /**
     * Comes from the "safecode" extra and goes out unchanged as the "safecode" request parameter.
     */
    private String safeCode;
    private ScrollView scrollView;

    /**
     * Read from R.string.version in initViews; it is the fifth field of the "|"-joined data string
     * built in submitRegister.
     */
    private String appVersion;

    /**
     * Checked row for the age dialog. When the current label is not found in the age array, it
     * keeps whatever index was set last, starting at 0.
     */
    private int ageIndex;

    /**
     * Handler() with no looper binds to the thread that builds the activity, so handleMessage runs
     * there. A y of 10000 is past any real content height, and ScrollView.scrollTo clamps it, so
     * 1111 lands at the bottom while 2222 returns to the top.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    scrollView.scrollTo(0, 10000);
                    break;
                case 2222:
                    scrollView.scrollTo(0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Validates a date from a DatePicker and writes it as year/month/day into birthdayView.
     * Today's date and any year from 1997 upward only raise a toast. Years below 1935 are shown as
     * 1934, so year 1920, month 4, day 3 becomes "1934/5/3".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            System.out.println("mYear" + selectedYear + "mMonth:" + selectedMonth
                    + "mDay:" + selectedDay);
            // Matches only when all three parts equal the calendar snapshot taken when the
            // activity was created.
            if (selectedYear == calendar.get(Calendar.YEAR)
                    && selectedMonth == calendar.get(Calendar.MONTH)
                    && selectedDay == calendar.get(Calendar.DAY_OF_MONTH)) {
                Toast.makeText(getApplicationContext(),
                        getText(R.string.register_date_error).toString(),
                        Toast.LENGTH_SHORT).show();
            } else if (selectedYear >= 1997) {
                Toast.makeText(getApplicationContext(),
                        getText(R.string.register_date_eerror).toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Integer.valueOf(...).intValue() only boxes and unboxes the int. The catch
                    // branch repeats the plain format.
                    if (Integer.valueOf(selectedYear).intValue() < 1935) {
                        // The month is printed plus one because DatePicker months start at 0.
                        birthdayView.setText("1934/"
                                + (Integer.valueOf(selectedMonth).intValue() + 1) + "/"
                                + selectedDay);
                    } else {
                        birthdayView.setText(selectedYear + "/"
                                + (Integer.valueOf(selectedMonth).intValue() + 1) + "/"
                                + selectedDay);
                    }
                } catch (Exception e) {
                    birthdayView.setText(selectedYear + "/"
                            + (Integer.valueOf(selectedMonth).intValue() + 1) + "/"
                            + selectedDay);
                }
            }
        }
    };

    /**
     * Builds the register request. Every form value comes in as a String, and location, device
     * data and fixed fields are added before the form map is handed to RequestManager.
     */
    private void submitRegister(String mobile, String password,
                                String nickname, String sex, String age, String country, String province, String city,
                                String height, String education, String vocation) {

        // Old nickname and occupation tips are hidden so that only errors from this reply show
        // afterwards.
        nickNameErrorTip.setVisibility(View.GONE);
        workErrorTip.setVisibility(View.GONE);
        TelephonyManager tm = (TelephonyManager) getWindow().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Either value can be null; StringBuilder.append then adds the text "null", so the data
        // string still has six "|"-separated fields.
        String deviceId = tm.getDeviceId();
        String phoneNumber = tm.getLine1Number();
        String mtype = android.os.Build.MODEL; // 手机型号
        String cpuabi = android.os.Build.VERSION.RELEASE;
        // Data layout is
        // deviceId|line1Number|Build.MODEL|Build.VERSION.RELEASE|appVersion|channel.
        // handleRegisterResult later stores it under "deveces_imformation".
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId).append("|").append(phoneNumber).append("|")
                .append(mtype).append("|").append(cpuabi).append("|")
                .append(appVersion).append("|")
                .append(getText(R.string.channel));
        String sessionId = getSharedPreferences(
                "userinformation", Context.MODE_APPEND)
                .getString("sessionid", "");
        HashMap<String, String> params = new HashMap<String, String>();
        // Latitude and longitude are only sent when the app has a non-empty value, so the server
        // may get neither, one or both.
        if (!TextUtils.isEmpty(app.getLatitude())) {
            params.put("lat", app.getLatitude());
        }
        if (!TextUtils.isEmpty(app.getLongitude())) {
            params.put("lng", app.getLongitude());
        }
        params.put("data", sb.toString());
        params.put("mobile", mobile);
        params.put("passwd", password);
        // Each ASCII quote becomes a curly quote and "<" becomes the full-width "＜". For example,
        // a"b<c'd is sent as a“b＜c‘d.
        nickname = nickname.replaceAll("'", "‘").replaceAll("\"", "“").replaceAll("<","＜");
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("age", age);
        params.put("country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("height", height);
        params.put("education", education);
        params.put("vocation", vocation);
        params.put("safecode", safeCode);
        // Fixed request type sent with every registration from this screen.
        params.put("type", "1");
        // The reply reaches onResult with ServerConfig.registerAction. handleRegisterResult then
        // reads data, sex, nickname, age, mobile and passwd from the params map passed to it.
        RequestManager.getInstance().sendRequest(getApplicationContext(), false,
                params, false, ServerConfig.registerAction,
                ServerConfig.registerUrl, this, true);
    }

    /**
     * 处理注册结果
     *
     * @param allObject
     */
    private void handleRegisterResult(Map<String, String> params,
                                      JSONObject allObject) {
        // Branches on the integer "isfalse". Beyond the codes noted below: -5 flags the
        // occupation, -6 flags other content, -7 asks for a birthday, -8 and -9 show fixed toasts.
        // Any other nonzero code shows nothing.
        try {

            // getInt throws JSONException when "isfalse" is missing or not numeric; the catch
            // below swallows it and the finally still runs.
            resultCode = allObject.getInt("isfalse");
            // 正确：0 账号已存在:-1，密码为空：-2,昵称为空：-3
            // -4： 昵称为敏感词
            if (resultCode == 0) {
                // On success, the account fields are written to the "userinformation" preferences,
                // together with booleans exit=false, login=true and autologin=true.
                Map<String, String> saveData = new HashMap<String, String>();
                String uid = allObject.getString("uid");
                String url = allObject.getString("node_url");
                saveData.put("uid", uid);
                saveData.put("node_url", url);
                // Wall-clock time in milliseconds since the epoch at the moment the reply is
                // handled.
                saveData.put("login_timer", String.valueOf(System.currentTimeMillis()));
                saveData.put("firstvip", "0");
                saveData.put("isfee", "0");
                saveData.put("isrefer", "false");
                saveData.put("face_flag", "0");
                // Stores the same "|"-joined device string built in submitRegister, taken back
                // from the request params.
                saveData.put("deveces_imformation", params.get("data"));
                saveData.put("sex", params.get("sex"));
                saveData.put("nickname", params.get("nickname"));
                saveData.put("age", params.get("age"));
                saveData.put("username", params.get("mobile"));
                saveData.put("password", params.get("passwd"));
                app.setFirstVip("0");

                Map<String, Boolean> datas = new HashMap<String, Boolean>();
                datas.put("exit", false);
                datas.put("login", true);
                datas.put("autologin", true);
                PreferenceStore.getInstance().putAll(saveData, "userinformation", getApplicationContext(), datas);

                app.setUid(uid);
                app.setSex(params.get("sex"));
                app.setNickName(params.get("nickname"));
                app.setAge(params.get("age"));
                app.setNodeUrl(url);
                // "htmlurl" has its own try block, so a reply without it still reaches
                // onRegisterSuccess.
                try {
                    String htmlUrl = allObject.getString("htmlurl");
                    PrefsHelper.put(getApplicationContext(), "htmlurl", htmlUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onRegisterSuccess(uid);
            } else if (-1 == resultCode) {
                // The same mobile and password are reused for a login. onResult sends replies
                // tagged loginAction to handleCheckResult.
                doLogin(this, params.get("mobile"), params.get("passwd"));
            } else if (-2 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.password_is_empty),
                        Toast.LENGTH_SHORT).show();
            } else if (-3 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.nickname_is_empty),
                        Toast.LENGTH_SHORT).show();
            } else if (-4 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.content_illegal_words),
                        Toast.LENGTH_SHORT).show();
                // Shows the flagged-nickname tip, scrolls to the top and makes the nickname field
                // focusable again, since initViews disables that. It then puts the cursor after
                // the last character and opens the keyboard.
                nickNameErrorTip.setVisibility(View.VISIBLE);
                nickNameErrorTip.setText(getString(R.string.content_illegal_words));
                scrollView.scrollTo(0, 0);
                nickNameInput.setFocusable(true);
                nickNameInput.setFocusableInTouchMode(true);
                nickNameInput.requestFocus();
                nickNameInput.setSelection(nickNameInput.getText().toString().length());
                InputMethodManager imnm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imnm.showSoftInput(this.nickNameInput, 0);
            } else if (-5 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.work_content_illegal),
                        Toast.LENGTH_SHORT).show();
                // Only the occupation tip is shown here; focus and scroll are left unchanged.
                workErrorTip.setVisibility(View.VISIBLE);
                workErrorTip.setText(getString(R.string.work_content_illegal));
            } else if (-6 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.sth_contents_illegal_words),
                        Toast.LENGTH_SHORT).show();
                otherErrorTip.setVisibility(View.VISIBLE);
                otherErrorTip
                        .setText(getString(R.string.sth_contents_illegal_words));
            } else if (-7 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.select_birthday), Toast.LENGTH_SHORT)
                        .show();
            } else if (-8 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        "注册时出现异常，请返回重试。", Toast.LENGTH_SHORT)
                        .show();
            } else if (-9 == resultCode) {
                Toast.makeText(getApplicationContext(),
                        "注册超时，请重新注册！", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a caught exception. The button stays disabled only for
            // 0, because that path has already moved on to RegisterThird.
            if (resultCode != 0) {
                nextButton.setClickable(true);

            }
        }
    }

    /**
     * Handles the login reply sent after code -1. When isfalse is 0, it runs the inherited
     * handleLoginResult and then the same success steps as a new registration; any other value
     * opens the error dialog that leads to login.
     */
    private void handleCheckResult(JSONObject allObject, Map<String, String> params) {
        try {
            int resultData = allObject.getInt("isfalse");

            if (resultData == 0) {//手机号码不存在，直接注册。
                // Read before handleLoginResult, so a reply without "uid" throws JSONException,
                // which is caught below, and no success steps run.
                String uid = allObject.getString("uid");
                handleLoginResult(allObject, params);
                onRegisterSuccess(uid);
            } else {
                //手机号码已存在，跳转到登录是
                String errorValue = getString(R.string.mobile_has_registed);
                showRegisterError(errorValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the string has at least one digit anywhere: "ab1" gives true, "" and "abc" give
     * false. Passing null throws NullPointerException from matcher.
     */
    public static boolean containsDigit(String s) {
        return Pattern.compile("\\d").matcher(s).find();
    }

    /**
     * Shows a one-button dialog. Its confirm handler saves the entered mobile and password into
     * "userinformation", opens LoginActivity with type "1", and closes this screen and the others
     * it tracks.
     */
    private void showRegisterError(String errorValue) {
        try {
            PublicAlertDialog publicAlertDialog = new PublicAlertDialog(this);
            // show() runs before the title, button and message are set, and the setters then work
            // on the dialog that is already shown.
            publicAlertDialog.show();
            publicAlertDialog.setTitleText("注册失败");
            publicAlertDialog.setConfirmText("确定");
            publicAlertDialog.getMessageView().setText(errorValue);
            publicAlertDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Flag read by RegisterActivity; set before the sub-activities are finished.
                    RegisterActivity.clearOnResume = true;
                    finishSubActivities();
                    SharedPreferences user = getSharedPreferences(
                            "userinformation", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = user.edit();
                    editor.putString("username", mobile);
                    editor.putString("password", password);
                    editor.putBoolean("exit", false);
                    // commit() writes synchronously, so the stored username and password are on
                    // disk before LoginActivity starts.
                    editor.commit();
                    Intent loginIntent = new Intent(RegisteSecondActivity.this,
                            LoginActivity.class);
                    loginIntent.putExtra("type", "1");
                    startActivity(loginIntent);
                    finishOtherActivities();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the app as registered, logged in and auto-login, clears the cached list, and registers
     * the uid with the socket layer. It then starts location updates, opens RegisterThird and
     * records the step and config flags. The form draft in PrefsHelper is reset at the end.
     */
    private void onRegisterSuccess(String uid) {
        FreeActivity.needResetPage = true;

        app.setRegistered(true);
        app.setLoggedIn(true);
        app.setAutoLogin(true);
        app.setShowGuide(true);
        app.setCanChat(true);

        // 重置cachedList，清空现有数据
        if (app != null && app.getCachedList() != null) {
            app.getCachedList().clear();
        }
        registerSocketUid(uid);

        // Analytics event with id "register_second", label "pass" and count 1.
        StatService.onEvent(this, "register_second", "pass", 1);

        LocationManager.getInstance().start2(getApplicationContext());
        app.setRegisterDone(true);

        Intent intent = new Intent(RegisteSecondActivity.this,
                RegisterThird.class);
        startActivity(intent);
        // Step 2 is recorded right after RegisterThird is started.
        app.setStep(2);
        ConfigManager.getInstance().setRegisterFlag(true);
        ConfigManager.getInstance().setFirstLaunch(true);

        // With "saveRegister" false, initViews skips the whole restore block the next time this
        // screen opens. The other keys are set to "" or false, which the restore code treats as no
        // value.
        PrefsHelper.put(getApplicationContext(),"saveRegister",false);
        PrefsHelper.put(getApplicationContext(),"textViewSex","");
        PrefsHelper.put(getApplicationContext(),"textViewbirthday","");
        PrefsHelper.put(getApplicationContext(),"textViewarea","");
        PrefsHelper.put(getApplicationContext(),"textViewHeight","");
        PrefsHelper.put(getApplicationContext(),"countryNumber","");
        PrefsHelper.put(getApplicationContext(),"cityNumber","");
        PrefsHelper.put(getApplicationContext(),"areaNumber","");
        PrefsHelper.put(getApplicationContext(),"edittextWork","");
        PrefsHelper.put(getApplicationContext(),"educationNumber","");
    }

    /**
     * Finds every view and wires the listeners, hint and length checks. It also reads appVersion
     * and, when a draft is flagged in PrefsHelper, fills the fields from it. onCreate calls it
     * before the Bundle restore, so restored instance state overrides the draft.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        nickNameErrorTip = (TextView) findViewById(R.id.wangming_error_tishi);
        nickNameInput = (EditText) findViewById(R.id.nick_name_value);
        nickNameInput.setOnEditorActionListener(this);
        nickNameInput.setOnClickListener(this);
        final View atLeastNameLayout = findViewById(R.id.atLeastName);
        final View atLeastNameOneLayout = findViewById(R.id.atLeastNameOne);
        // Hides the keyboard using the nickname field's window token.
        openAuthorPage();
        // The nickname field starts out non-focusable. A tap therefore reaches onClick, which
        // makes it focusable and opens the keyboard through focusAndShowKeyboard.
        nickNameInput.setFocusable(false);
        nickNameInput.setFocusableInTouchMode(false);
        nickNameInput.requestFocus();
        // On focus gain the two nickname hint views are hidden and the form scrolls to the top
        // after 500 ms through message 2222.
        nickNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atLeastNameLayout.setVisibility(View.GONE);
                    atLeastNameOneLayout.setVisibility(View.GONE);
                    Message msg = new Message();
                    msg.what = 2222;
                    handler.sendMessageDelayed(msg, 500);
                }
            }
        });
        // Shows the too-long tip when the trimmed nickname has more than 12 chars. A 13-char name
        // shows it and a 12-char name hides it. onTextChanged and afterTextChanged run the same
        // check, so the tip follows every edit.
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String contents = nickNameInput.getText().toString().trim();
                    // This counts chars, while validateAndSubmit limits GBK bytes to 24. So 20
                    // ASCII letters show this tip yet still pass submission, and 13 double-byte
                    // chars fail both checks.
                    if (contents.length() > 12) {
                        nickNameErrorTip.setText(R.string.register_nick_dayu);
                        nickNameErrorTip.setVisibility(View.VISIBLE);
                    } else {
                        nickNameErrorTip.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String contents = nickNameInput.getText().toString().trim();
                    if (contents.length() > 12) {
                        nickNameErrorTip.setText(R.string.register_nick_dayu);
                        nickNameErrorTip.setVisibility(View.VISIBLE);
                    } else {
                        nickNameErrorTip.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sexLayout = (RelativeLayout) findViewById(R.id.relative_sex);
        sexLayout.setOnClickListener(this);
        sexView = (TextView) findViewById(R.id.register_sex_val);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_relative);
        birthdayLayout.setOnClickListener(this);
        birthdayView = (TextView) findViewById(R.id.register_birthday_val);
        areaLayout = (RelativeLayout) findViewById(R.id.relative_area);
        areaLayout.setOnClickListener(this);
        areaView = (TextView) findViewById(R.id.register_area_val);
        heightLayout = (RelativeLayout) findViewById(R.id.relative_height);
        heightLayout.setOnClickListener(this);
        heightView = (TextView) findViewById(R.id.register_height_val);
        educationLayout = (RelativeLayout) findViewById(R.id.relative_education);
        educationLayout.setOnClickListener(this);
        educationView = (TextView) findViewById(R.id.register_education_val);
        workInput = (EditText) findViewById(R.id.register_work_val);
        workInput.setOnClickListener(this);
        workInput.setFocusable(false);
        workInput.setFocusableInTouchMode(false);
        workInput.requestFocus();
        final View atLeastWorkView = findViewById(R.id.ttatLeastWork);
        workErrorTip = (TextView) findViewById(R.id.zhiye_error_tishi);

        scrollView = (ScrollView) findViewById(R.id.scroller_layout);
        workInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atLeastWorkView.setVisibility(View.GONE);
                    workErrorTip.setVisibility(View.GONE);
                    Logger.debug("TAG", "职业获得焦点....");
                    Message msg = new Message();
                    msg.what = 1111;
                    handler.sendMessageDelayed(msg, 500);

                }
            }
        });
        // Hides the occupation hint on every focus change, gain or loss. On gain it also hides the
        // occupation tip and scrolls to the bottom after 500 ms through message 1111.
        workInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                atLeastWorkView.setVisibility(View.GONE);
                if (hasFocus) {
                    workErrorTip.setVisibility(View.GONE);
                    Message msg = new Message();
                    msg.what = 1111;
                    handler.sendMessageDelayed(msg, 500);
                }

            }
        });

        // The form scrolls to the top whenever the new height is at least the old one; a shrinking
        // height leaves the scroll position alone.
        ResizeLinearLayout parent = (ResizeLinearLayout) findViewById(R.id.parent);
        parent.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // 101: height shrank, 102: unchanged or grew
                int change = h < oldh ? 101 : 102;
                if (change == 102) {
                    scrollView.scrollTo(0, 0);
                }
            }
        });

        // Shows the occupation too-long tip while typing. The same 12-char limit is checked again
        // in validateAndSubmit on the cleaned text.
        workInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String coontent = workInput.getText().toString().trim();
                    if (coontent.length() > 12) {
                        workErrorTip.setText(getString(R.string.work_more_than_twelve));
                        workErrorTip.setVisibility(View.VISIBLE);
                    } else {
                        workErrorTip.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // beforeTextChanged sees the text before the edit and counts GBK bytes halved. For
            // example, 13 double-byte chars give 26 / 2 = 13 > 12, while 25 ASCII bytes give 12.
            // onTextChanged runs after it on the new text, so the char-count result decides the
            // final tip state.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                atLeastWorkView.setVisibility(View.GONE);
                try {
                    String coontent = workInput.getText().toString().trim();
                    // A device without the GBK charset throws UnsupportedEncodingException; it is
                    // printed and the tip is left as it was.
                    int length = coontent.getBytes("gbk").length;
                    if (length / 2 > 12) {
                        workErrorTip.setText(R.string.work_more_than_twelve);
                        workErrorTip.setVisibility(View.VISIBLE);
                    } else {
                        workErrorTip.setVisibility(View.GONE);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                atLeastWorkView.setVisibility(View.GONE);
            }
        });
        otherErrorTip = (TextView) findViewById(R.id.shuidian_error_tishi);

        nextButton = (Button) findViewById(R.id.register_sencode_next);
        nextButton.setOnClickListener(this);
        returnButton = (Button) findViewById(R.id.register_sencode_return);
        returnButton.setOnClickListener(this);
        // Build.VERSION.SDK is the API level as a string; over-scroll glow is turned off only
        // above level 9.
        int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        if (sdkVersion > 9) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        appVersion = getApplicationContext().getResources().getString(
                R.string.version);

        // Restores the draft that closeActivity saved. Each TextView gets its saved text unless it
        // is empty or equals the register_qxz placeholder, in which case the placeholder is shown.
        if (PrefsHelper.get(getApplicationContext(),
                "saveRegister", Boolean.class)) {
            if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                    "edittextNickName", String.class))) {
                // A one-space hint and hidden hint views keep the hint layouts from covering the
                // restored nickname.
                nickNameInput.setHint(" ");
                nickNameInput.setText("");
                findViewById(R.id.atLeastName).setVisibility(View.GONE);
                findViewById(R.id.atLeastNameOne).setVisibility(View.GONE);
                nickNameInput.setText(PrefsHelper.get(appContext,
                        "edittextNickName", String.class));
            }

            if (sexView != null) {
                String sex = PrefsHelper.get(appContext,
                        "textViewSex", String.class);
                if (!TextUtils.isEmpty(sex) && !getText(R.string.register_qxz).toString().equals(sex)) {
                    sexView.setText("");
                    sexView.setText(sex);
                } else {
                    sexView.setText(getText(R.string.register_qxz).toString());
                }
            }

            if (birthdayView != null) {
                String birthday = PrefsHelper.get(appContext,
                        "textViewbirthday", String.class);
                if (!TextUtils.isEmpty(birthday) && !getText(R.string.register_qxz).toString().equals(birthday)) {
                    birthdayView.setText("");
                    birthdayView.setText(birthday);

                } else {
                    birthdayView
                            .setText(getText(R.string.register_qxz).toString());

                }
            }

            if (areaView != null) {
                String area = PrefsHelper.get(appContext,
                        "textViewarea", String.class);
                if (!TextUtils.isEmpty(area) && !getText(R.string.register_qxz).toString().equals(area)) {
                    areaView.setText("");
                    areaView.setText(area);
                } else {
                    areaView.setText(getText(R.string.register_qxz).toString());
                }
            }
            // Codes are replaced only by non-empty saved values, so the defaults "100", "" and ""
            // stay in place otherwise.
            if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                    "countryNumber", String.class))) {
                countryCode = PrefsHelper.get(appContext,
                        "countryNumber", String.class);
            }
            if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                    "cityNumber", String.class))) {
                cityNumber = PrefsHelper.get(appContext,
                        "cityNumber", String.class);
            }
            if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                    "areaNumber", String.class))) {
                areaNumber = PrefsHelper.get(appContext,
                        "areaNumber", String.class);
            }
            if (heightView != null) {
                String height = PrefsHelper.get(appContext,
                        "textViewHeight", String.class);
                if (!TextUtils.isEmpty(height) && !getText(R.string.register_qxz).toString().equals(height)) {
                    heightView.setText("");
                    heightView.setText(height);
                } else {
                    heightView
                            .setText(getText(R.string.register_qxz).toString());
                }
            }

            // Education text is saved whenever it is non-empty, so the placeholder itself can be
            // saved; the placeholder check here shows it as unset again.
            if (educationView != null) {
                String textViewEducation = PrefsHelper.get(appContext, "textViewEducation", String.class);
                if (!TextUtils.isEmpty(textViewEducation) && !getText(R.string.register_qxz).toString().equals(textViewEducation)) {
                    educationView.setText("");
                    educationView.setText(textViewEducation);
                } else {
                    educationView.setText(getText(R.string.register_qxz).toString());
                }
            }
            if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                    "educationNumber", String.class))) {
                educationCode = PrefsHelper.get(appContext,
                        "educationNumber", String.class);
            }

            if (workInput != null) {
                if (!TextUtils.isEmpty(PrefsHelper.get(appContext,
                        "edittextWork", String.class))) {
                    workInput.setText("");
                    workInput.setText(PrefsHelper.get(appContext,
                            "edittextWork", String.class));
                }

            }
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The order is:
     * nickname empty, nickname empty after cleaning, nickname over 24 GBK bytes, then sex, age,
     * area, height and education still unset, then occupation empty, empty after cleaning, or over
     * 12 chars. Only when every check passes does it lock the button and call submitRegister.
     */
    private void validateAndSubmit() {
        try {
            String nickname = nickNameInput.getText().toString().trim();
            Pattern pattern2 = Pattern.compile("[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]");
            Matcher matcher2 = pattern2.matcher(nickname);
            boolean flag2 = matcher2.find();
            Pattern p6 = Pattern.compile("([\u4E00-\u9FA5]*|[\\w]*|[\\d]*|[^\\s])");
            Matcher m6 = p6.matcher(nickname);
            boolean checkNickName = m6.matches();

            Pattern havNumber = Pattern.compile("[0-9]*");
            Matcher m = havNumber.matcher(nickname);
            boolean isNumber = m.matches();

            // An empty trimmed nickname shows the tip, focuses the field with the keyboard open
            // and toasts the same message.
            if (nickname == null || "".equals(nickname)) {
                nickNameErrorTip.setVisibility(View.VISIBLE);
                nickNameErrorTip.setText(R.string.register_nick_null);
                focusAndShowKeyboard(nickNameInput);
                Toast.makeText(RegisteSecondActivity.this, R.string.register_nick_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A leading space is added before stripInvalidChars and trimmed off afterwards. A name
            // that TextCleaner reduces to nothing gets the registeremoj_name toast.
            String nick = TextCleaner.stripInvalidChars(" " + nickNameInput.getText().toString().trim());
            if(TextUtils.isEmpty(nick.trim())){
                focusAndShowKeyboard(nickNameInput);
                Toast.makeText(getApplicationContext(), R.string.registeremoj_name, Toast.LENGTH_SHORT).show();
                return;
            }
            // In GBK, ASCII takes one byte and common CJK chars take two, so the 24-byte limit
            // allows 24 ASCII or 12 CJK chars. For example, 12 CJK chars plus one letter is 25
            // bytes and is rejected.
            if (nick.trim().getBytes("gbk").length > 24) {
                nickNameErrorTip.setVisibility(View.VISIBLE);
                nickNameErrorTip.setText(R.string.register_nick_dayu);
                focusAndShowKeyboard(nickNameInput);
                Toast.makeText(RegisteSecondActivity.this,R.string.register_nick_dayu,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String sexVal = sexView.getText().toString();
            // Any label other than the literal, including the placeholder, maps to "0". Unset sex
            // is then caught by the please_select check below.
            if ("男".equals(sexVal)) {
                sex = "1";
            } else {
                sex = "0";
            }

            // Age is sent as whatever text the age dialog put in birthdayView, not as a parsed
            // number.
            String age = birthdayView.getText().toString();
            String area = areaView.getText().toString();
            String heightVal = heightView.getText().toString();
            String educationVal = educationView.getText().toString();
            // Picker fields count as unset when they are empty or equal R.string.please_select;
            // each unset field gets its own toast.
            if (getString(R.string.please_select).equals(sexVal) || "".equals(sexVal)) {
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.select_sexual), Toast.LENGTH_SHORT).show();
                return;
            }
            if (getString(R.string.please_select).equals(age) || "".equals(age)) {
                Toast.makeText(RegisteSecondActivity.this,
                        R.string.select_birthday, Toast.LENGTH_SHORT).show();
                return;
            }
            if (getString(R.string.please_select).equals(area) || "".equals(area)) {
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.select_country), Toast.LENGTH_SHORT).show();
                return;
            }
            if (getString(R.string.please_select).equals(heightVal) || "".equals(heightVal)) {
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.select_height), Toast.LENGTH_SHORT).show();
                return;
            }
            if (getString(R.string.please_select).equals(educationVal) || "".equals(educationVal)) {
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.select_education_background), Toast.LENGTH_SHORT).show();
                return;
            }
            // The raw text is used for the empty check, while the cleaned copy voca is what gets
            // sent.
            String vocation = workInput.getText().toString();
            Pattern workPattern = Pattern.compile("([\u4E00-\u9FA5]*|[\\w]*|[^\\s])");
            Matcher workMatcher = workPattern.matcher(vocation);
            boolean vocationFlag = workMatcher.matches();
            Matcher workMatcher2 = pattern2.matcher(vocation);
            boolean vocationFlag2 = workMatcher2.find();
            boolean isNumber2 = containsDigit(vocation);
            if (vocation == null || "".equals(vocation)) {
                workErrorTip.setVisibility(View.VISIBLE);
                workErrorTip
                        .setText(getString(R.string.work_cannot_be_empty));
                focusAndShowKeyboard(workInput);
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.work_cannot_be_empty),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String voca = TextCleaner.stripInvalidChars(" " + workInput.getText().toString().trim());
            if(TextUtils.isEmpty(voca.trim())){
                focusAndShowKeyboard(workInput);
                Toast.makeText(getApplicationContext(), R.string.workemoj_name, Toast.LENGTH_SHORT).show();
                return;
            }
            // "<" becomes full-width "＜" before the length check, so that swap does not change the
            // count.
            voca = voca.replace("<", "＜");
            if (voca.trim().length() > 12) {
                workErrorTip.setVisibility(View.VISIBLE);
                workErrorTip
                        .setText(getString(R.string.work_more_than_twelve));
                focusAndShowKeyboard(workInput);
                Toast.makeText(RegisteSecondActivity.this,
                        getString(R.string.work_more_than_twelve),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // From here the button stays disabled until onError2, onResultWithCode, the finally in
            // handleRegisterResult or the catch below re-enables it.
            progressBar.setVisibility(View.VISIBLE);
            nextButton.setClickable(false);
            // Outside "100", province and city are sent as "0" and countryCode holds the district
            // code picked in the area dialog. substring(0, 3) keeps the first three chars of the
            // height label, so a label shorter than three chars throws, and the catch below
            // handles it.
            if (!"100".equals(countryCode)) {
                submitRegister(mobile, password, nick.trim(), sex, age,
                        countryCode, "0", "0", heightVal.substring(0, 3),
                        educationCode, voca.trim());
            } else {
                submitRegister(mobile, password, nick.trim(), sex, age, "100",
                        areaNumber, cityNumber, heightVal.substring(0, 3),
                        educationCode, voca.trim());
            }

        } catch (Exception e) {
            // Any exception here, such as UnsupportedEncodingException from the GBK byte count,
            // undoes the progress bar and button lock.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            nextButton.setClickable(true);
        }
    }

    /**
     * List positions 0 to 5 map to codes "1" to "6" and their display strings. Any other position
     * leaves both unchanged.
     */
    private void showEducationDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.register_selsect_education))
                .setItems(R.array.education_regeist,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        educationView
                                                .setText(R.string.zhuan_educations);
                                        educationCode = "1";
                                        break;

                                    case 1:
                                        educationView
                                                .setText(R.string.zhuan_educationsss);
                                        educationCode = "2";
                                        break;

                                    case 2:
                                        educationView
                                                .setText(R.string.ben_educationss);
                                        educationCode = "3";
                                        break;

                                    case 3:
                                        educationView
                                                .setText(R.string.shuo_educationss);
                                        educationCode = "4";
                                        break;
                                    case 4:
                                        educationView
                                                .setText(R.string.bo_educationss);
                                        educationCode = "5";
                                        break;
                                    case 5:
                                        educationView
                                                .setText(R.string.boshihou_educationss);
                                        educationCode = "6";
                                        break;
                                }
                            }
                        }).create().show();
    }

    /**
     * Checked row for the height dialog, kept between openings of the dialog.
     */
    int heightIndex;

    /**
     * Chooses the preselected height row, then opens a single-choice dialog that writes the picked
     * label into heightView. When the field still shows the placeholder, row 30 is used if sex is
     * empty or matches the literal, otherwise row 20. An exact match of the current label in the
     * array overrides that default.
     */
    private void showHeightDialog() {
        String heightText = heightView.getText().toString();
        String sex = sexView.getText().toString().trim();
        if (getResources().getString(R.string.register_qxz).equals(heightText)) {
            if (TextUtils.isEmpty(sex) || "男".equals(sex)) {
                heightIndex = 30;
            } else {
                heightIndex = 20;
            }
        }

        final String[] heights = getResources().getStringArray(R.array.heigh);
        // The placeholder never matches an array entry, so the default set above stands. A label
        // not in the array keeps the previous index.
        for (int i = 0; i < heights.length; i++) {
            if (heightText.equals(heights[i])) {
                heightIndex = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.register_selsect_height))
                .setSingleChoiceItems(R.array.heigh, heightIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                heightView.setText(heights[which]);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Codes last reported by the two spinners; the confirm button copies them into countryCode or
     * into areaNumber and cityNumber.
     */
    String provinceCode = "10001";
    String districtCode = "1000101";

    /**
     * Builds a two-spinner province and city picker, preselected from the current area text. The
     * province listener swaps the city list and tracks provinceCode, and the city listener tracks
     * districtCode. Confirm writes the text and the codes.
     */
    private void showAreaDialog() {
        StringBuilder changArea = new StringBuilder();
        String[] provinceArray;
        View view = LayoutInflater.from(this).inflate(R.layout.search_area_item,
                null);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner4);
        final Spinner spinner1 = (Spinner) view.findViewById(R.id.spinner5);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.register_province_temp,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.select_province));
        spinner.setAdapter(adapter);
        String areaCode = areaView.getText().toString();
        // Area text is split on "-". One part means the other_country group with that part as the
        // city, and two parts give province and city. With three or more parts, both defaults are
        // kept.
        provinceArray = areaCode.split("-");
        ArrayAdapter<CharSequence> adapter1;
        // Default province label, matched against the spinner entries when the area is still the
        // placeholder or cannot be parsed.
        String provinceStrNumber = "北京";
        String districtCity = "";
        if (!getResources().getString(R.string.register_qxz).equals(areaCode)) {
            // 居住地不为设置置切换
            if (provinceArray.length == 1) {
                provinceStrNumber = getString(R.string.other_country);
                changArea.append(provinceArray[0]);
                districtCity = changArea.toString();
            } else if (provinceArray.length == 2) {
                provinceStrNumber = provinceArray[0];
                districtCity = provinceArray[1];
            }
        }
        // Selects the first spinner entry whose text equals the province label; if none matches,
        // the spinner keeps its first entry.
        for (int i = 0; i < spinner.getCount(); i++) {

            if (provinceStrNumber.equals(spinner.getItemAtPosition(i)
                    .toString())) {
                spinner.setSelection(i, true);
                break;
            }
        }

        // The city list is built for the province label, not for the position that ended up
        // selected.
        adapter1 = RegionHelper.createCityAdapter(this, provinceStrNumber);
        spinner1.setAdapter(adapter1);

        for (int i = 0; i < spinner1.getCount(); i++) {
            if (districtCity.equals(spinner1.getItemAtPosition(i).toString())) {
                spinner1.setSelection(i, true);
                break;
            }
        }
        spinner1.setPrompt(getString(R.string.select_town));
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // register_province_temp_num must line up with register_province_temp by index,
                // because the selected position is used directly as the index into it.
                String[] provinceNumbers = getResources().getStringArray(
                        R.array.register_province_temp_num);
                provinceCode = provinceNumbers[arg2];
                String provinceStr = spinner.getSelectedItem().toString();
                // Choosing a province replaces the city adapter, so the city spinner resets to the
                // new list's first entry.
                ArrayAdapter<CharSequence> adapter = RegionHelper.createCityAdapter(
                        RegisteSecondActivity.this, provinceStr);

                spinner1.setAdapter(adapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                String provinceStr = spinner.getSelectedItem().toString();
                // RegionHelper.getCityNumbers must return codes in the same order as
                // createCityAdapter's entries for this index lookup to work.
                String cityNumbers[] = RegionHelper.getCityNumbers(RegisteSecondActivity.this,
                        provinceStr);
                districtCode = cityNumbers[arg2];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.register_select_areaa))
                .setView(view)
                .setPositiveButton(getText(R.string.trues),

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                spinner.getSelectedItem().toString();
                                String provinceReal = spinner
                                        .getSelectedItem().toString();
                                String provinceStr = "";
                                // For the other_country entry the text is only the city; otherwise
                                // it is "province-city", which showAreaDialog can split again
                                // later.
                                if (provinceReal
                                        .equals(getText(R.string.other_country))) {
                                    provinceStr = "";
                                } else {
                                    provinceStr = getString(R.string.china);
                                    provinceStr = provinceReal + "-";

                                }
                                // Commas are removed from the city label before it is shown.
                                String districtStr = spinner1
                                        .getSelectedItem().toString()
                                        .replace(",", "");
                                areaView.setText(provinceStr
                                        + districtStr);

                                // When provinceCode is "10035", the district code becomes
                                // countryCode and areaNumber and cityNumber keep their old values.
                                // Any other province resets countryCode to "100" and stores both
                                // codes.
                                if ("10035".equals(provinceCode)) {
                                    countryCode = districtCode;
                                } else {
                                    countryCode = "100";
                                    areaNumber = provinceCode;
                                    cityNumber = districtCode;
                                }
                            }
                        }).setNeutralButton(getText(R.string.falses), null)
                .create().show();
    }

    /**
     * Preselects the current age label in age_register and writes the picked entry back into
     * birthdayView. While the field shows the placeholder, the literal default label is looked up
     * instead.
     */
    private void showAgeDialog() {
        final String[] ages = getResources().getStringArray(R.array.age_register);
        String age = birthdayView.getText().toString();
        if (getResources().getString(R.string.register_qxz).equals(age)) {
            age = "25岁";
        }

        for (int i = 0; i < ages.length; i++) {
            if (age.equals(ages[i])) {
                ageIndex = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_age))
                .setSingleChoiceItems(R.array.age_register, ageIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                birthdayView.setText(ages[which]);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Inputs start non-focusable, so focus is enabled before requestFocus. showSoftInput is then
     * called with flags 0.
     */
    public void focusAndShowKeyboard(final EditText myEditText) {
        myEditText.setFocusable(true);
        myEditText.setFocusableInTouchMode(true);
        myEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(myEditText, 0);
    }

    /**
     * After the base class handles the error, the loading bar is hidden and the next button
     * becomes clickable again.
     */
    @Override
    public void onError2(String action, VolleyError error, Map<String, String> params, boolean neededCache, Object networkResponse) {
        super.onError2(action, error, params, neededCache, networkResponse);
        progressBar.setVisibility(View.GONE);
        nextButton.setClickable(true);
    }

    /**
     * Replies that arrive through the code-carrying callback also end the loading state and free
     * the next button.
     */
    @Override
    public void onResultWithCode(String action, JSONObject allobject, String code, Map<String, String> parmars, boolean fromCache, Object networkResponse) {
        super.onResultWithCode(action, allobject, code, parmars, fromCache, networkResponse);
        progressBar.setVisibility(View.GONE);

        nextButton.setClickable(true);
    }


    /**
     * Only hides the loading bar and dispatches by action. Button state for registration is set by
     * the finally in handleRegisterResult.
     */
    @Override
    public void onResult(String action, JSONObject allobject, Map<String, String> parmars, boolean fromCache, Object networkResponse) {
        super.onResult(action, allobject, parmars, fromCache, networkResponse);
        progressBar.setVisibility(View.GONE);
        if (ServerConfig.registerAction.equals(action)) {
            handleRegisterResult(parmars, allobject);
        } else if (action.equals(ServerConfig.loginAction)) {
            handleCheckResult(allobject, parmars);
        }
    }

    /**
     * IME_NULL, an Enter key with no editor action, hides the keyboard. Returning true for every
     * action tells the framework the action was handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_NULL:
                openAuthorPage();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // StatService onResume and onPause are paired so the analytics library can time the page.
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Hides the keyboard for the whole window, since the nickname field's token identifies the
     * window rather than a single field.
     */
    public void openAuthorPage() {
        InputMethodManager imnm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imnm.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);
    }

    /**
     * Saves the form into PrefsHelper under the same keys that initViews reads, then sets
     * "saveRegister" to true last. A key is written only when its value is non-empty and not the
     * placeholder, so a cleared field keeps its previously stored value. Exceptions are printed
     * and the rest of the save is skipped.
     */
    public void closeActivity() {
        try {
            if (nickNameInput != null) {
                if (!TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "edittextNickName", nickNameInput.getText().toString().trim());
                }
            }
            if (sexView != null) {
                if (!getText(R.string.register_qxz).toString()
                        .equals(sexView.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "textViewSex", sexView.getText().toString().trim());
                }
            }
            if (birthdayView != null) {
                if (!getText(R.string.register_qxz).toString()
                        .equals(birthdayView.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "textViewbirthday", birthdayView.getText().toString().trim());
                }
            }
            if (areaView != null) {
                if (!getText(R.string.register_qxz).toString()
                        .equals(areaView.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "textViewarea", areaView.getText().toString().trim());
                }
            }
            if (!TextUtils.isEmpty(countryCode)) {
                PrefsHelper.put(getApplicationContext(), "countryNumber", countryCode);
            }

            if (!TextUtils.isEmpty(cityNumber)) {
                PrefsHelper.put(getApplicationContext(), "cityNumber", cityNumber);
            }
            if (!TextUtils.isEmpty(areaNumber)) {
                PrefsHelper.put(getApplicationContext(), "areaNumber", areaNumber);
            }
            if (heightView != null) {
                if (!getText(R.string.register_qxz).toString()
                        .equals(heightView.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "textViewHeight", heightView.getText().toString().trim());
                }
            }

            // Unlike the other TextViews, education is saved whenever it is non-empty, so the
            // placeholder text can be stored.
            if (educationView != null) {
                if (!TextUtils.isEmpty(educationView.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "textViewEducation",
                            educationView.getText().toString().trim());
                }
            }
            if (!TextUtils.isEmpty(educationCode)) {
                PrefsHelper.put(getApplicationContext(), "educationNumber", educationCode);
            }
            if (workInput != null) {
                if (!TextUtils.isEmpty(workInput.getText().toString().trim())) {
                    PrefsHelper.put(getApplicationContext(), "edittextWork",
                            workInput.getText().toString().trim());
                }
            }

            PrefsHelper.put(getApplicationContext(), "saveRegister", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * closeActivity runs after super.onBackPressed; the view fields are still set then, so the
     * draft is saved.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
        finish();
    }

    /**
     * Dispatches taps by view id. The picker rows hide the keyboard before opening their dialog.
     * Return saves the draft and finishes, and next clears focus from both inputs and then
     * validates.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_sex:
                openAuthorPage();
                new AlertDialog.Builder(this)
                        .setTitle(getText(R.string.register_sex_temp))
                        .setItems(R.array.sex_v,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Row 0 shows man_val and row 1 shows woman_val; the
                                        // stored sex code is only derived later in
                                        // validateAndSubmit.
                                        switch (which) {
                                            case 0:
                                                sexView.setText(R.string.man_val);
                                                break;
                                            case 1:
                                                sexView.setText(R.string.woman_val);
                                                break;
                                        }
                                    }
                                }).create().show();
                break;

            case R.id.relative_area:
                openAuthorPage();
                showAreaDialog();
                break;

            case R.id.relative_height:
                openAuthorPage();
                showHeightDialog();
                break;

            case R.id.relative_education:
                openAuthorPage();
                showEducationDialog();
                break;

            case R.id.register_sencode_return:
                // Hides the keyboard before closeActivity saves the draft and finish closes the
                // screen.
                InputMethodManager imnm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imnm.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);
                closeActivity();
                finish();
                break;


            // A tap on the non-focusable nickname field lands here; focus and keyboard are enabled
            // and both hint views hidden.
            case R.id.nick_name_value:
                focusAndShowKeyboard(nickNameInput);
                View atLeastNameLayout = findViewById(R.id.atLeastName);
                View atLeastNameOneLayout = findViewById(R.id.atLeastNameOne);
                atLeastNameLayout.setVisibility(View.GONE);
                atLeastNameOneLayout.setVisibility(View.GONE);
                break;
            case R.id.birthday_relative:
                openAuthorPage();
                showAgeDialog();
                break;

            // Same idea for the occupation field, plus a bottom scroll 500 ms later so the field
            // stays visible.
            case R.id.register_work_val:
                workErrorTip.setVisibility(View.GONE);
                focusAndShowKeyboard(workInput);
                View atLeastWorkView = findViewById(R.id.ttatLeastWork);
                atLeastWorkView.setVisibility(View.GONE);
                Message msg = new Message();
                msg.what = 1111;
                handler.sendMessageDelayed(msg, 500);
                break;


            case R.id.register_sencode_next:
                // Focus is cleared from both inputs before validation; validation may move focus
                // back to whichever field fails.
                nickNameInput.clearFocus();
                workInput.clearFocus();
                validateAndSubmit();
                break;
        }
    }

    /**
     * Chat is disabled until onRegisterSuccess turns it back on. The activity adds itself to
     * otherActivities so the finish helpers can close it. The extras must contain mobile, password
     * and safecode before initViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_second_main);

        app.setCanChat(false);
        otherActivities.add(this);
        Bundle bundle = getIntent().getExtras();
        mobile = bundle.getString("mobile");
        password = bundle.getString("password");
        safeCode = bundle.getString("safecode");
        initViews();
        // onScrollToClose is given the nickname field after all views exist.
        onScrollToClose(nickNameInput);

    }

    /**
     * Pending 1111 and 2222 scroll messages are dropped so they do not run against scrollView
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1111);
        handler.removeMessages(2222);
    }

    /**
     * Runs after onCreate, so non-empty Bundle values replace the draft restored by initViews.
     * Unlike initViews, the saved text is not compared with the placeholder. Any exception stops
     * the restore at that point.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                mobile = savedInstanceState.getString("mobile");
                password = savedInstanceState.getString("password");
                // Key "safeCode" matches onSaveInstanceState; it differs from the "safecode" extra
                // read in onCreate.
                safeCode = savedInstanceState.getString("safeCode");
                if (nickNameInput != null) {
                    String nickName = savedInstanceState.getString("edittextNickName");
                    if (!TextUtils.isEmpty(nickName)) {
                        nickNameInput.setHint(" ");
                        nickNameInput.setText("");
                        findViewById(R.id.atLeastName).setVisibility(View.GONE);
                        findViewById(R.id.atLeastNameOne).setVisibility(View.GONE);
                        nickNameInput.setText(savedInstanceState.getString("edittextNickName"));
                    }
                }

                if (sexView != null) {
                    String textViewSex = savedInstanceState.getString("textViewSex");
                    if (!TextUtils.isEmpty(textViewSex)) {
                        sexView.setText("");
                        sexView.setText(textViewSex);
                    }
                }

                if (birthdayView != null) {
                    String birthday = savedInstanceState.getString("textViewbirthday");
                    if (!TextUtils.isEmpty(birthday)) {
                        birthdayView.setText("");
                        birthdayView.setText(birthday);
                    }
                }

                if (areaView != null) {
                    String textViewarea = savedInstanceState
                            .getString("textViewarea");
                    if (!TextUtils.isEmpty(textViewarea)) {
                        areaView.setText("");
                        areaView.setText(textViewarea);
                    }
                }
                if (!TextUtils.isEmpty(savedInstanceState.getString(
                        "countryNumber"))) {
                    countryCode = savedInstanceState.getString(
                            "countryNumber");
                }
                if (!TextUtils.isEmpty(savedInstanceState
                        .getString("cityNumber"))) {
                    cityNumber = savedInstanceState.getString("cityNumber");
                }
                if (!TextUtils.isEmpty(savedInstanceState
                        .getString("areaNumber"))) {
                    areaNumber = savedInstanceState.getString("areaNumber");
                }
                if (heightView != null) {
                    String textViewHeight = savedInstanceState
                            .getString("textViewHeight");
                    if (!TextUtils.isEmpty(textViewHeight)) {
                        heightView.setText("");
                        heightView.setText(textViewHeight);
                    }
                }

                if (educationView != null) {
                    String textViewEducation = savedInstanceState
                            .getString("textViewEducation");
                    if (!TextUtils.isEmpty(textViewEducation)) {
                        educationView.setText("");
                        educationView.setText(textViewEducation);
                    }
                }
                if (!TextUtils.isEmpty(savedInstanceState
                        .getString("educationNumber"))) {
                    educationCode = savedInstanceState
                            .getString("educationNumber");
                }
                if (workInput != null) {
                    if (!TextUtils.isEmpty(savedInstanceState
                            .getString("edittextWork"))) {
                        workInput.setText("");

                        workInput.setText(savedInstanceState
                                .getString("edittextWork"));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Finishes every tracked activity that is not an instance of this class, and then the
     * sub-activities. It then writes the credentials and form values into the Bundle under the
     * same keys and empty or placeholder rules that closeActivity uses for PrefsHelper.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Activity activity = null;
        for (Iterator iter = otherActivities.iterator(); iter.hasNext(); ) {
            activity = (Activity) iter.next();
            if (!(activity instanceof RegisteSecondActivity)) {
                activity.finish();
            }
        }
        finishSubActivities();
        // Credentials are always written, even when null, so onRestoreInstanceState gets back
        // exactly what was held.
        outState.putString("mobile", mobile);
        outState.putString("password", password);
        outState.putString("safeCode", safeCode);
        if (nickNameInput != null) {
            if (!TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
                outState.putString("edittextNickName", nickNameInput.getText().toString().trim());
            }
        }
        if (sexView != null) {
            if (!getText(R.string.register_qxz).toString()
                    .equals(sexView.getText().toString().trim())) {
                outState.putString("textViewSex", sexView.getText().toString().trim());
            }
        }
        if (birthdayView != null) {
            if (!getText(R.string.register_qxz).toString()
                    .equals(birthdayView.getText().toString().trim())) {
                outState.putString("textViewbirthday", birthdayView.getText().toString().trim());

            }
        }
        if (areaView != null) {
            if (!getText(R.string.register_qxz).toString()
                    .equals(areaView.getText().toString().trim())) {
                outState.putString("textViewarea", areaView.getText().toString().trim());
            }
        }
        if (!TextUtils.isEmpty(countryCode)) {
            outState.putString("countryNumber", countryCode);
        }

        if (!TextUtils.isEmpty(cityNumber)) {
            outState.putString("cityNumber", cityNumber);
        }

        if (!TextUtils.isEmpty(areaNumber)) {
            outState.putString("areaNumber", areaNumber);
        }

        if (heightView != null) {
            if (!getText(R.string.register_qxz).toString()
                    .equals(heightView.getText().toString().trim())) {
                outState.putString("textViewHeight", heightView.getText().toString().trim());
            }
        }

        // As in closeActivity, education is kept whenever it is non-empty, so the placeholder can
        // be saved and later shown unchanged.
        if (educationView != null) {
            if (!TextUtils.isEmpty(educationView.getText().toString().trim())) {
                outState.putString("textViewEducation", educationView.getText().toString().trim());
            }
        }
        if (!TextUtils.isEmpty(educationCode)) {
            outState.putString("educationNumber", educationCode);
        }

        if (workInput != null) {
            if (!TextUtils.isEmpty(workInput.getText().toString().trim())) {
                outState.putString("edittextWork", workInput.getText().toString().trim());
            }
        }
    }
}
