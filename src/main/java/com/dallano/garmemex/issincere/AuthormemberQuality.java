/*
 * Shows the user's certification status and routes them from it. onCreate finishes any earlier
 * copy of this screen, binds the header, tab and hint views, and asks the server for the state
 * through RequestManager, with this activity as the callback. notifySuccess passes certQqAction
 * responses to handleResult, which copies the fields into instance state and posts a message to
 * resultHandler, and the handler changes the views. A sincereState of "1" sends the user to
 * MyAuthorPageActivity; any other value shows the submitted hint with either the reviewer QQ
 * number or an add-friend image, depending on authState.
 */
package com.dallano.garmemex.issincere;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AuthormemberQuality extends BaseActivity implements View.OnClickListener, ResponseCallback {


    /**
     * Parent of the hint views; showSubmittedHint makes it visible once a successful response has
     * arrived.
     */
    private View certParentView;

    private Button backButton;

    /**
     * Filled from the response fields newcmts and leftmsgnew and passed to updateHeaderViews;
     * leftMessages holds "0" until the first successful response.
     */
    private boolean hasNewComments;
    private String leftMessages = "0";

    private TextView topTextView;
    private TextView sendCodeView;
    private TextView firthStatusView;
    private TextView actionTextView;

    private ProgressBar progressBar;

    /**
     * Created during field initialisation on the main thread, so its messages run there, and
     * handleResult can post to it from the network callback. Every message, success or error,
     * hides the progress bar first.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {

                // request failed
                case 222222:
                    Toast.makeText(AuthormemberQuality.this, R.string.error,
                            Toast.LENGTH_SHORT).show();
                    break;
                // certification state loaded
                case 888888:
                    if ("1".equals(sincereState)) {
                        // Decrementing i after each removal makes the loop re-check the entry that
                        // shifted into slot i, so two adjacent GetAuthorActivity entries are both
                        // finished.
                        for (int i = 0; i < secondaryActivities.size(); i++) {
                            if (secondaryActivities.get(i) instanceof GetAuthorActivity) {
                                secondaryActivities.get(i).finish();
                                secondaryActivities.remove(i);
                                i--;
                            }
                        }
                        finish();
                        Intent intent = new Intent(AuthormemberQuality.this,
                                MyAuthorPageActivity.class);
                        intent.putExtra("uid", app.getUid());
                        startActivity(intent);
                    } else {
                        // Not yet certified: the hint and the header badges are refreshed with the
                        // values just read from the response.
                        showSubmittedHint();
                        updateHeaderViews(thirdTabBadge, sendCodeView, hasNewComments,
                                leftMessages, firthStatusView, getCurrentTab());
                    }
                    break;
            }
        }

        ;
    };


    private String sincereState;

    /**
     * An isfalse of 0 means success. Any other value, or a missing or mistyped field (the
     * JSONObject getters throw), posts the error message instead. Each removeMessages before the
     * send keeps at most one pending message of each kind, so quick repeated responses trigger a
     * single UI update.
     */
    private void handleResult(JSONObject response, Map<String, String> params) {

        try {
            int isFalse = response.getInt("isfalse");
            if (isFalse == 0) {
                qqNumber = response.getString("qq");
                leftMessages = response.getString("leftmsgnew");
                hasNewComments = response.getBoolean("newcmts");
                sincereState = response.getString("issincere");
                // Chooses the layout in showSubmittedHint: 1 shows the QQ number and copy button,
                // any other value shows the add-friend image.
                authState = response.getInt("flag");
                setLeftMsg(leftMessages);
                setNewCmts(hasNewComments);
                setCurrentTab(response.getInt("answer"));
                setPosition(response.getInt("extension"));
                resultHandler.removeMessages(888888);
                resultHandler.sendEmptyMessage(888888);

            } else {
                resultHandler.removeMessages(222222);
                resultHandler.sendEmptyMessage(222222);
            }

        } catch (Exception e) {
            resultHandler.removeMessages(222222);
            resultHandler.sendEmptyMessage(222222);
        }

    }

    /**
     * Only delegates to the base class; no handler message is posted for a network error.
     */
    @Override
    public void notifyError(String action, VolleyError error,
                         Map<String, String> params, boolean hasLogined, Object tag) {
        super.notifyError(action, error, params, hasLogined, tag);
    }

    @Override
    public void notifySuccessWithCode(String action, JSONObject response, String resultcode,
                                 Map<String, String> params, boolean hasLogined, Object tag) {
        super.notifySuccessWithCode(action, response, resultcode, params, hasLogined, tag);
    }

    @Override
    public void notifySuccess(String action, JSONObject response,
                         Map<String, String> params, boolean hasLogined, Object tag) {
        super.notifySuccess(action, response, params, hasLogined, tag);
        // Responses for any other action go only to the base class.
        if (ServerConfig.certQqAction.equals(action)) {
            handleResult(response, params);
        }
    }

    /**
     * Does nothing unless sincereState is "1"; unlike the handler path, it leaves
     * GetAuthorActivity instances in secondaryActivities.
     */
    public void openAuthorPage() {
        if ("1".equals(sincereState)) {
            finish();
            Intent intent = new Intent(AuthormemberQuality.this,
                    MyAuthorPageActivity.class);
            intent.putExtra("uid", app.getUid());
            startActivity(intent);
        }
    }

    public void showSubmittedHint() {
        certParentView.setVisibility(View.VISIBLE);
        topTextView.setVisibility(View.VISIBLE);
        topTextView.setText("你的认证资料已经提交 ,由于需要通过QQ视频核实你的认证照和你本人是否真实一致，请添加单身在线认证员QQ为好友，立即视频办理认证手续");
        // Looked up here rather than in initViews, so this method relies on setContentView having
        // already run.
        addQqFriendImage = (ImageView) findViewById(R.id.addQQFriend);

        if (authState == 1) {
            qqHintLayout.setVisibility(View.VISIBLE);
            addQqFriendImage.setVisibility(View.GONE);
            qqHintText.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            String qqTitle = "认证员QQ:" + qqNumber;
            qqHintText.setText(qqTitle);

        } else {
            qqHintLayout.setVisibility(View.GONE);

            qqHintText.setVisibility(View.GONE);
            addQqFriendImage.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.GONE);

            // A new ShareClickListener is attached on every call; each replaces the previous one
            // on the image.
            addQqFriendImage.setOnClickListener(new ShareClickListener(this));

        }

    }

    private Button copyButton;
    boolean needsRefresh;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            // Certified users go to their author page; everyone else opens the web-based
            // certification flow in GetAuthorActivity.
            case R.id.text_view_dierged_new_tv:
                if ("1".equals(sincereState)) {
                    openAuthorPage();
                } else {
                    startActivity(new Intent(this, GetAuthorActivity.class));
                }


                break;
            case R.id.copy_buttom:
                // qqNumber is set by handleResult, and showSubmittedHint shows this button when
                // authState is 1.
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setPrimaryClip(ClipData.newPlainText("s",
                        qqNumber));
                Toast.makeText(
                        getApplicationContext(),
                        "QQ已复制", Toast.LENGTH_SHORT).show();
                break;
            // The five tab layouts map to switchTab indices 0 to 4; relative_four gives 2 and
            // relative_third gives 3.
            case R.id.relative_first:
                switchTab(0);
                break;
            case R.id.relative_sencode:
                switchTab(1);
                break;
            case R.id.relative_four:
                switchTab(2);
                break;
            case R.id.relative_third:
                switchTab(3);
                break;
            case R.id.relative_firth:
                switchTab(4);
                break;
        }

    }

    private LinearLayout qqHintLayout;
    private ImageView addQqFriendImage;
    private TextView qqHintText;
    String qqNumber;
    private int authState;

    /**
     * Must run after setContentView and before loadData, which uses progressBar, and before the
     * handler updates any header view. firthLayout is kept local because only its click listener
     * is needed.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        certParentView = findViewById(R.id.certParent);
        backButton = (Button) findViewById(R.id.tab_top_left_button);
        backButton.setBackgroundResource(R.drawable.return_button_item);
        backButton.setVisibility(View.VISIBLE);
        topTextView = (TextView) findViewById(R.id.textview_top);
        ((TextView) findViewById(R.id.tab_title)).setText(getText(R.string.wyrz_www));
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);

        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);

        sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
        firthStatusView = (TextView) findViewById(R.id.firth_base_image_view_new);

        firthLayout.setOnClickListener(this);
        actionTextView = (TextView) findViewById(R.id.text_view_dierged_new_tv);

        qqHintText = (TextView) findViewById(R.id.hint_qq_tv);
        copyButton = (Button) findViewById(R.id.copy_buttom);
        copyButton.setOnClickListener(this);
        qqHintLayout = (LinearLayout) findViewById(R.id.hint_qq_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authormember_quary);
        // finish an earlier instance of this screen still kept in the list
        for (int i = 0; i < secondaryActivities.size(); i++) {
            // Matches entries whose toString() shares its first 48 characters with this
            // activity's. Entries shorter than 48 are skipped, but this activity's own string is
            // cut with substring(0, 48) unguarded.
            if (secondaryActivities.get(i).toString().length() >= 48
                    && secondaryActivities
                    .get(i)
                    .toString()
                    .substring(0, 48)
                    .equals(AuthormemberQuality.this.toString()
                            .substring(0, 48))) {

                secondaryActivities.get(i).finish();
                secondaryActivities.remove(i);
                i--;
            }
        }
        // Added only after the scan, so the loop cannot match and finish this new instance.
        secondaryActivities.add(this);
        initViews();
        loadData();
        // backButton is assigned in initViews, so this line must stay after that call.
        backButton.setOnClickListener(new BackClickListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the StatService.onResume call so the statistics SDK can measure time on this
        // screen.
        StatService.onPause(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        StatService.onResume(this);

        // Uses the application's lock flag and chat count, not the fields from the last response,
        // so the header reflects the app-wide state on every return.
        updateHeaderViews(thirdTabBadge, sendCodeView, app.isLocked(),
                app.getNewChatFriend(), firthStatusView, getCurrentTab());
        if (needsRefresh) {
            // Cleared before loadData so that one resume triggers one reload.
            needsRefresh = false;
            loadData();
        }
    }

    /**
     * Sends an empty parameter map for certQqAction. The reply comes back through notifySuccess,
     * and the progress bar shown here stays visible until resultHandler receives a message.
     */
    public void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance().sendRequest(
                AuthormemberQuality.this.getApplicationContext(), true, map,
                false, ServerConfig.certQqAction, ServerConfig.certQqUrl,
                AuthormemberQuality.this, true);
    }
}
