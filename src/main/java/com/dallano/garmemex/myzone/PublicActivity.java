/*
 * Lets the user edit one photo's description. onCreate reads the photo id, title, length limit,
 * type, initial text and caller flag from the launching intent's extras, then builds the header
 * and tab bar and attaches the input listeners; if no initial text arrives, it runs a
 * PublicLoadTask on the app executor. The save button validates and filters the text and sends it
 * through RequestManager, and notifySuccess branches on the response's "isfalse" code. On success,
 * onDescriptionSaved hands the text and position back through an intent with result code 200, then
 * finishes; onDestroy queues a SubmitRunnable with the current text. Each executor task is queued
 * only when both photoId and userId are non-empty.
 */
package com.dallano.garmemex.myzone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.XmlTextFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改照片描述
 */
public class PublicActivity extends BaseActivity implements View.OnClickListener {

    private Button leftButton, rightButton;

    /**
     * Set in onClick just before the request is sent, so on success onDescriptionSaved returns
     * exactly the text that was submitted.
     */
    private String resultContent;

    EditText commentInput;

    private TextView titleView, firthImageView;

    /**
     * A type equal to the literal "type" does two things: it makes onCreate read "position", and
     * it makes onDescriptionSaved restart MyPhotoManager.
     */
    private String titleText, initialContent, type;

    TextView tipView;
    /**
     * Read only when type is "type", otherwise it stays 0. The value is sent back one lower as a
     * string, so 3 is returned as "2".
     */
    private int position;

    private boolean fromPhotoManager;

    String photoId, userId;

    /**
     * Parsed from the string extra "number", which must be numeric or Integer.valueOf throws. It
     * is shown only as the "0/max" counter; the save check in onClick uses a fixed 50.
     */
    int maxLength;

    Handler draftHandler = new PublicTextHandler(this);

    /**
     * Shows the loading dialog and posts only "photoid" and "descrip" under
     * updatePhotoDescriptionAction. The reply arrives in notifySuccess or notifyError, and both
     * dismiss the dialog.
     */
    private void submitDescription(String photoId, String name, String sex,
            String age, String description) {
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("photoid", photoId);
        params.put("descrip", description);
        RequestManager.getInstance().sendRequest(appContext, true, params,
                false, ApiConstants.updatePhotoDescriptionAction,
                ApiConstants.updateDescriptionUrl, this, true);
    }

    private void onDescriptionSaved() {
        LoadingDialog.dismiss();
        // A caller flagged as MyPhotoManager only gets a result. On the other path a result is
        // also set when type is "type", and in that case the secondary activities are closed and
        // MyPhotoManager is started again with the same intent.
        if (fromPhotoManager) {
            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MyPhotoManager.class);
            intent.putExtra("position", String.valueOf(position - 1));
            intent.putExtra("content", resultContent);
            setResult(200, intent);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.send_success_comment), Toast.LENGTH_SHORT)
                    .show();
            if ("type".equals(type)) {
                Intent intent = new Intent(this, MyPhotoManager.class);
                intent.putExtra("position", String.valueOf(position - 1));
                intent.putExtra("content", resultContent);
                setResult(200, intent);
                BaseActivity.finishSecondaryActivities();
                startActivity(intent);
            }
        }
        // Clearing the input here means that saveDraft, which runs from onDestroy after finish,
        // reads empty text.
        commentInput.setText("");
        fetchPhotoInfo();
        finish();
    }

    /**
     * Needs titleText and maxLength already set, so onCreate calls it only after reading the
     * extras. Every tab-bar layout is routed to onClick.
     */
    private void initViews() {
        leftButton = (Button) (findViewById(R.id.tab_top_left_button));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.return_button_item);

        titleView = (TextView) findViewById(R.id.tab_title);

        rightButton = (Button) (findViewById(R.id.tab_top_right_button));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.chong_doudou_item);
        rightButton.setTextColor(getResources().getColor(R.color.white));

        commentInput = (EditText) findViewById(R.id.public_photo_comment_content);

        tipView = (TextView) findViewById(R.id.public_comment_tishi_textview);
        tipView.setText("0/" + maxLength);

        titleView.setText(titleText);
        titleView.setTextColor(getResources().getColor(R.color.lan_xin_title));
        rightButton.setText("  保 存  ");

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);

        secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);

        RelativeLayout rl_firth_main = (RelativeLayout) findViewById(R.id.relative_firth);
        firthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);

        rl_firth_main.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
    }

    boolean pending = false;

    /**
     * Runs a PublicSaveTask on the app executor. It is called after a successful save and after a
     * sensitive-word rejection, and any exception thrown while queuing is printed and swallowed.
     */
    final void fetchPhotoInfo() {
        try {
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
                app.getExecutor().execute(
                        new PublicSaveTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchDefaultContent() {
        try {
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
                app.getExecutor().execute(
                        new PublicLoadTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the text the same way onClick does, with a leading space added before
     * stripInvalidChars. If nothing but whitespace remains, no task is queued.
     */
    private void saveDraft() {
        try {
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
                String description = XmlTextFilter
                        .stripInvalidChars(" " + commentInput.getText().toString().trim());
                if (TextUtils.isEmpty(description.trim())) {
                    return;
                }
                app.getExecutor().execute(new SubmitRunnable(this, description));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        LoadingDialog.dismiss();
        // Responses for other actions get only the base handling. A reply without "isfalse" makes
        // getInt throw, which ends in the generic error toast.
        if (action.equals(ApiConstants.updatePhotoDescriptionAction)) {
            try {
                int isfalse = result.getInt("isfalse");
                if (isfalse == 0) {
                    onDescriptionSaved();
                } else if (6 == isfalse) {
                    Toast.makeText(getApplicationContext(), "含有敏感词，请更改。",
                            Toast.LENGTH_SHORT).show();
                    fetchPhotoInfo();
                } else {
                    Toast.makeText(getApplicationContext(), "修改照片描述失败,请稍后在试.",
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_top_left_button:
                finish();
                break;
            case R.id.tab_top_right_button:
                String preDescription = commentInput.getText().toString().trim();
                Log.d("PublicActivity", "content = " + preDescription);
                if ("".equals(preDescription)) {
                    Toast.makeText(PublicActivity.this, "请输入内容", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The leading space is added before filtering. If only whitespace survives the
                // filter, for example because the text was all stripped characters, the emoji
                // warning is shown.
                String description = XmlTextFilter.stripInvalidChars(" " + commentInput.getText().toString().trim());
                if (TextUtils.isEmpty(description.trim())) {
                    Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // ASCII angle brackets become their fullwidth forms, so "a<b>" turns into "a＜b＞"
                // and the length stays the same.
                description = description.replace("<", "＜").replace(">", "＞");
                if ("".equals(description)) {
                    Toast.makeText(PublicActivity.this, "请输入内容",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length is counted in UTF-16 chars on the trimmed text, so 51 characters are
                // rejected and exactly 50 are accepted.
                if (description.trim().length() > 50) {
                    Toast.makeText(PublicActivity.this, "不能超过50个字！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed text is what onDescriptionSaved returns to the caller.
                resultContent = description.trim();
                submitDescription(photoId, "", "", "", description.trim());
                break;
            case R.id.relative_first:
                switchTab(0);
                break;
            case R.id.relative_sencode:
                switchTab(1);

                break;
            case R.id.relative_third:
                // The third and fourth layouts map to indices 3 and 2, so the tab index does not
                // follow layout order.
                switchTab(3);
                break;
            case R.id.relative_four:
                switchTab(2);
                break;
            case R.id.relative_firth:
                switchTab(4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_activity);
        findViewById(R.id.public_activity_id).setBackgroundColor(Color.WHITE);
        secondaryActivities.add(this);
        // getExtras() must be non-null, and "pid", "title" and "number" are expected to be
        // present.
        photoId = getIntent().getExtras().getString("pid");
        userId = ((MyApplication) getApplication()).getUid();
        titleText = getIntent().getExtras().getString("title");
        maxLength = Integer.valueOf(getIntent().getExtras().getString("number"));
        type = getIntent().getExtras().getString("type");
        initialContent = getIntent().getExtras().getString("content");
        fromPhotoManager = getIntent().getExtras().getBoolean("MyPhotoManager");
        // On this path "content" must be present, since equals is called on it. The placeholder
        // prompt is cleared so that the default content is loaded instead.
        if ("type".equals(type)) {
            position = getIntent().getExtras().getInt("position");
            if (initialContent.equals("在照片上写点什么")) {
                initialContent = "";
            }
        }
        initViews();
        commentInput.addTextChangedListener(new CharCountWatcher(this));
        commentInput.setOnEditorActionListener(new PublicEditorActionListener(this));
        if (!TextUtils.isEmpty(initialContent)) {
            commentInput.setText(initialContent.trim());
            commentInput.setSelection(initialContent.trim().length());
        }
        commentInput.setOnTouchListener(new PublicTouchListener(this));
        // The load task runs only when no initial text was supplied or the placeholder was
        // cleared.
        if (TextUtils.isEmpty(initialContent)) {
            fetchDefaultContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saveDraft runs after super.onDestroy, while commentInput is still readable.
        saveDraft();
        RequestManager.getInstance().saveUuid(
                ApiConstants.updatePhotoDescriptionAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // thirdTabBadge, secondTabBadge and firthImageView are assigned in initViews during
        // onCreate, which always runs before this.
        hideAdContainer();
        updateHeaderViews(thirdTabBadge, secondTabBadge, app.isLocked(),
                app.getNewChatFriend(), firthImageView, app.getUnreadCount());
    }
}
