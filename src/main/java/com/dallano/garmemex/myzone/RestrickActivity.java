/*
 * Nickname change screen. A click on the confirm button runs submitNickname, which cleans and
 * validates the text and sends a "nickname" field update through RequestManager. notifySuccess
 * maps the "isfalse" code to a message; on 0, onNicknameSaved stores the nickname, sets the login
 * flags in the "userinformation" preferences, sets the face flag to "1", switches to tab 0 and
 * finishes. The intent extras "isOther" and "isfalse" only change which hint views are shown.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.XmlTextFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestrickActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickEdit;

    private String nickname;

    private Button confirmButton;

    /**
     * Called only for code 0. The new nickname is stored in app before the preferences are
     * changed.
     */
    private void onNicknameSaved() {
        LoadingDialog.dismiss();
        Toast.makeText(getApplicationContext(), "修改昵称成功!", Toast.LENGTH_SHORT)
                .show();
        app.setNickname(nickname);
        SharedPreferences sp = getSharedPreferences("userinformation",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("exit", false);
        editor.putBoolean("login", true);
        editor.putBoolean("autologin", true);
        // The old face flag is logged before it is overwritten with "1".
        Logger.info("tag===", "形象照:" + app.getFaceFlag());
        app.setFaceFlag("1");
        // commit writes synchronously, so the flags are on disk before the tab switch and finish.
        editor.commit();
        switchTab(0);
        finish();
    }

    /**
     * Angle brackets are removed and the cleaned text is written back to the field with the cursor
     * at its end, so the user sees what will be checked.
     */
    private void submitNickname() {
        String str = nickEdit.getText().toString().trim().replace("<", "")
                .replace(">", "");
        nickEdit.setText(str);
        nickname = nickEdit.getText().toString().trim();
        nickEdit.setSelection(nickname.length());
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(RestrickActivity.this, "请输入新昵称", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Twelve characters are allowed; 13 are rejected.
        if (nickname.trim().length() > 12) {
            Toast.makeText(RestrickActivity.this, R.string.register_nick_dayu,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // After this step nickname holds the filtered string, which is what gets sent and later
        // stored by onNicknameSaved.
        String tempNick = XmlTextFilter
                .stripInvalidChars(" " + nickEdit.getText().toString().trim());
        if (TextUtils.isEmpty(tempNick.trim())) {
            Toast.makeText(getApplicationContext(), R.string.emoj_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        nickname = tempNick;

        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("field", "nickname");
        params.put("value", nickname);
        RequestManager.getInstance().sendRequest(appContext, true, params,
                false, ApiConstants.alterInformationAction,
                ApiConstants.updateUserUrl, this, true);
    }

    @Override
    public void notifyError(String action, VolleyError error,
            Map params, boolean requestedByUser, Object tag) {
        super.notifyError(action, error, params, requestedByUser, tag);
        LoadingDialog.dismiss();
    }

    @Override
    public void notifySuccess(String action, JSONObject result,
            Map paramsMap, boolean requestedByUser, Object tag) {
        super.notifySuccess(action, result, paramsMap, requestedByUser, tag);
        if (action.equals(ApiConstants.alterInformationAction)) {
            try {
                LoadingDialog.dismiss();
                // Codes: 0 saved, 6 illegal characters, 1 not logged in, 2 no profile photo, and
                // anything else the generic error.
                int isfalse = result.getInt("isfalse");
                if (isfalse == 0) {
                    onNicknameSaved();
                } else if (6 == isfalse) {
                    Toast.makeText(getApplicationContext(), "含有非法字符",
                            Toast.LENGTH_SHORT).show();
                } else if (1 == isfalse) {
                    Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
                } else if (2 == isfalse) {
                    Toast.makeText(this, "没有形象照", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restrick_main);
        secondaryActivities.add(this);

        nickEdit = (EditText) findViewById(R.id.edit_restrick);
        confirmButton = (Button) findViewById(R.id.button_restrick);
        confirmButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tab_title);
        titleView.setText(getResources().getString(R.string.jinggao));

        Intent intent = getIntent();
        if (intent != null) {
            boolean isOther = intent.getBooleanExtra("isOther", false);
            // Defaults to 0 when absent. Only 4 changes the hint text, and only when isOther is
            // true.
            int isfalse = intent.getIntExtra("isfalse", 0);
            if (isOther) {
                findViewById(R.id.pingbiP).setVisibility(View.VISIBLE);
                TextView tt = (TextView) findViewById(R.id.hint_tt);
                if (4 == isfalse) {
                    tt.setText(getText(R.string.user_login_out));
                }
                findViewById(R.id.badName).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Public with a single View argument, the signature a layout onClick attribute needs.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_restrick:
                CharSequence ok = confirmButton.getText();
                // Submits only while the button's text equals this label.
                if (ok.equals("确定")) {
                    submitNickname();
                }
                break;
        }
    }
}
