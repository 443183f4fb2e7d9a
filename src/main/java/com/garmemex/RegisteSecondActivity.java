/*
 * Collects the second page of sign-up data (nickname, sex, age, area, height, education and job),
 * checks it on the device, and posts it together with the mobile number, password and safe code
 * handed over in the launching Intent. Taps on the row layouts open picker dialogs, and their
 * listener classes write the chosen labels and codes back into this activity's fields. The Next
 * button runs validateAndSubmit, which disables the button and calls submitRegistration. Replies
 * arrive through the ResponseCallback methods, where notifySuccess routes them by request ID to
 * handleRegisterResponse or handleRegisterResult; both end in onRegisterSuccess when the server
 * reports success. When the user leaves with Back or the return button, the form is kept as a
 * draft in preferences and restored by initViews on the next visit; it is also carried through the
 * saved-instance Bundle when the activity is recreated.
 */
package com.garmemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.UserPreferences;
import com.dallano.garmemex.util.XmlTextFilter;
import com.dallano.garmemex.userdefind.view.ResizeLinearLayout;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.location.SessionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteSecondActivity extends BaseActivity implements
                android.view.View.OnClickListener, TextView.OnEditorActionListener, ResponseCallback {

        /**
         * 返回按钮
         */
        private Button returnButton;

        /**
         * 下一步按钮
         */
        private Button nextButton;

        /**
         * 性别框
         */
        private RelativeLayout sexLayout;

        /**
         * 性别选择文本框
         */
        TextView sexText;

        /**
         * 生日布局
         */
        private RelativeLayout birthdayLayout;

        /**
         * 生日文本框
         */
        TextView birthdayText;

        /**
         * 地区布局
         */
        private RelativeLayout areaLayout;

        /**
         * 地区文本框
         */
        TextView areaText;

        /**
         * 身高布局
         */
        private RelativeLayout heightLayout;

        /**
         * 身高文本框
         */
        TextView heightText;

        /**
         * 学历布局
         */
        private RelativeLayout educationLayout;

        /**
         * 学历文本框
         */
        TextView educationText;

        /**
         * 工作布局
         */
        EditText workEdit;

        /**
         * 进度条
         */
        private ProgressBar progressBar;

        /**
         * Error line under the job field. Each submission hides it first; it is shown again for an
         * empty job, a job over 12 characters, or a server reply of -5.
         */
        TextView workErrorText;

        /**
         * Scroll container for the form. It is scrolled back to the top when the server rejects
         * the nickname (-4), and its over-scroll effect is turned off on API levels above 9.
         */
        ScrollView scroller;

        /**
         * 水电错误提示内容
         */
        private TextView utilitiesErrorText;

        /**
         * Error line under the nickname field. It is shown for an empty or over-long nickname and
         * for a server reply of -4, and submitRegistration hides it before each request.
         */
        TextView nickErrorText;

        /**
         * Starts non-focusable so the keyboard does not open with the screen; focusAndShowKeyboard
         * makes it focusable again on a tap or after a validation error. hideSoftKeyboard also
         * borrows its window token, so it must be bound before that method is called.
         */
        EditText nickEdit;

        /**
         * Mobile number and password read from the Intent extras "mobile" and "password". They are
         * sent as "mobile" and "passwd", reused for requestLogin when the server answers -1, and
         * reloaded from the Bundle by onRestoreInstanceState.
         */
        String mobile;
        String password;

        /**
         * Last "isfalse" code from a register reply. It is a field so the finally block in
         * handleRegisterResponse can still read it after an exception. It starts at 0, and if
         * reading the next code throws it keeps the value from the previous reply.
         */
        private int resultCode;

        /**
         * 性别代码
         */
        private String sexCode;

        Calendar calendar = Calendar.getInstance();
        // 生日年
        int birthYear = 1990;
        // 生日月
        int birthMonth = 1;
        // 生日日
        int birthDay = 1;

        /**
         * Read from the Intent extra "safecode" and sent unchanged as the "safecode" parameter; in
         * the Bundle it is stored under the key "safeCode".
         */
        private String safeCode;

        /**
         * 国家代码
         */
        String countryCode = "100";
        /**
         * Province and city codes used only when countryCode is "100". In that case areaCode goes
         * out as "province" and cityCode as "city". Empty values are written neither to the
         * preferences draft nor to the Bundle.
         */
        String cityCode = "";
        String areaCode = "";
        String defaultCodeA = "10001";
        String defaultCodeB = "1000101";

        /**
         * 学历代码
         */
        String educationCode;

        /**
         * 身高选择代码
         */
        int heightIndex;
        
        /**
         * 年龄选择代码
         */
        private int ageIndex;

        /**
         * Gate for saveInputState. It stays false until Back or the return button sets it, so any
         * earlier call to saveInputState writes nothing.
         */
        private boolean pendingSave;

        /**
         * Receives message 1111, posted 500 ms after the job field is tapped. onDestroy removes
         * any pending 1111 and 2222 messages so none is delivered after the activity is gone.
         */
        Handler scrollHandler = new ScrollHandler(this);

        /**
         * Value of R.string.version, loaded in initViews. It is the fifth field of the device
         * string sent as "data".
         */
        private String version;

        /**
         * 生日选择事件监听器
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new BirthDateSetListener(this);

        /**
         * Builds the parameter map for the register call and sends it through RequestManager with
         * ApiConstants.registerAction as the request ID and this activity as the callback, so the
         * reply comes back in notifySuccess or notifyError. The inputs arrive already checked by
         * validateAndSubmit: age carries the label picked in the age dialog, and height carries
         * the first three characters of the height label.
         */
        private void submitRegistration(String phone, String passwd,
                        String nickname, String sex, String age, String country,
                        String province, String city, String height,
                        String education, String vocation) {
                // Hides both error lines left from the previous attempt before the new request
                // goes out; server-side rejections show them again in handleRegisterResponse.
                nickErrorText.setVisibility(View.GONE);
                workErrorText.setVisibility(View.GONE);
                // The device ID and line number come from TelephonyManager, and either can be
                // null. StringBuilder.append then writes the text "null" into the device string
                // instead of failing.
                final TelephonyManager tm = (TelephonyManager) getWindow()
                                .getContext().getSystemService(
                                                Context.TELEPHONY_SERVICE);
                final String imei = tm.getDeviceId();
                final String phonenumber = tm.getLine1Number();
                String model = android.os.Build.MODEL;
                String ver = android.os.Build.VERSION.RELEASE;
                // The device string is six fields joined by "|": device ID, line number, model, OS
                // release, app version and channel. With a null line number it reads
                // id|null|model|release|version|channel, so there are always five separators.
                StringBuilder sb = new StringBuilder();
                sb.append(imei).append("|");
                sb.append(phonenumber).append("|");
                sb.append(model).append("|");
                sb.append(ver).append("|");
                sb.append(version).append("|");
                sb.append(getText(R.string.channel));
                SharedPreferences sp = getSharedPreferences("userinformation",
                                Context.MODE_APPEND);
                String sessionId = sp.getString("sessionid", "");
                Map requestParameterMap = new HashMap();
                // Location is added only when the app holds a non-empty value. Latitude and
                // longitude are checked separately, so one can be sent without the other.
                if (!TextUtils.isEmpty(app.getLatitude())) {
                        requestParameterMap.put("lat", app.getLatitude());
                }
                if (!TextUtils.isEmpty(app.getLongitude())) {
                        requestParameterMap.put("lng", app.getLongitude());
                }
                // The same device string is read back from params in handleRegisterResponse and
                // stored under "deveces_imformation".
                requestParameterMap.put("data", sb.toString());
                requestParameterMap.put("mobile", phone);
                requestParameterMap.put("passwd", passwd);
                // Quote marks and "<" in the nickname are swapped for the look-alike characters
                // U+2018, U+201C and U+FF1C, so a'b<c is sent as a‘b＜c. The map keeps this changed
                // text, and it is the value handleRegisterResponse later stores and puts on the
                // app object.
                requestParameterMap.put("nickname", nickname.replaceAll("'", "\u2018").replaceAll("\"", "\u201c").replaceAll("<", "\uff1c"));
                requestParameterMap.put("sex", sex);
                requestParameterMap.put("age", age);
                requestParameterMap.put("country", country);
                requestParameterMap.put("province", province);
                requestParameterMap.put("city", city);
                requestParameterMap.put("height", height);
                requestParameterMap.put("education", education);
                requestParameterMap.put("vocation", vocation);
                requestParameterMap.put("safecode", safeCode);
                RequestManager.getInstance().sendRequest(
                                getApplicationContext(),
                                false,
                                requestParameterMap,
                                false,
                                ApiConstants.registerAction,
                                ApiConstants.registerUrl,
                                RegisteSecondActivity.this, true);
        }

        /**
         * Handles the reply to the register request, and the "isfalse" code picks the path. A code
         * of 0 stores the new session and moves on, -1 tries a login with the same credentials, -2
         * to -9 show a message, and any other code shows nothing. params is the map built in
         * submitRegistration, so every value used here is what was sent, not what is on screen
         * now.
         */
        private void handleRegisterResponse(Map params, JSONObject json) {
                String uid;
                String nodeUrl;
                try {
                        // Stored in the field rather than a local so the finally block sees it. If
                        // getInt throws, the earlier value stays and decides whether the button is
                        // re-enabled.
                        resultCode = json.getInt("isfalse");
                        if (resultCode == 0) {
                                // Session values saved as one set to the "userinformation" store:
                                // the server's uid and node URL, the login time in milliseconds,
                                // local defaults for "firstvip", "isfee", "isrefer" and
                                // "face_flag", and the sent device string, sex, nickname, age,
                                // mobile and password.
                                Map tempParams = new HashMap();
                                uid = json.getString("uid");
                                // getString throws if "uid" or "node_url" is missing. The catch
                                // below then skips the success path, and because the code is 0 the
                                // finally block leaves the Next button unclickable.
                                nodeUrl = json.getString("node_url");
                                tempParams.put("uid", uid);
                                tempParams.put("node_url", nodeUrl);
                                tempParams.put("login_timer",
                                                String.valueOf(System
                                                                .currentTimeMillis()));
                                tempParams.put("firstvip", "0");
                                tempParams.put("isfee", "0");
                                tempParams.put("isrefer", "false");
                                tempParams.put("face_flag", "0");
                                tempParams.put("deveces_imformation",
                                                (String) params.get("data"));
                                tempParams.put("sex",
                                                (String) params.get("sex"));
                                tempParams.put("nickname",
                                                (String) params.get("nickname"));
                                tempParams.put("age", (String) params.get("age"));
                                tempParams.put("username",
                                                (String) params.get("mobile"));
                                tempParams.put("password",
                                                (String) params.get("passwd"));
                                app.setPendingCity("0");
                                // Flags saved with the values mark the account as logged in, with
                                // auto-login on and exit off.
                                Map flags = new HashMap();
                                flags.put("exit", false);
                                flags.put("login", true);
                                flags.put("autologin", true);
                                UserPreferences.getInstance().saveValues(
                                                tempParams,
                                                "userinformation",
                                                getApplicationContext(), flags);
                                // The same values are mirrored onto the application object so
                                // other screens can read them without going through preferences.
                                app.setUid(uid);
                                app.setSex((String) params.get("sex"));
                                app.setNickname((String) params.get("nickname"));
                                app.setAge((String) params.get("age"));
                                app.setNodeUrl(nodeUrl);
                                // "htmlurl" is optional. If it is missing, only a stack trace is
                                // printed, and the success path below still runs.
                                try {
                                        String htmlUrl = json.getString("htmlurl");
                                        PrefsHelper.put(getApplicationContext(), "htmlurl", htmlUrl);
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                                onRegisterSuccess(uid);
                        } else {
                                // For -1, no error is shown; a login is tried with the mobile and
                                // password that were just sent. A reply whose ID is
                                // ApiConstants.loginAction is passed by notifySuccess to
                                // handleRegisterResult.
                                if (-1 == resultCode) {
                                        requestLogin(RegisteSecondActivity.this,
                                                        (String) params
                                                                        .get("mobile"),
                                                        (String) params
                                                                        .get("passwd"));
                                } else if (-2 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.password_is_empty),
                                                        Toast.LENGTH_SHORT).show();
                                } else if (-3 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.nickname_is_empty),
                                                        Toast.LENGTH_SHORT).show();
                                } else if (-4 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.content_illegal_words),
                                                        Toast.LENGTH_SHORT).show();
                                        // For -4, besides the toast, the nickname error line is
                                        // shown, the form scrolls to the top, and the nickname
                                        // field is made focusable, focused with the caret at the
                                        // end, and given the keyboard. These are the steps of
                                        // focusAndShowKeyboard plus the caret move.
                                        nickErrorText.setVisibility(View.VISIBLE);
                                        nickErrorText.setText(getString(R.string.content_illegal_words));
                                        scroller.scrollTo(0, 0);
                                        nickEdit.setFocusable(true);
                                        nickEdit.setFocusableInTouchMode(true);
                                        nickEdit.requestFocus();
                                        nickEdit.setSelection(nickEdit.getText()
                                                        .toString().length());
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(nickEdit, 0);
                                } else if (-5 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.work_content_illegal),
                                                        Toast.LENGTH_SHORT).show();
                                        // For -5 and -6 only the inline message is added to the
                                        // toast; focus and scroll position stay as they are.
                                        workErrorText.setVisibility(View.VISIBLE);
                                        workErrorText.setText(getString(R.string.work_content_illegal));
                                } else if (-6 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.sth_contents_illegal_words),
                                                        Toast.LENGTH_SHORT).show();
                                        utilitiesErrorText
                                                        .setVisibility(View.VISIBLE);
                                        utilitiesErrorText.setText(getString(R.string.sth_contents_illegal_words));
                                } else if (-7 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.select_birthday),
                                                        Toast.LENGTH_SHORT).show();
                                } else if (-8 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        "注册时出现异常，请返回重试。",
                                                        Toast.LENGTH_SHORT).show();
                                } else if (-9 == resultCode) {
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        "注册超时，请重新注册！",
                                                        Toast.LENGTH_SHORT).show();
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        // Every non-zero code, including -1 and codes with no message, makes the
                        // button clickable again for another try. With 0 it stays disabled while
                        // the flow moves on to the next screen.
                        if (resultCode != 0) {
                                nextButton.setClickable(true);
                        }
                }
        }

        /**
         * Handles the login reply that follows a -1 register result. A code of 0 saves the reply
         * through saveLoginResponse and continues exactly like a fresh registration. Any other
         * code shows the mobile_has_registed message in a dialog.
         */
        private void handleRegisterResult(JSONObject json, Map params) {
                try {
                        int isFlase = json.getInt("isfalse");
                        // optString gives an empty uid instead of throwing when the key is absent.
                        // A missing "isfalse" does throw in getInt above, and that exception is
                        // only printed.
                        String uid = json.optString("uid");
                        if (isFlase == 0) {
                                saveLoginResponse(json, params);
                                onRegisterSuccess(uid);
                        } else {
                                showErrorDialog(getString(R.string.mobile_has_registed));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Returns true when at least one character of s is a digit. Without
         * UNICODE_CHARACTER_CLASS, Java's \d matches only 0 to 9, so "abc7" gives true, while
         * "abc" and "" give false. A null s throws from matcher.
         */
        public static boolean containsDigit(String s) {
                boolean containsDigit = false;
                Pattern p = Pattern.compile("\\d");
                java.util.regex.Matcher m = p.matcher(s);
                if (m.find()) {
                        containsDigit = true;
                }
                return containsDigit;
        }

        /**
         * Shows a dialog with one button and the given message; the button's click is handled by
         * RegisterLoginClickListener. Any exception while building the dialog is printed and
         * swallowed, so the caller gets no sign when nothing was shown.
         */
        private void showErrorDialog(String message) {
                try {
                        PublicAlertDialog dialog = new PublicAlertDialog(this);
                        dialog.show();
                        dialog.setTitleText("注册失败");
                        dialog.setSingleButtonText("确定");
                        dialog.getMessageView().setText(message);
                        dialog.getPositiveButton().setOnClickListener(new RegisterLoginClickListener(this));
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Shared end of both success paths. It clears "saveRegister" so initViews will not restore
         * the old draft next time, and raises the home, nearby, messages and visitors refresh
         * flags. It also registers the uid for the socket, records the "register_second"
         * statistics event, starts SessionManager and opens RegisterThird. This activity itself is
         * not finished here.
         */
        private void onRegisterSuccess(String uid) {
                PrefsHelper.put(getApplicationContext(), "saveRegister", false);
                FreeActivity.resetTab = true;
                app.setRefreshHome(true);
                app.setRefreshNearby(true);
                app.setRefreshMessages(true);
                app.setRefreshVisitors(true);
                app.setRegisterDone(true);
                // The app's temporary list is emptied only when one exists.
                if (app != null && app.getTempList() != null) {
                        app.getTempList().clear();
                }
                registerSocketUid(uid);
                StatService.onEvent(RegisteSecondActivity.this,
                                "register_second", "pass", 1);
                SessionManager.getInstance().start(getApplicationContext());
                app.setNewUser(true);
                Intent intent = new Intent(RegisteSecondActivity.this,
                                RegisterThird.class);
                startActivity(intent);
                // startActivity only queues the launch, so the flags set after it are already in
                // place when RegisterThird runs its onCreate.
                app.setFromRegister(true);
                SettingsFlags.getInstance().setAutoPlay(true);
                SettingsFlags.getInstance().setShowAvatar(true);
        }

        @SuppressLint("NewApi")
        private void initViews() {
                progressBar = (ProgressBar) findViewById(R.id.progress);
                progressBar.setVisibility(View.GONE);
                nickErrorText = (TextView) findViewById(R.id.wangming_error_tishi);
                nickEdit = (EditText) findViewById(R.id.nick_name_value);
                nickEdit.setOnEditorActionListener(this);
                nickEdit.setOnClickListener(this);
                final View atLeastName = findViewById(R.id.atLeastName);
                // hideSoftKeyboard reads nickEdit's window token, so this call has to come after
                // nickEdit is bound a few lines up.
                hideSoftKeyboard();
                // The nickname and job fields start non-focusable so neither takes focus or opens
                // the keyboard when the page appears; onClick and focusAndShowKeyboard turn focus
                // back on.
                nickEdit.setFocusable(false);
                nickEdit.setFocusableInTouchMode(false);
                nickEdit.requestFocus();
                // The focus and text-change listeners receive this activity and, where needed, the
                // hint view next to the field; what they do on focus or typing is defined in those
                // listener classes.
                nickEdit.setOnFocusChangeListener(new NicknameFocusListener(this, atLeastName));
                nickEdit.addTextChangedListener(new NickLengthWatcher(this));
                // Each picker row is clickable and routed to onClick by its ID. The TextView
                // beside each row shows the chosen label, and validateAndSubmit reads that label
                // back.
                sexLayout = (RelativeLayout) findViewById(R.id.relative_sex);
                sexLayout.setOnClickListener(this);
                sexText = (TextView) findViewById(R.id.register_sex_val);
                birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_relative);
                birthdayLayout.setOnClickListener(this);
                birthdayText = (TextView) findViewById(R.id.register_birthday_val);
                areaLayout = (RelativeLayout) findViewById(R.id.relative_area);
                areaLayout.setOnClickListener(this);
                areaText = (TextView) findViewById(R.id.register_area_val);
                heightLayout = (RelativeLayout) findViewById(R.id.relative_height);
                heightLayout.setOnClickListener(this);
                heightText = (TextView) findViewById(R.id.register_height_val);
                educationLayout = (RelativeLayout) findViewById(R.id.relative_education);
                educationLayout.setOnClickListener(this);
                educationText = (TextView) findViewById(R.id.register_education_val);
                workEdit = (EditText) findViewById(R.id.register_work_val);
                workEdit.setOnClickListener(this);
                workEdit.setFocusable(false);
                workEdit.setFocusableInTouchMode(false);
                workEdit.requestFocus();
                final View atLeastWork = findViewById(R.id.ttatLeastWork);
                workErrorText = (TextView) findViewById(R.id.zhiye_error_tishi);
                scroller = (ScrollView) findViewById(R.id.scroller_layout);
                workEdit.setOnFocusChangeListener(new JobFocusListener(this, atLeastWork));
                workEdit.setOnFocusChangeListener(new HideAndScrollFocusListener(this, atLeastWork));
                ResizeLinearLayout layout = (ResizeLinearLayout) findViewById(R.id.parent);
                // KeyboardScrollListener receives the parent layout's resize events, which happen
                // when the window height changes.
                layout.setOnResizeListener(new KeyboardScrollListener(this));
                workEdit.addTextChangedListener(new WorkLengthWatcher(this, atLeastWork));
                utilitiesErrorText = (TextView) findViewById(R.id.shuidian_error_tishi);
                nextButton = (Button) findViewById(R.id.register_sencode_next);
                nextButton.setOnClickListener(this);
                returnButton = (Button) findViewById(R.id.register_sencode_return);
                returnButton.setOnClickListener(this);
                // Build.VERSION.SDK is the API level as a string, and it is parsed here.
                // Over-scroll is switched off only above level 9.
                if (Integer.parseInt(Build.VERSION.SDK) > 9) {
                        scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                version = getApplicationContext().getResources().getString(
                                R.string.version);
                // 恢复保存的注册信息
                boolean isRestore = (Boolean) PrefsHelper.get(
                                getApplicationContext(), "saveRegister",
                                Boolean.class);
                // Draft restore. Each label gets its saved text, unless the saved value is empty
                // or equals the register_qxz placeholder; in that case the placeholder is set.
                // Codes are copied only when non-empty, so otherwise countryCode stays "100" and
                // the others keep their initial values.
                if (isRestore) {
                        // 昵称保存显示
                        if (!TextUtils.isEmpty((String) PrefsHelper.get(
                                        appContext, "edittextNickName",
                                        String.class))) {
                                // A blank hint and the hidden atLeastName view keep the
                                // empty-field visuals from showing on top of the restored
                                // nickname.
                                nickEdit.setHint(" ");
                                nickEdit.setText("");
                                findViewById(R.id.atLeastName).setVisibility(
                                                View.GONE);
                                nickEdit.setText((String) PrefsHelper
                                                .get(appContext,
                                                                "edittextNickName",
                                                                String.class));
                        }
                        // 性别保存显示
                        if (sexText != null) {
                                String sexTextString = (String) PrefsHelper
                                                .get(appContext, "textViewSex",
                                                                String.class);
                                if (!TextUtils.isEmpty(sexTextString)
                                                && !getText(R.string.register_qxz)
                                                                .toString()
                                                                .equals(sexTextString)) {
                                        sexText.setText("");
                                        sexText.setText(sexTextString);
                                } else {
                                        sexText.setText(getText(
                                                        R.string.register_qxz)
                                                        .toString());
                                }
                        }
                        // 生日保持显示
                        if (birthdayText != null) {
                                String birthdayTextString = (String) PrefsHelper
                                                .get(appContext,
                                                                "textViewbirthday",
                                                                String.class);
                                if (!TextUtils.isEmpty(birthdayTextString)
                                                && !getText(R.string.register_qxz)
                                                                .toString()
                                                                .equals(birthdayTextString)) {
                                        birthdayText.setText("");
                                        birthdayText.setText(birthdayTextString);
                                } else {
                                        birthdayText.setText(getText(
                                                        R.string.register_qxz)
                                                        .toString());
                                }
                        }
                        // 地址显示
                        if (areaText != null) {
                                String areaTextString = (String) PrefsHelper
                                                .get(appContext, "textViewarea",
                                                                String.class);
                                if (!TextUtils.isEmpty(areaTextString)
                                                && !getText(R.string.register_qxz)
                                                                .toString()
                                                                .equals(areaTextString)) {
                                        areaText.setText("");
                                        areaText.setText(areaTextString);
                                } else {
                                        areaText.setText(getText(R.string.register_qxz)
                                                        .toString());
                                }
                        }
                        // The country, city and area codes are written in the same saveInputState
                        // pass as the area label, so the restored codes belong to the restored
                        // label.
                        if (!TextUtils.isEmpty((String) PrefsHelper.get(
                                        appContext, "countryNumber",
                                        String.class))) {
                                countryCode = (String) PrefsHelper.get(
                                                appContext, "countryNumber",
                                                String.class);
                        }
                        if (!TextUtils.isEmpty((String) PrefsHelper.get(
                                        appContext, "cityNumber", String.class))) {
                                cityCode = (String) PrefsHelper.get(appContext,
                                                "cityNumber", String.class);
                        }
                        if (!TextUtils.isEmpty((String) PrefsHelper.get(
                                        appContext, "areaNumber", String.class))) {
                                areaCode = (String) PrefsHelper.get(appContext,
                                                "areaNumber", String.class);
                        }
                        // 高度显示
                        if (heightText != null) {
                                String heightTextString = (String) PrefsHelper
                                                .get(appContext,
                                                                "textViewHeight",
                                                                String.class);
                                if (!TextUtils.isEmpty(heightTextString)
                                                && !getText(R.string.register_qxz)
                                                                .toString()
                                                                .equals(heightTextString)) {
                                        heightText.setText("");
                                        heightText.setText(heightTextString);
                                } else {
                                        heightText.setText(getText(R.string.register_qxz)
                                                        .toString());
                                }
                        }
                        // 学历显示
                        if (educationText != null) {
                                String educationTextString = (String) PrefsHelper
                                                .get(appContext,
                                                                "textViewEducation",
                                                                String.class);
                                // Education text is saved whenever it is non-empty, so the
                                // placeholder itself can be stored; this comparison maps it back
                                // to the placeholder either way.
                                if (!TextUtils.isEmpty(educationTextString)
                                                && !getText(R.string.register_qxz)
                                                                .toString()
                                                                .equals(educationTextString)) {
                                        educationText.setText("");
                                        educationText.setText(educationTextString);
                                } else {
                                        educationText.setText(getText(
                                                        R.string.register_qxz)
                                                        .toString());
                                }
                        }
                        // educationCode is null until a choice is made or this restore runs;
                        // validateAndSubmit sends it as "education".
                        if (!TextUtils.isEmpty((String) PrefsHelper.get(
                                        appContext, "educationNumber",
                                        String.class))) {
                                educationCode = (String) PrefsHelper.get(
                                                appContext, "educationNumber",
                                                String.class);
                        }
                        // The job text is restored only when a non-empty value was saved, so an
                        // empty draft leaves the field's layout default.
                        if (workEdit != null
                                        && !TextUtils
                                                        .isEmpty((String) PrefsHelper
                                                                        .get(appContext,
                                                                                        "edittextWork",
                                                                                        String.class))) {
                                workEdit.setText("");
                                workEdit.setText((String) PrefsHelper
                                                .get(appContext,
                                                                "edittextWork",
                                                                String.class));
                        }
                }
        }

        /**
         * 验证提交事务
         */
        private void validateAndSubmit() {
                // Checks run in a fixed order and stop at the first failure, which shows a toast
                // and often an inline error with focus and keyboard on the field. First the
                // nickname must be present, not filter to nothing, and fit 24 GBK bytes. Then sex,
                // age, area, height and education must each differ from please_select. Last, the
                // job must be present, not filter to nothing, and fit 12 characters. Only when all
                // pass is submitRegistration called.
                try {
                        String nickName = nickEdit.getText().toString().trim();
                        // 验证输入
                        String reg = "[`～~!@#$%^&*()+=|{}':;'\"\",\\[\\].<>/?~！@#￥%……&*（）——_《》+|{}【】‘；：”“’。，、？]";
                        Pattern p = Pattern.compile(reg);
                        Matcher m = p.matcher(nickName);
                        m.find();
                        String regEx = "([\u4e00-\u9fa5]*|[\\w]*|[\\d]*|[^\\s])";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher mat = pattern.matcher(nickName);
                        mat.matches();
                        // 数字测试正则表达式
                        String digitRegEx = "[0-9]*";
                        Pattern digitPattern = Pattern.compile(digitRegEx);
                        Matcher digitMatcher = digitPattern.matcher(nickName);
                        digitMatcher.matches();
                        // A trimmed nickname that is empty goes to the final else branch, which
                        // shows register_nick_null inline and as a toast.
                        if (nickName != null && !"".equals(nickName)) {
                                // 输入的内容去掉表情
                                String nickname = " "
                                                + nickEdit.getText().toString()
                                                                .trim();
                                nickname = XmlTextFilter
                                                .stripInvalidChars(nickname);
                                if (TextUtils.isEmpty(nickname.trim())) { // 昵称输入为空或为表情
                                        focusAndShowKeyboard(nickEdit);
                                        Toast.makeText(getApplicationContext(),
                                                        R.string.registeremoj_name,
                                                        Toast.LENGTH_SHORT).show();
                                } else if (nickname.trim().getBytes("gbk").length > 24) {
                                        nickErrorText.setVisibility(View.VISIBLE);
                                        nickErrorText.setText(R.string.register_nick_dayu);
                                        focusAndShowKeyboard(nickEdit);
                                       Toast.makeText(this, R.string.register_nick_dayu, Toast.LENGTH_SHORT).show();
                                } else {
                                        // sexCode is "1" only when the label is exactly "男" and
                                        // "0" otherwise. An unpicked placeholder also yields "0",
                                        // but the check just below stops it.
                                        String sex = sexText.getText()
                                                        .toString();
                                        if ("男".equals(sex)) {
                                                sexCode = "1";
                                        } else {
                                                sexCode = "0";
                                        }
                                        // This label holds the choice made in showAgeDialog and is
                                        // sent as the "age" parameter.
                                        String birthday = birthdayText.getText()
                                                        .toString();
                                        String area = areaText.getText()
                                                        .toString();
                                        String height = heightText.getText()
                                                        .toString();
                                        String education = educationText
                                                        .getText().toString();
                                        // Each picked label is compared with please_select and
                                        // with the empty string. The first one still unset shows
                                        // its own toast, and nothing is sent.
                                        if (getString(R.string.please_select)
                                                        .equals(sex)
                                                        || "".equals(sex)) {
                                                Toast.makeText(
                                                                this,
                                                                getString(R.string.select_sexual),
                                                                Toast.LENGTH_SHORT).show();
                                        } else if (getString(
                                                        R.string.please_select)
                                                        .equals(birthday)
                                                        || "".equals(birthday)) {
                                                Toast.makeText(this,
                                                                R.string.select_birthday,
                                                                Toast.LENGTH_SHORT).show();
                                        } else if (getString(
                                                        R.string.please_select)
                                                        .equals(area)
                                                        || "".equals(area)) {
                                                Toast.makeText(this,
                                                                getString(R.string.select_country),
                                                                Toast.LENGTH_SHORT).show();
                                        } else if (getString(
                                                        R.string.please_select)
                                                        .equals(height)
                                                        || "".equals(height)) {
                                                Toast.makeText(this,
                                                                getString(R.string.select_height),
                                                                Toast.LENGTH_SHORT).show();
                                        } else if (getString(
                                                        R.string.please_select)
                                                        .equals(education)
                                                        || "".equals(education)) {
                                                Toast.makeText(this,
                                                                getString(R.string.select_education_background),
                                                                Toast.LENGTH_SHORT).show();
                                        } else {
                                                String workString = workEdit
                                                                .getText()
                                                                .toString();
                                                String workRegEx = "([\u4e00-\u9fa5]*|[\\w]*|[^\\s])";
                                                Pattern workPattern = Pattern
                                                                .compile(workRegEx);
                                                Matcher workMatcher = workPattern
                                                                .matcher(workString);
                                                workMatcher.matches();
                                                Matcher workSymbolMatcher = p.matcher(workString);
                                                workSymbolMatcher.find();
                                                boolean workNumber = containsDigit(workString);
                                                // An empty job shows work_cannot_be_empty inline and
                                                // as a toast, with focus and keyboard on the job
                                                // field.
                                                if ("".equals(workString)
                                                                || workString == null) {
                                                        workErrorText
                                                                        .setVisibility(View.VISIBLE);
                                                        workErrorText.setText(getString(R.string.work_cannot_be_empty));
                                                        focusAndShowKeyboard(workEdit);
                                                       Toast.makeText(this, R.string.work_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                                } else {
                                                        // The job goes through the same space-prefix and
                                                        // stripInvalidChars filter as the nickname; if only
                                                        // whitespace is left, workemoj_name is shown.
                                                        workString = " "
                                                                        + workEdit.getText().toString().trim();
                                                        workString = XmlTextFilter
                                                                        .stripInvalidChars(workString);
                                                        if (TextUtils
                                                                        .isEmpty(workString
                                                                                        .trim())) { // 为表情
                                                                focusAndShowKeyboard(workEdit);
                                                                Toast.makeText(
                                                                                getApplicationContext(),
                                                                                R.string.workemoj_name,
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                        } else {
                                                                // "<" becomes the full-width "＜" before the length
                                                                // check, so it counts as one character either way.
                                                                workString = workString
                                                                                .replace(
                                                                                                "<",
                                                                                                "＜");
                                                                // The job limit counts chars, not bytes, so 12
                                                                // Chinese characters pass and any 13-character job
                                                                // is rejected.
                                                                if (workString
                                                                                .trim()
                                                                                .length() > 12) {
                                                                        workErrorText
                                                                                        .setVisibility(View.VISIBLE);
                                                                        workErrorText
                                                                                        .setText(getString(R.string.work_more_than_twelve));
                                                                        focusAndShowKeyboard(workEdit);
                                                                        Toast.makeText(
                                                                                        this,
                                                                                        getString(R.string.work_more_than_twelve),
                                                                                        Toast.LENGTH_SHORT)
                                                                                        .show();
                                                                } else {
                                                                        // Progress is shown and the button disabled before
                                                                        // the request, so a second tap cannot send it twice.
                                                                        // notifyError, notifySuccessWithCode, the finally
                                                                        // block in handleRegisterResponse and the catch
                                                                        // below make it clickable again.
                                                                        progressBar.setVisibility(View.VISIBLE);
                                                                        nextButton.setClickable(false);
                                                                        // countryCode "100" means a province and city were
                                                                        // picked. Any other country sends "0" for both
                                                                        // province and city along with its own country code.
                                                                        if (!"100"
                                                                                        .equals(countryCode)) {
                                                                                // height.substring(0, 3) keeps the first three
                                                                                // characters of the height label. A shorter label
                                                                                // throws, and the catch at the end resets the
                                                                                // progress bar and button.
                                                                                submitRegistration(
                                                                                                mobile, password,
                                                                                                nickname.trim(),
                                                                                                sexCode,
                                                                                                birthday,
                                                                                                countryCode,
                                                                                                "0",
                                                                                                "0",
                                                                                                height.substring(
                                                                                                                0,
                                                                                                                3),
                                                                                                educationCode,
                                                                                                workString
                                                                                                                .trim());
                                                                        } else {
                                                                                // For country "100", areaCode is sent in the
                                                                                // province slot and cityCode in the city slot.
                                                                                submitRegistration(
                                                                                                mobile, password,
                                                                                                nickname.trim(),
                                                                                                sexCode,
                                                                                                birthday,
                                                                                                "100",
                                                                                                areaCode,
                                                                                                cityCode,
                                                                                                height.substring(
                                                                                                                0,
                                                                                                                3),
                                                                                                educationCode,
                                                                                                workString
                                                                                                                .trim());
                                                                        }
                                                                }

                                                        }

                                                }
                                        }
                                }
                        } else {
                                // Empty nickname: the inline error, focus with keyboard and a
                                // toast all use register_nick_null.
                                nickErrorText.setVisibility(View.VISIBLE);
                                nickErrorText.setText(R.string.register_nick_null);
                                focusAndShowKeyboard(nickEdit);
                               Toast.makeText(this, R.string.register_nick_null, Toast.LENGTH_SHORT).show();
                        }
                } catch (Exception e) {
                        // Any exception after the button was disabled, such as a short height
                        // label or an unsupported charset, is printed, and the progress bar and
                        // button are reset so the user can retry.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        nextButton.setClickable(true);
                }
        }

        private void showEducationDialog() {
                // Lists R.array.education_regeist; a tap on an item is handled by
                // EducationDialogListener, which receives this activity.
                new AlertDialog.Builder(RegisteSecondActivity.this)
                                .setTitle(getText(R.string.register_selsect_education))
                                .setItems(R.array.education_regeist,
                                                new EducationDialogListener(this)).create()
                                .show();
        }

        // 显示身高对话框
        private void showHeightDialog() {
                // Works out the row to preselect. With the placeholder shown, the default is row
                // 30 when the sex label is empty or "男", and row 20 otherwise.
                String heightTemp = heightText.getText().toString();
                String sex = sexText.getText().toString().trim();
                if (getResources().getString(R.string.register_qxz).equals(
                                heightTemp)) {
                        if (TextUtils.isEmpty(sex) || "男".equals(sex)) {
                                heightIndex = 30;
                        } else {
                                heightIndex = 20;
                        }
                }
                String[] result = getResources().getStringArray(
                                R.array.heigh);
                // The loop then moves the selection to the row equal to the current label; with
                // duplicate rows the last one wins. A non-placeholder label that matches no row
                // keeps the previous heightIndex.
                for (int i = 0; i < result.length; i++) {
                        if (heightTemp.equals(result[i])) {
                                heightIndex = i;
                        }
                }
                // ArrayChoiceListener gets this activity and the same string array that fills the
                // list.
                new AlertDialog.Builder(RegisteSecondActivity.this)
                                .setTitle(getString(R.string.register_selsect_height))
                                .setSingleChoiceItems(R.array.heigh,
                                                heightIndex,
                                                new ArrayChoiceListener(this,result))
                                .create().show();
        }

        // 显示地区对话框
        private void showAreaDialog() {
                // Builds a dialog with two spinners, province and city, and preselects both from
                // the current area label.
                View layout = LayoutInflater.from(RegisteSecondActivity.this)
                                .inflate(R.layout.search_area_item, null);
                Spinner spinnerProvince = (Spinner) layout
                                .findViewById(R.id.spinner4);
                Spinner spinnerCity = (Spinner) layout
                                .findViewById(R.id.spinner5);
                // 设置Adapter对象
                ArrayAdapter<CharSequence> adapter = ArrayAdapter
                                .createFromResource(
                                                RegisteSecondActivity.this,
                                                R.array.register_province_temp,
                                                android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProvince.setPrompt(getString(R.string.select_province));
                spinnerProvince.setAdapter(adapter);
                // The current area label is split on "-" to find the province and city to
                // preselect.
                String oldArea = areaText.getText().toString();
                String oldCity = "";
                // "P-C" gives province P and city C. A single part gives the other_country
                // province with that part as the city. Three or more parts keep the default
                // province "北京" with an empty city, and the placeholder also keeps that default.
                String[] result = oldArea.split("-");
                String oldProvince = "北京";
                String nullString = getResources().getString(
                                R.string.register_qxz);
                if (nullString.equals(oldArea)) {
                        oldProvince = "北京";
                } else {
                        if (result.length == 1) {
                                oldProvince = getString(R.string.other_country);
                                oldCity = result[0];
                        } else if (result.length == 2) {
                                oldProvince = result[0];
                                oldCity = result[1];
                        }
                }
                // Linear search by display text; if nothing matches, the spinner stays on its
                // first row.
                for (int i = 0; i < spinnerProvince.getCount(); i++) { // 这里的adapter就是以上给Spinner设定的内容
                        if (oldProvince.equals(spinnerProvince
                                        .getItemAtPosition(i).toString())) {
                                spinnerProvince.setSelection(i, true);// 默认选中项
                                break;
                        }
                }
                // The city list depends on the province, so it is built from oldProvince only
                // after the province is known.
                ArrayAdapter<CharSequence> adapterCity = RegionHelper
                                .createCityAdapter(
                                                this,
                                oldProvince);
                spinnerCity.setAdapter(adapterCity);
                // The city is preselected the same way; an empty oldCity, or one missing from the
                // list, leaves the first row selected.
                for (int i = 0; i < spinnerCity.getCount(); i++) { // 这里的adapter就是以上给Spinner设定的内容
                        if (oldCity.equals(spinnerCity.getItemAtPosition(i)
                                        .toString())) {
                                spinnerCity.setSelection(i, true);// 默认选中项
                                break;
                        }
                }
                spinnerCity.setPrompt(getString(R.string.select_town));
                // ProvinceSelectedListener gets both spinners and CitySelectedListener gets the
                // province spinner. The positive button's LocationConfirmListener receives both
                // spinners to read on confirm.
                spinnerProvince
                                .setOnItemSelectedListener(new ProvinceSelectedListener(this, spinnerProvince, spinnerCity));
                spinnerCity.setOnItemSelectedListener(new CitySelectedListener(this, spinnerProvince));
                // A null listener on the neutral button just closes the dialog without changing
                // any field.
                new AlertDialog.Builder(RegisteSecondActivity.this)
                                .setTitle(
                                                getText(R.string.register_select_areaa))
                                .setView(layout)
                                .setPositiveButton(getText(R.string.trues),
                                                new LocationConfirmListener(this, spinnerProvince, spinnerCity))
                                .setNeutralButton(getText(R.string.falses), null)
                                .create().show();
        }

        /**
         * 出生日期选择面板
         */
        private void showAgeDialog() {
                // Preselects the row matching the current age label. With the placeholder shown,
                // the literal "25岁" is looked up instead.
                String[] result = getResources().getStringArray(
                                R.array.age_register);
                String oldAge = birthdayText.getText().toString();
                String nullString = getResources().getString(
                                R.string.register_qxz);
                if (nullString.equals(oldAge)) {
                        oldAge = "25岁";
                }
                // If no row matches, ageIndex keeps its previous value, which is 0 the first time.
                for (int i = 0; i < result.length; i++) {
                        if (oldAge.equals(result[i])) {
                                ageIndex = i;
                        }
                }
                // ChoiceDialogListener gets this activity and the age array that fills the list.
                new AlertDialog.Builder(RegisteSecondActivity.this)
                                .setTitle(getString(R.string.select_age))
                                .setSingleChoiceItems(R.array.age_register,
                                                ageIndex,
                                                new ChoiceDialogListener(this,result))
                                .create().show();
        }

        /**
         * 保存用户输入
         */
        private void saveInputState() {
                // Writes the form to preferences as a draft that initViews restores. Nothing
                // happens unless pendingSave is set, and only fields with a real value are
                // written. A field left empty or on the placeholder keeps whatever draft value was
                // stored before.
                try {
                        if (pendingSave) {
                                        // 昵称保存
                                        if (nickEdit != null
                                                        && !TextUtils.isEmpty(nickEdit
                                                                        .getText()
                                                                        .toString().trim())) {
                                                // The nickname is saved trimmed and only when
                                                // non-empty.
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "edittextNickName",
                                                                nickEdit.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                        // 性别保存
                                        if (sexText != null
                                                        && !getText(
                                                                        R.string.register_qxz)
                                                                        .toString()
                                                                        .equals(sexText.getText()
                                                                                        .toString()
                                                                                        .trim())) {
                                                // Sex, birthday, area and height labels are saved
                                                // only when they differ from the register_qxz
                                                // placeholder.
                                                PrefsHelper.put(getApplicationContext(),
                                                                "textViewSex",
                                                                sexText.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                        // 生日保存
                                        if (birthdayText != null
                                                        && !getText(
                                                                        R.string.register_qxz)
                                                                        .toString()
                                                                        .equals(birthdayText
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim())) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "textViewbirthday",
                                                                birthdayText.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                        // 地址保存
                                        if (areaText != null
                                                        && !getText(
                                                                        R.string.register_qxz)
                                                                        .toString()
                                                                        .equals(areaText.getText()
                                                                                        .toString()
                                                                                        .trim())) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "textViewarea",
                                                                areaText.getText().toString()
                                                                                .trim());
                                        }
                                        // Codes are saved whenever non-empty, independently of
                                        // whether their labels were saved.
                                        if (!TextUtils.isEmpty(countryCode)) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "countryNumber",
                                                                countryCode);
                                        }
                                        if (!TextUtils.isEmpty(cityCode)) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "cityNumber",
                                                                cityCode);
                                        }
                                        if (!TextUtils.isEmpty(areaCode)) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "areaNumber",
                                                                areaCode);
                                        }
                                        // 高度保存
                                        if (heightText != null
                                                        && !getText(
                                                                        R.string.register_qxz)
                                                                        .toString()
                                                                        .equals(heightText
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim())) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "textViewHeight",
                                                                heightText.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                        // 学历保存
                                        if (educationText != null
                                                        && !TextUtils
                                                                        .isEmpty(educationText
                                                                                        .getText()
                                                                                        .toString().trim())) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "textViewEducation",
                                                                educationText.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                        if (!TextUtils.isEmpty(educationCode)) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "educationNumber",
                                                                educationCode);
                                        }
                                        if (workEdit != null
                                                        && !TextUtils.isEmpty(workEdit
                                                                        .getText()
                                                                        .toString().trim())) {
                                                PrefsHelper.put(
                                                                getApplicationContext(),
                                                                "edittextWork",
                                                                workEdit.getText()
                                                                                .toString()
                                                                                .trim());
                                        }
                                // The flag is set last, after every field has been written, and
                                // onRegisterSuccess clears it again.
                                PrefsHelper.put(getApplicationContext(),
                                                "saveRegister", true);
                        }
                } catch (Exception e) {
                        // A failure while saving is only printed; Back and the return button still
                        // close the screen.
                        e.printStackTrace();
                }
        }

        /**
         * Undoes the non-focusable setup from initViews, focuses the field and asks the input
         * method to show the keyboard for it. It is used after validation errors and when the
         * nickname or job field is tapped.
         */
        public void focusAndShowKeyboard(EditText editText) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, 0);
        }

        /**
         * On a network failure the base class handles the error first; then the progress bar is
         * hidden and Next made clickable so the user can try again.
         */
        @Override
        public void notifyError(String requestID, VolleyError error,
                        Map params, boolean autoUpdate, Object object) {
                super.notifyError(requestID, error, params, autoUpdate, object);
                progressBar.setVisibility(View.GONE);
                nextButton.setClickable(true);
        }

        /**
         * The base class handles a reply that carries a code; here only the progress bar and
         * button are reset.
         */
        @Override
        public void notifySuccessWithCode(String requestID,
                        JSONObject jsonObject, String jsonStr, Map params,
                        boolean remote, Object object) {
                super.notifySuccessWithCode(requestID, jsonObject, jsonStr,
                                params, remote, object);
                progressBar.setVisibility(View.GONE);
                nextButton.setClickable(true);
        }

        /**
         * Dispatch by request ID: register replies go to handleRegisterResponse and loginAction
         * replies to handleRegisterResult. The button is not re-enabled here; for register
         * replies, handleRegisterResponse does that when the code is non-zero.
         */
        @Override
        public void notifySuccess(String requestID, JSONObject jsonObject,
                        Map params, boolean remote, Object object) {
                super.notifySuccess(requestID, jsonObject, params, remote,
                                object);
                progressBar.setVisibility(View.GONE);
                if (ApiConstants.registerAction.equals(requestID)) {
                        handleRegisterResponse(params, jsonObject);
                } else if (requestID.equals(ApiConstants.loginAction)) {
                        handleRegisterResult(jsonObject, params);
                }
        }

        //隐藏软键盘
        public void hideSoftKeyboard() {
                // Hides the keyboard for the whole window using nickEdit's token, whichever field
                // has focus; nickEdit must already be bound.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                                nickEdit.getWindowToken(), 0);
        }

        @Override
        public void onBackPressed() {
                // Back keeps the form as a draft. pendingSave has to be raised before
                // saveInputState, which ignores calls made without it.
                super.onBackPressed();
                pendingSave = true;
                saveInputState();
                finish();
        }

        @Override
        public void onClick(View v) {
                // Each picker row hides the keyboard before opening its dialog. The sex dialog
                // lists R.array.sex_v, and GenderDialogListener handles the choice.
                switch (v.getId()) {
                case R.id.relative_sex:// 显示性别页面
                        hideSoftKeyboard();
                        new AlertDialog.Builder(
                                        RegisteSecondActivity.this)
                                        .setTitle(
                                                        getText(R.string.register_sex_temp))
                                        .setItems(R.array.sex_v,
                                                        new GenderDialogListener(this))
                                        .create().show();
                        break;
                case R.id.relative_area:
                        hideSoftKeyboard();
                        showAreaDialog();
                        break;
                case R.id.relative_height:
                        hideSoftKeyboard();
                        showHeightDialog();
                        break;
                case R.id.relative_education:
                        hideSoftKeyboard();
                        showEducationDialog();
                        break;
                // The return button does what Back does: raise pendingSave, hide the keyboard,
                // save the draft and close.
                case R.id.register_sencode_return:
                        pendingSave = true;
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                        nickEdit.getWindowToken(), 0);
                        saveInputState();
                        finish();
                        break;
                // Tapping the nickname turns focus on and hides the atLeastName hint view.
                case R.id.nick_name_value:
                        focusAndShowKeyboard(nickEdit);
                        findViewById(R.id.atLeastName).setVisibility(View.GONE);
                        break;
                case R.id.birthday_relative:// 生日选择
                        hideSoftKeyboard();
                        showAgeDialog();
                        break;
                // Tapping the job field clears its error, focuses it with the keyboard, hides its
                // hint view and posts message 1111 to scrollHandler 500 ms later.
                case R.id.register_work_val:// 输入职业
                        workErrorText.setVisibility(View.GONE);
                        focusAndShowKeyboard(workEdit);
                        findViewById(R.id.ttatLeastWork).setVisibility(
                                        View.GONE);
                        Message message = new Message();
                        message.what = 1111;
                        scrollHandler.sendMessageDelayed(message, 500);
                        break;
                // Focus is cleared from both text fields before validation runs.
                case R.id.register_sencode_next:// 提交下一步
                        nickEdit.clearFocus();
                        workEdit.clearFocus();
                        validateAndSubmit();
                        break;
                default:
                        break;
                }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // Marks registration as not done (onRegisterSuccess sets it back), adds this
                // activity to tertiaryActivities, and reads mobile, password and safe code from
                // the Intent extras. getExtras() is used directly, so the extras must be present.
                // Views are built last.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.register_second_main);
                app.setRegisterDone(false);
                tertiaryActivities.add(RegisteSecondActivity.this);
                mobile = getIntent().getExtras().getString("mobile");
                password = getIntent().getExtras().getString("password");
                safeCode = getIntent().getExtras().getString("safecode");
                initViews();
        }

        @Override
        protected void onDestroy() {
                // Pending scroll messages are removed so none reaches scrollHandler after the
                // activity is destroyed.
                super.onDestroy();
                scrollHandler.removeMessages(1111);
                scrollHandler.removeMessages(2222);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                case 0:
                        hideSoftKeyboard();
                        break;
                default:
                        break;
                }
                return true;
        }

        @Override
        protected void onPause() {
                super.onPause();
                // Pairs with the StatService.onResume call so the statistics service can time this
                // screen.
                StatService.onPause(this);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
                // Runs after onCreate, so the views from initViews exist and Bundle values
                // override the preferences draft. Keys match those written in onSaveInstanceState,
                // and labels and codes are taken only when non-empty. If any read throws, it is
                // printed and the remaining fields are skipped.
                super.onRestoreInstanceState(savedInstanceState);
                if (savedInstanceState != null) {
                        try {
                                // The credentials and safe code are restored unconditionally and
                                // may become null if the Bundle lacks them.
                                mobile = savedInstanceState.getString("mobile");
                                password = savedInstanceState
                                                .getString("password");
                                safeCode = savedInstanceState
                                                .getString("safeCode");
                                // 昵称保存显示
                                if (nickEdit != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("edittextNickName"))) {
                                        nickEdit.setHint(" ");
                                        nickEdit.setText("");
                                        findViewById(R.id.atLeastName)
                                                        .setVisibility(
                                                                        View.GONE);
                                        nickEdit.setText(savedInstanceState
                                                        .getString("edittextNickName"));
                                }
                                // 性别保存显示
                                if (sexText != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("textViewSex"))) {
                                        sexText.setText("");
                                        sexText.setText(savedInstanceState
                                                        .getString("textViewSex"));
                                }
                                // 生日保持显示
                                if (birthdayText != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("textViewbirthday"))) {
                                        birthdayText.setText("");
                                        birthdayText.setText(savedInstanceState
                                                        .getString("textViewbirthday"));
                                }
                                // 地址显示
                                if (areaText != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("textViewarea"))) {
                                        areaText.setText("");
                                        areaText.setText(savedInstanceState
                                                        .getString("textViewarea"));
                                }
                                // Codes replace the current values only when the Bundle holds a
                                // non-empty string, so otherwise the defaults or the restored
                                // draft codes remain.
                                if (!TextUtils.isEmpty(savedInstanceState
                                                .getString("countryNumber"))) {
                                        countryCode = savedInstanceState
                                                        .getString("countryNumber");
                                }
                                if (!TextUtils.isEmpty(savedInstanceState
                                                .getString("cityNumber"))) {
                                        cityCode = savedInstanceState
                                                        .getString("cityNumber");
                                }
                                if (!TextUtils.isEmpty(savedInstanceState
                                                .getString("areaNumber"))) {
                                        areaCode = savedInstanceState
                                                        .getString("areaNumber");
                                }
                                // 高度显示
                                if (heightText != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("textViewHeight"))) {
                                        heightText.setText("");
                                        heightText
                                                        .setText(savedInstanceState
                                                                        .getString("textViewHeight"));
                                }
                                // 学历显示
                                if (educationText != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("textViewEducation"))) {
                                        educationText.setText("");
                                        educationText
                                                        .setText(savedInstanceState
                                                                        .getString("textViewEducation"));
                                }
                                if (!TextUtils.isEmpty(savedInstanceState
                                                .getString("educationNumber"))) {
                                        educationCode = savedInstanceState
                                                        .getString("educationNumber");
                                }
                                if (workEdit != null
                                                && !TextUtils
                                                                .isEmpty(savedInstanceState
                                                                                .getString("edittextWork"))) {
                                        workEdit.setText("");
                                        workEdit.setText(savedInstanceState
                                                        .getString("edittextWork"));
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                StatService.onResume(this);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                // Before saving, finishes every activity in tertiaryActivities other than
                // instances of this class, and calls finishSecondaryActivities.
                super.onSaveInstanceState(outState);
                Activity instance = null;
                Iterator<Activity> it = tertiaryActivities.iterator();
                while (it.hasNext()) {
                        instance = it.next();
                        if (!(instance instanceof RegisteSecondActivity)) {
                                instance.finish();
                        }
                }
                finishSecondaryActivities();
                // Credentials and the safe code are stored under "mobile", "password" and
                // "safeCode", the keys onRestoreInstanceState reads.
                outState.putString("mobile", mobile);
                outState.putString("password", password);
                outState.putString("safeCode", safeCode);
                // 昵称保存显示
                if (nickEdit != null
                                && !TextUtils.isEmpty(nickEdit.getText()
                                                .toString().trim())) {
                        outState.putString("edittextNickName", nickEdit.getText()
                                        .toString().trim());
                }
                // 性别保存显示
                if (sexText != null
                                && !getText(R.string.register_qxz)
                                                .toString()
                                                .equals(sexText.getText()
                                                                .toString()
                                                                .trim())) {
                        // The rules match saveInputState: labels are stored only when not the
                        // placeholder, while the nickname, education and job are stored when
                        // non-empty.
                        outState.putString("textViewSex", sexText.getText()
                                        .toString().trim());
                }
                // 生日保持显示
                if (birthdayText != null
                                && !getText(R.string.register_qxz)
                                                .toString()
                                                .equals(birthdayText.getText()
                                                                .toString()
                                                                .trim())) {
                        outState.putString("textViewbirthday", birthdayText
                                        .getText().toString().trim());
                }
                // 地址显示
                if (areaText != null
                                && !getText(R.string.register_qxz)
                                                .toString()
                                                .equals(areaText.getText()
                                                                .toString()
                                                                .trim())) {
                        outState.putString("textViewarea", areaText.getText()
                                        .toString().trim());
                }
                // Codes are stored only when non-empty, so onRestoreInstanceState finds them
                // absent and keeps its defaults.
                if (!TextUtils.isEmpty(countryCode)) {
                        outState.putString("countryNumber", countryCode);
                }
                if (!TextUtils.isEmpty(cityCode)) {
                        outState.putString("cityNumber", cityCode);
                }
                if (!TextUtils.isEmpty(areaCode)) {
                        outState.putString("areaNumber", areaCode);
                }
                // 高度显示
                if (heightText != null
                                && !getText(R.string.register_qxz)
                                                .toString()
                                                .equals(heightText.getText()
                                                                .toString()
                                                                .trim())) {
                        outState.putString("textViewHeight", heightText
                                        .getText().toString().trim());
                }
                // 学历显示
                if (educationText != null
                                && !TextUtils.isEmpty(educationText.getText()
                                                .toString().trim())) {
                        outState.putString("textViewEducation", educationText
                                        .getText().toString().trim());
                }
                // educationCode is stored only after a choice or a draft restore has set it.
                if (!TextUtils.isEmpty(educationCode)) {
                        outState.putString("educationNumber", educationCode);
                }
                // The job text is stored trimmed under "edittextWork", the same key the
                // preferences draft uses.
                if (workEdit != null
                                && !TextUtils.isEmpty(workEdit.getText()
                                                .toString().trim())) {
                        outState.putString("edittextWork", workEdit.getText()
                                        .toString().trim());
                }
        }
}
