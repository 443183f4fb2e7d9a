/*
 * Lets the user write a comment on a photo, or a reply to one, and sends it through
 * RequestManager. It then hands the result back to the screen that opened it. onCreate reads an
 * intent string list whose fourth entry names the calling screen, and that name picks the emoji
 * set, the title and button text, the request parameters and how finishWithComment reports
 * success. The send button goes through sendComment, which disables the button until notifySuccess
 * or notifyError re-enables it; notifySuccess then branches on the response's isfalse code. Tab,
 * back-button and Back-key exits first pass any nonblank text to submitComment, which queues work
 * on the app executor.
 */
package com.dallano.garmemex.onlinemember;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.DensityUtil;
import com.dallano.garmemex.util.SmileyUtil;
import com.dallano.garmemex.util.XmlTextFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentSendActivity extends BaseActivity implements View.OnClickListener {

    EditText commentInput;
    private Button backButton;
    Button sendButton;
    String commentPhotoId;
    String commentSenderId;
    TextView pushHint;
    String commentPid;
    private GridView emouGridView;
    private ArrayList<String> commentDataList;
    private HashMap imageItemMap;
    private ArrayList emoujList;
    private ImageView send_fce_ima;
    private TextView heder;
    private ProgressBar progressBar;
    String sourceActivity = null;
    private TextView sendCodeImageNew;
    private TextView thirdImageNew;
    private TextView sendImageText;
    private String commentText;
    private int replyPosition;
    private String commentParentId;
    private String addType;
    boolean mentionFlag;

    /**
     * Writes "0" under "key" in the "next_person" preferences and shows nothing. onCreate calls it
     * once, after views and listeners are set up.
     */
    public void showUpgradeDialog() {
        NamedPrefs.getInstance("next_person").putString("key", "0");
    }

    Handler draftHandler = new CommentSendHandler(this);
    int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_send_main);
        // When the inherited activityStack already holds ApiConstants.connectTimeout or more
        // entries, finishFirstActivity runs before this activity is added.
        if (activityStack.size() >= ApiConstants.connectTimeout) {
            finishFirstActivity();
        }
        activityStack.add(this);
        initViews();

        // Expects a "data" string list in the extras: index 0 is the sender id, 1 the photo id, 2
        // the pid and 3 the calling screen name. A missing bundle, or a list shorter than four
        // entries, throws here.
        commentDataList = getIntent().getExtras().getStringArrayList("data");
        commentSenderId = commentDataList.get(0);
        commentPhotoId = commentDataList.get(1);
        commentPid = commentDataList.get(2);
        sourceActivity = commentDataList.get(3);

        // MyPhotoCommentActivity and ChatFriendList also supply index 4, the parent comment id,
        // index 5, addType, and index 6, the reply position. Index 6 must parse as an integer or
        // Integer.valueOf throws; replyPosition is returned later in finishWithComment.
        if ("MyPhotoCommentActivity".equals(sourceActivity) || "ChatFriendList".equals(sourceActivity)) {
            commentParentId = commentDataList.get(4);
            addType = commentDataList.get(5);
            replyPosition = Integer.valueOf(commentDataList.get(6));
            findViewById(R.id.safe_hint).setVisibility(View.VISIBLE);
            sendImageText.setVisibility(View.GONE);
            sendButton.setText(getString(R.string.mianfei_fsend));
        } else if ("PhotoCommentActivity".equals(sourceActivity)) {
        } else if ("addtype".equals(sourceActivity)) {
            commentParentId = commentDataList.get(4);
            addType = commentDataList.get(5);
        } else if ("ChatFriendList".equals(sourceActivity)) {
            sendButton.setText(getString(R.string.mianfei_fsend));
        }

        commentInput.addTextChangedListener(new CommentTextWatcher(this));
        commentInput.setOnEditorActionListener(new CommentEditorActionListener(this));

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);

        emouGridView = (GridView) findViewById(R.id.sgrid_view_emou);
        send_fce_ima = (ImageView) findViewById(R.id.id_zhen_xin);

        emoujList = new ArrayList();
        // Reply screens get smileyResIdsD and all others smileyResIdsE. Each resource id is
        // wrapped in its own map under "image" so that SimpleAdapter can bind it to
        // R.id.menuImage.
        if ("MyPhotoCommentActivity".equals(sourceActivity) || "ChatFriendList".equals(sourceActivity)) {
            for (int i = 0; i < SmileyUtil.smileyResIdsD.length; ++i) {
                imageItemMap = new HashMap();
                imageItemMap.put("image", SmileyUtil.smileyResIdsD[i]);
                emoujList.add(imageItemMap);
            }
        } else {
            for (int i = 0; i < SmileyUtil.smileyResIdsE.length; ++i) {
                imageItemMap = new HashMap();
                imageItemMap.put("image", SmileyUtil.smileyResIdsE[i]);
                emoujList.add(imageItemMap);
            }
        }
        SimpleAdapter saImageItems = new SimpleAdapter(getApplicationContext(),
                emoujList,
                R.layout.comment_send_emotion,
                new String[]{"image"},
                new int[]{R.id.menuImage});
        emouGridView.setAdapter(saImageItems);
        // A transparent ColorDrawable as selector hides the default press highlight. The grid
        // shows 7 emoji per row.
        emouGridView.setSelector(new ColorDrawable(0));
        emouGridView.setNumColumns(7);
        emouGridView.setOnItemClickListener(new EmojiItemClickListener(this));

        // Reply screens hide send_fce_ima and use the reply title in red. Every other source gets
        // the title and colour set in startPushIfNeeded.
        if ("MyPhotoCommentActivity".equals(sourceActivity) || "ChatFriendList".equals(sourceActivity)) {
            send_fce_ima.setVisibility(View.GONE);
            heder.setText(R.string.comment_send_activity_huifu_title);
            heder.setTextColor(getResources().getColor(R.color.online_textred));
        } else {
            startPushIfNeeded();
        }

        showUpgradeDialog();
        // Runs after every id field is filled, since the guard needs pid, sender id and photo id
        // all nonempty.
        loadCommentState();
    }

    /**
     * Queues CommentLoadRunnable on the app executor only when pid, sender id and photo id are all
     * nonempty. Any exception while queuing is printed, not rethrown.
     */
    final void loadComments() {
        try {
            if (!TextUtils.isEmpty(commentPid) && !TextUtils.isEmpty(commentSenderId) && !TextUtils.isEmpty(commentPhotoId)) {
                app.getExecutor().execute(new CommentLoadRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCommentState() {
        try {
            if (!TextUtils.isEmpty(commentPid) && !TextUtils.isEmpty(commentSenderId) && !TextUtils.isEmpty(commentPhotoId)) {
                app.getExecutor().execute(new CommentFetchRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before leaving by a tab, the back button or the Back key. It builds the text the same
     * way the send button does (leading space, trimmed input, stripInvalidChars) and queues
     * CommentSendRunnable only if something other than whitespace remains. For example, input "  "
     * becomes " ", so nothing is queued.
     */
    private void submitComment() {
        try {
            if (!TextUtils.isEmpty(commentPid) && !TextUtils.isEmpty(commentSenderId) && !TextUtils.isEmpty(commentPhotoId)) {
                String commentContent = " " + commentInput.getText().toString().trim();
                commentContent = XmlTextFilter.stripInvalidChars(commentContent);
                if (!TextUtils.isEmpty(commentContent.trim())) {
                    app.getExecutor().execute(new CommentSendRunnable(this, commentContent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a sent comment to the caller, then always finishes. MyPhotoCommentActivity gets
     * result 201 with the reply position under "parent", and ChatFriendList gets 201 with it under
     * "position". PhotoCommentActivity gets 202 with only the content. OtherPersonPhoto instead
     * starts PhotoCommentActivity for this sid and photoid, and any other source gets no result.
     */
    private void finishWithComment(String commentContent) {
        if ("MyPhotoCommentActivity".equals(sourceActivity)) {
            SettingsFlags.getInstance().setSoundOn(true);
            Toast.makeText(getApplicationContext(), R.string.comment_send_activity_huifu_success, Toast.LENGTH_SHORT).show();
            Intent replyBack = new Intent(this, MyPhotoCommentActivity.class);
            replyBack.putExtra("parent", replyPosition);
            replyBack.putExtra("content", commentContent);
            this.setResult(201, replyBack);
        } else if ("PhotoCommentActivity".equals(sourceActivity)) {
            Toast.makeText(getApplicationContext(), R.string.send_success_comment, Toast.LENGTH_SHORT).show();
            Intent replyBack = new Intent(this, PhotoCommentActivity.class);
            replyBack.putExtra("content", commentContent);
            this.setResult(202, replyBack);
        } else if ("OtherPersonPhoto".equals(sourceActivity)) {
            Intent replyBack = new Intent(getApplicationContext(), PhotoCommentActivity.class);
            replyBack.putExtra("sid", commentSenderId);
            replyBack.putExtra("photoid", commentPhotoId);
            startActivity(replyBack);
        } else if ("ChatFriendList".equals(sourceActivity)) {
            Toast.makeText(getApplicationContext(), R.string.comment_send_activity_huifu_success, Toast.LENGTH_SHORT).show();
            Intent replyBack = new Intent(this, ChatFriendList.class);
            replyBack.putExtra("position", replyPosition);
            replyBack.putExtra("content", commentContent);
            this.setResult(201, replyBack);
        }
        finish();
    }

    /**
     * For either source, "5" and "7" show comment_black and "6" shows comment_blakced; any other
     * code shows nothing.
     */
    private void showCommentBlockedMessage(String errorCode) {
        if ("MyPhotoCommentActivity".equals(sourceActivity)) {
            if ("5".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_black, Toast.LENGTH_SHORT).show();
            } else if ("6".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_blakced, Toast.LENGTH_SHORT).show();
            } else if ("7".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_black, Toast.LENGTH_SHORT).show();
            }
        } else {
            if ("5".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_black, Toast.LENGTH_SHORT).show();
            } else if ("6".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_blakced, Toast.LENGTH_SHORT).show();
            } else if ("7".equals(errorCode)) {
                Toast.makeText(getApplicationContext(), R.string.comment_black, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must run before onCreate reads the intent, because the mode branches there change
     * sendImageText, sendButton and heder.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Hidden until sendComment starts a request.
        progressBar.setVisibility(View.GONE);

        commentInput = (EditText) findViewById(R.id.photo_comment_content);
        pushHint = (TextView) findViewById(R.id.update_comment_tishi_textview);
        sendButton = (Button) findViewById(R.id.mianfei_button);
        sendImageText = (TextView) findViewById(R.id.send_im_photo);
        heder = (TextView) findViewById(R.id.login_title);
        backButton = (Button) findViewById(R.id.login_return);
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        sendCodeImageNew = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        // thirdTabBadge and the four tab layouts are inherited fields. onResume passes thirdTabBadge on,
        // so it has to be bound here.
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The fifth tab only switches to tab 4 and does not call submitComment.
        RelativeLayout registerTab = (RelativeLayout) findViewById(R.id.relative_firth);
        thirdImageNew = (TextView) findViewById(R.id.firth_base_image_view_new);
        registerTab.setOnClickListener(this);

        // The top tab bar and the ad container are never shown on this screen.
        RelativeLayout bottomTab = (RelativeLayout) findViewById(R.id.tab_top_relative);
        bottomTab.setVisibility(View.GONE);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.contain_id);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Sets the non-reply title from an escaped literal in red; it does nothing else.
     */
    private void startPushIfNeeded() {
        heder.setText("\u76fc\u771f\u5fc3\u8bc4\u8bba");
        heder.setTextColor(getResources().getColor(R.color.online_textred));
    }

    @Override
    public void onClick(View v) {
        // Each of the first four tabs calls submitComment so that pending text is handed on. The
        // tabs map to switchTab indices first→0, sencode→1, third→3 and four→2. The fourth also
        // calls finishTertiaryActivities and sets the returning and refresh flags.
        switch (v.getId()) {
            case R.id.relative_first:
                app.setCurrentTag("");
                submitComment();
                switchTab(0);
                break;

            case R.id.relative_sencode:
                submitComment();
                app.setCurrentTag("");
                switchTab(1);
                break;

            case R.id.relative_third:
                submitComment();
                app.setCurrentTag("");
                switchTab(3);
                break;

            case R.id.relative_four:
                submitComment();
                app.setCurrentTag("");
                BaseActivity.finishTertiaryActivities();
                app.setReturning(true);
                app.setTabRefresh(true);
                switchTab(2);
                break;

            case R.id.relative_firth:
                switchTab(4);
                break;

            // Sets returning with refresh off, calls finishTopActivity and hides the keyboard for
            // commentInput.
            case R.id.login_return:
                submitComment();
                app.setReturning(true);
                app.setTabRefresh(false);
                BaseActivity.finishTopActivity();
                DensityUtil.hideSoftInput(this, commentInput);
                break;

            // Checks run in order. Blank input shows a hint. A face flag other than "1" opens
            // RegisterThird instead of sending. Text that is empty after stripInvalidChars shows
            // emoj_name. Only after all three is the keyboard hidden and the comment sent with
            // istop "0".
            case R.id.mianfei_button:
                if ("".equals(commentInput.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.comment_send_activity_input_empty_hint, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!"1".equals(app.getFaceFlag())) {
                    Intent wizardIntent = new Intent(this, RegisterThird.class);
                    startActivity(wizardIntent);
                    break;
                }

                // The leading space stays in the sent content; trim() below only decides whether
                // anything is left.
                String commentContent = " " + commentInput.getText().toString().trim();
                commentContent = XmlTextFilter.stripInvalidChars(commentContent);
                if (TextUtils.isEmpty(commentContent.trim())) {
                    Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                    break;
                }

                DensityUtil.hideSoftInput(this, this.commentInput);
                sendComment(commentContent, "0", false);
                break;

            default:
                break;
        }
    }

    /**
     * Disables the send button for the whole request. notifyError and notifySuccess re-enable it,
     * as does the early exit below.
     */
    private void sendComment(String content, String isTopFlag, boolean skipSafeDialog) {
        Logger.info("tag", content);
        sendButton.setClickable(false);
        // Above 120, no request is sent: the button comes back and input_error is shown.
        if (clickCount > 120) {
            sendButton.setClickable(true);
            Toast.makeText(getApplicationContext(), getText(R.string.input_error).toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Callers pass text that starts with a space, so this branch is the usual one. commentText
        // keeps the last content sent.
        if (!"".equals(content) && content != null) {
            this.commentText = content;
            progressBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            // New comments send the photo owner's sid, the caller's istop flag and parent "0".
            // Replies send the logged-in uid as sid, istop "0" and the parent id from the intent
            // list.
            if (!sourceActivity.equals("MyPhotoCommentActivity") && !sourceActivity.equals("ChatFriendList")) {
                params.put("sid", commentSenderId);
                params.put("isprivate", "0");
                params.put("photoid", commentPhotoId);
                params.put("istop", isTopFlag);
                params.put("pid", commentPid);
                params.put("content", commentText);
                params.put("parent", "0");
            } else {
                params.put("sid", app.getUid());
                params.put("isprivate", "0");
                params.put("photoid", commentPhotoId);
                params.put("istop", "0");
                params.put("pid", commentPid);
                params.put("content", commentText);
                params.put("parent", commentParentId);
            }
            // The response arrives in notifySuccess or notifyError with
            // ApiConstants.sendCommentAction as the action.
            RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.sendCommentAction, ApiConstants.sendCommentUrl, this, true);
        } else {
            Toast.makeText(getApplicationContext(), R.string.comment_send_activity_input_empty_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notifyError(String action, VolleyError ve, Map params, boolean state, Object entity) {
        super.notifyError(action, ve, params, state, entity);
        progressBar.setVisibility(View.GONE);
        sendButton.setClickable(true);
    }

    @Override
    public void notifySuccess(String action, JSONObject response, Map params, boolean state, Object entity) {
        super.notifySuccess(action, response, params, state, entity);
        progressBar.setVisibility(View.GONE);
        sendButton.setClickable(true);
        // Only sendCommentAction responses are examined. A missing "isfalse" or "comment" key, or
        // any other exception, ends in the catch and shows the generic error toast.
        if (action.equals(ApiConstants.sendCommentAction)) {
            try {
                String result = response.getString("isfalse");

                // "0" marks app.setCommentSent and returns the server's "comment" field through
                // finishWithComment. "12" opens showCommentDialog(false).
                if ("0".equals(result)) {
                    app.setCommentSent(true);
                    finishWithComment(response.getString("comment"));
                } else if ("12".equals(result)) {
                    showCommentDialog(false);
                } else if ("10".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.send_comment_error, Toast.LENGTH_SHORT).show();
                } else if ("1".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                } else if ("2".equals(result)) {
                    // "2" shows comment_no_face and opens RegisterThird, the same screen the send
                    // button opens when the face flag is not "1".
                    Toast.makeText(getApplicationContext(), R.string.comment_no_face, Toast.LENGTH_SHORT).show();
                    Intent wizardIntent = new Intent(this, RegisterThird.class);
                    startActivity(wizardIntent);
                } else if ("3".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.photo_delete, Toast.LENGTH_SHORT).show();
                } else if ("5".equals(result) || "6".equals(result) || "7".equals(result)) {
                    showCommentBlockedMessage(result);
                } else if ("9".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.comment_contents_illegal_words, Toast.LENGTH_SHORT).show();
                } else if ("8".equals(result)) {
                    Toast.makeText(getApplicationContext(), getText(R.string.photo_delete), Toast.LENGTH_SHORT).show();
                    SettingsFlags.getInstance().setSoundOn(true);
                    this.finish();
                } else if ("13".equals(result) || "14".equals(result) || "15".equals(result) || "16".equals(result)) {
                    if ("16".equals(result)) {
                        Toast.makeText(getApplicationContext(), getText(R.string.user_login_out), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.pinglun_delete), Toast.LENGTH_SHORT).show();
                        SettingsFlags.getInstance().setSoundOn(true);
                        this.finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, passes this activity to BaseActivity.finishActivity, then
        // clears and drops the non-empty intent and emoji lists. System.gc() is only a request.
        BaseActivity.finishActivity(CommentSendActivity.this);
        if (commentDataList != null && !commentDataList.isEmpty()) {
            commentDataList.clear();
            commentDataList = null;
        }
        if (imageItemMap != null && !imageItemMap.isEmpty()) {
            imageItemMap.clear();
            imageItemMap = null;
        }
        if (emoujList != null && !emoujList.isEmpty()) {
            emoujList.clear();
            emoujList = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does what the back button does, but without hiding the keyboard. Returning false without
        // calling super skips the back handling in super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitComment();
            app.setReturning(true);
            app.setTabRefresh(false);
            BaseActivity.finishTopActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideAdContainer();
        StatService.onResume(this);
        // Refreshes the header badges each time the screen returns, from the app's isLocked and
        // getNewChatFriend values and the current tab.
        updateHeaderViews(thirdTabBadge, sendCodeImageNew, app.isLocked(), app.getNewChatFriend(), thirdImageNew, getCurrentTab());
    }
}
