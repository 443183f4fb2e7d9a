/*
 * Shows the signed-in user's account name and stored password and lets them edit the password in
 * place. One button toggles between display and edit mode through editMode. The first tap swaps
 * the text view for an EditText filled from PreferenceStore and opens the keyboard. The second tap
 * validates the input and sends it, together with the stored old password, through RequestManager.
 * The reply arrives in onResult, which hands its isfalse code to showDeviceError to update the
 * screen, save the new password or redirect, while onClick also wires the back button, the bottom
 * tabs and a ZhuXiaoActivity entry.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordManager extends BaseActivity implements View.OnClickListener {

    /**
     * True while the edit field is showing and the next button tap should submit. It is cleared
     * just before a request is sent and set back to true by onResult and onError2, so after a
     * failed change the still-visible form submits again on the next tap; only result 0 in
     * showDeviceError returns the screen to display mode.
     */
    private boolean             editMode;
    private Button              passwordButton;
    private TextView            passwordText, thirdImageView,sendCodeImageView, fifthImageView;
    private EditText            passwordEditText;

    private RelativeLayout      firstLayout3, secondLayout3, thirdLayout3, fourthLayout3;
    private TextView            passwordDisplay,displayMobiles;
    private Button              backButton;
    private ProgressBar         progressBar;

    /**
     * 修改密码
     */
    private void changePassword(String oldpwd,String newpwd){
        // The spinner is hidden again in onResult or onError2. The action constant passed with the
        // request is what lets those callbacks tell this reply apart from other requests.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> param = new HashMap<String, String>();
        param.put("oldpwd", oldpwd);
        param.put("newpwd", newpwd);
        RequestManager.getInstance().sendRequest(this.appContext, true,
            param, false,
            ServerConfig.alterPasswordAction,
            ServerConfig.updatePasswordUrl, this, true);
    }

    /**
     * 根据修改密码的返回结果更新界面
     */
    private void showDeviceError(int result) {

        // Codes come from the isfalse field of the reply. On 0 the screen goes back to display
        // mode, shows the new text, hides the keyboard and stores the text under password in
        // userinformation, so a later edit sends it as oldpwd. Codes outside 0 to 5 change nothing
        // beyond what onResult already set.
        if (result == 0) {
            editMode = false;
            passwordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.passmanager_button_item));
            passwordButton.setText("修改");
            passwordEditText.setVisibility(View.GONE);
            passwordText.setVisibility(View.VISIBLE);
            passwordText.setText(passwordEditText.getText().toString().trim());
            closeActivity();
            Map<String, String> map = new HashMap<String, String>();
            map.put("password", passwordEditText.getText().toString().trim());
            Map<String, Boolean> clear = new HashMap<String, Boolean>();
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            preferenceStore.putAll(map, "userinformation",
                    getApplicationContext(), clear);
            Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();

        } else if (1 == result) {
            // Result 1 opens LoginActivity with type "1" and result 2 opens RegisterThird; both
            // close this screen.
            Intent intent = new Intent(PasswordManager.this, LoginActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
            finish();
        } else if (2 == result) {
            Intent intent = new Intent(this, RegisterThird.class);
            this.startActivity(intent);
            finish();
        } else if (3 == result) {
            // Results 3 and 4 show the same message.
            Toast.makeText(getApplicationContext(), "参数不完整，请重新提交", Toast.LENGTH_SHORT).show();
        } else if (4 == result) {
            Toast.makeText(getApplicationContext(), "参数不完整，请重新提交", Toast.LENGTH_SHORT).show();
        } else if (5 == result) {
            Toast.makeText(getApplicationContext(), "修改失败，请重新提交", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError2(String action, VolleyError error,
            Map<String, String> param, boolean hasCacheData, Object object) {
        // A network failure only clears the spinner and sets editMode back to true, so the edit
        // field still showing submits on the next tap.
        super.onError2(action, error, param, hasCacheData, object);
        progressBar.setVisibility(View.GONE);
        if (ServerConfig.alterPasswordAction.equals(action)) {
            editMode = true;
        }
    }

    @Override
    public void onResult(String action, JSONObject response, Map<String, String> param, boolean hasCacheData,
            Object object) {
        super.onResult(action, response, param, hasCacheData, object);
        progressBar.setVisibility(View.GONE);
        if (action.equals(ServerConfig.alterPasswordAction)) {
            editMode = true;
            // A missing or non-integer isfalse makes getInt throw; the catch then shows the
            // generic error text and leaves the screen unchanged.
            try {
                int result = response.getInt("isfalse");
                showDeviceError(result);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 输入的密码是否只含字母和数字
     */
    public boolean isAlphanumeric(String s){
        // matches() requires the whole string to fit the pattern, and + requires at least one
        // character, so "abc123" passes while "", "abc 12" or "密码1" fail.
        Pattern p = Pattern.compile("[0-9a-zA-Z]+");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public void openAuthorPage() {
        // showSoftInput acts on the focused view, so the field is made focusable and given focus
        // first.
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEditText, 0);
    }

    public void closeActivity() {
        // Hides the keyboard using the edit field's window token; the activity itself stays open.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tab_top_left_button:
            finish();
            break;
        case R.id.buttom_pw:
            // First tap: enter edit mode. The break inside this block ends the case, and every
            // path through the else block also breaks, so control never falls into the zhuxiao
            // case.
            if (!editMode) {
                editMode = true;
                passwordButton.setText("保存");
                passwordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_item));
                passwordEditText.setText(PreferenceStore.getInstance().getString("password", this.getApplicationContext()));
                passwordEditText.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.GONE);
                this.openAuthorPage();
                // Puts the cursor after the prefilled stored password; any exception here is
                // ignored so the field still opens.
                try {
                    passwordEditText.setSelection(PreferenceStore.getInstance().getString("password", this.getApplicationContext()).length());
                } catch (Exception e) {

                }
                break;
            }else{
                // Checks run in order on the trimmed text: empty, then non-alphanumeric, then
                // shorter than 6, then longer than 12. For example "abc12" passes the first two
                // checks and stops at the length check, while "abcdef" reaches changePassword.
                if("".equals(passwordEditText.getText().toString().trim())|| passwordEditText.getText().toString().trim()==null){
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!isAlphanumeric(passwordEditText.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), "密码只能是字母、数字或字母与数字的组合", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(passwordEditText.getText().toString().trim().length()<6){
                    Toast.makeText(getApplicationContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(passwordEditText.getText().toString().trim().length()>12){
                    Toast.makeText(getApplicationContext(), "密码不能超过12位", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Cleared before sending, so a tap while the request is pending goes to the first
                // branch and reloads the stored password instead of submitting again. The stored
                // password is sent as the old one.
                editMode = false;
                changePassword(PreferenceStore.getInstance().getString("password", this.getApplicationContext()),passwordEditText.getText().toString().trim());
                break;
            }
        case R.id.zhuxiao:
            Intent intent = new Intent(this, ZhuXiaoActivity.class);
            startActivity(intent);
            break;
        // Each tab layout maps to a navigateTo index; the third and fourth layouts pass 3 and 2,
        // so the indices do not follow layout order.
        case R.id.relative_first:
            navigateTo(0);
            break;
        case R.id.relative_sencode:
            navigateTo(1);
            break;
        case R.id.relative_third:
            navigateTo(3);
            break;
        case R.id.relative_four:
            navigateTo(2);
            break;
        case R.id.relative_firth:
            navigateTo(4);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.password_manager);
        // Registers this screen in the subActivities list held by BaseActivity.
        this.subActivities.add(this);
        passwordButton = (Button) findViewById(R.id.buttom_pw);
        passwordButton.setOnClickListener(this);
        passwordText = (TextView) findViewById(R.id.text_pw_tv);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        RelativeLayout zhuxiao = (RelativeLayout) findViewById(R.id.zhuxiao);
        firstLayout3 = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout3 = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout3 = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout3 = (RelativeLayout) findViewById(R.id.relative_four);
        RelativeLayout fifthLayout =  (RelativeLayout) findViewById(R.id.relative_firth);
        fifthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);
        fifthLayout.setOnClickListener(this);
        zhuxiao.setOnClickListener(this);
        firstLayout3.setOnClickListener(this);
        secondLayout3.setOnClickListener(this);
        thirdLayout3.setOnClickListener(this);
        fourthLayout3.setOnClickListener(this);
        sendCodeImageView=(TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdImageView = (TextView) findViewById(R.id.third_base_image_view_new);
        displayMobiles = (TextView) findViewById(R.id.display_mobiles);
        displayMobiles.setText(PreferenceStore.getInstance().getString("username", this.getApplicationContext()));
        // passwordDisplay is bound to the same view id as passwordText, so both fields refer to
        // one TextView showing the stored password.
        passwordDisplay = (TextView) findViewById(R.id.text_pw_tv);
        passwordDisplay.setText(PreferenceStore.getInstance().getString("password", this.getApplicationContext()));
        backButton = (Button) findViewById(R.id.tab_top_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.return_button_item);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tab_title);
        title.setText(getText(R.string.login_manager_pw));
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        this.onScrollToClose(passwordEditText);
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
        // Each time the screen returns, the tab badges are refreshed from the app's online state,
        // its chat friend and the message count.
        setBadgeVisibility(thirdImageView,sendCodeImageView, app.isOnline(), app.getMyChatFriend(),
                fifthImageView, getMessageCount());
    }

}
