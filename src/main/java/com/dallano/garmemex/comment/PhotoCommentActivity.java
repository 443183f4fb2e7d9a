/*
 * Shows the comments on one photo in a two-page ViewPager. Page 0 holds comments and page 1 holds
 * replies, and each page is a ListPhotoCommentView that loads its own list from the sid and
 * photoId intent extras. Selecting a page or tapping a tab loads that page only when it is empty
 * or was never requested. The comment and private-chat buttons run ordered checks (login, block
 * status, face flag, prompt) before opening the send or chat screen, and a comment that comes back
 * with result code 202 is inserted at the top of page 0. The comment count is kept as a string and
 * posted on EventBus as a CodeValue when the screen is left, while drag direction and the selected
 * page decide whether swipe-back is on.
 */
package com.dallano.garmemex.comment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.dallano.garmemex.bean.value.CodeValue;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.chat.ChatRequestHelper;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.garmemex.LoginActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.RegisterThird;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One click handler serves every clickable view, and the pager callbacks keep currentTab, the tab
 * highlight and the swipe-back state in step.
 */
public class PhotoCommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView sendCodeImage;
    private TextView thirdImage;
    private LinearLayout pinglunLayout;
    private LinearLayout pinglunMlLayout, pinglunLayoutRef;
    private TextView firthImage;
    private String sid, photoId;
    private Button siliaoButton;

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    public List<View> pages = new ArrayList<View>();
    /**
     * "-1" means no count has been received yet; openAuthorPage skips posting while it holds this
     * value, and updateCommentCounts parses it as an int.
     */
    private String commentCount = "-1";
    int currentTab;
    TextView tabOne, tabTwo;
    public int blockStatus;
    int replyCount;
    /**
     * X of the last ACTION_DOWN, compared on each move to tell a rightward drag from a leftward
     * one.
     */
    float touchDownX;
    private int photoType;
    public RelativeLayout commentRelative;
    /**
     * Mirrors the last value given to SwipeBackHelper, so the helper is only called when the state
     * actually changes.
     */
    boolean swipeEnabled = true;
    public String name, sex, verifyPrompt;
    public String showPrompt;
    /**
     * 聊天模式
     */
    int chatMode;

    @SuppressLint("NewApi")
    private void closeActivity() {
        // The pager is built first because it reads sid, photoId and currentTab, so onCreate must
        // set those before calling this method.
        initViewPager();
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        Button btnReturn = (Button) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(this);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        sendCodeImage = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdImage = (TextView) findViewById(R.id.third_base_image_view_new);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        RelativeLayout relative = (RelativeLayout) findViewById(R.id.card_bg_title);
        pinglunLayout = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ll);
        pinglunLayout.setOnClickListener(this);
        
        pinglunMlLayout = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ml);
        pinglunMlLayout.setOnClickListener(this);

        siliaoButton = (Button) findViewById(R.id.person_comment_siliao);
        siliaoButton.setOnClickListener(this);

        pinglunLayoutRef = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ll);
        pinglunLayoutRef.setOnClickListener(this);
        
        RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
        firthImage = (TextView) findViewById(R.id.firth_base_image_view_new);
        firthLayout.setOnClickListener(this);
        commentRelative = (RelativeLayout) findViewById(R.id.comment_relative);
        // The comment box and the top tab bar both start hidden.
        commentRelative.setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.tab_top_relative)).setVisibility(View.GONE);
    }

    private void initViewPager() {
        tabOne = (TextView) findViewById(R.id.tab_one);
        tabTwo = (TextView) findViewById(R.id.tab_two);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Two pages: index 0 is the comment list and index 1 the reply list; the index passed to
        // initList tells each page which list it shows.
        for (int i = 0; i < 2; i++) {
            View pageView = LayoutInflater.from(PhotoCommentActivity.this).inflate(R.layout.list_photo_comment_main, null);
            ListPhotoCommentView page = (ListPhotoCommentView) pageView.findViewById(R.id.photo_comment_main);
            page.initList(i, sid, photoId);
            pages.add(pageView);
        }
        viewPagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Setting the pager to the item it already shows does not fire onPageSelected, so tab 0 is
        // loaded and highlighted by hand here. Tab 1 relies on setCurrentItem triggering
        // onPageSelected.
        if (currentTab == 0) {
            showDeviceError(currentTab);
            tabOne.setSelected(true);
        } else {
            viewPager.setCurrentItem(currentTab);
        }

        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
    }

    private void startComment() {
        // Checks run in order and the first match wins: block status, own photo, face flag,
        // sincerity prompt, and only then the send screen.
        if (app.isLoggedIn()) {
            if ("0".equals(app.getSex())) {

            }
            // Block status 6 and 8 show the same comment_black message, and 7 shows
            // comment_blakced.
            if (6 == blockStatus) {
                Toast.makeText(PhotoCommentActivity.this, R.string.comment_black, Toast.LENGTH_SHORT).show();
            } else if (7 == blockStatus) {
                Toast.makeText(PhotoCommentActivity.this, R.string.comment_blakced, Toast.LENGTH_SHORT).show();
            } else if (8 == blockStatus) {
                Toast.makeText(PhotoCommentActivity.this, R.string.comment_black, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(sid) && app.getUid().equals(sid)) {
                Toast.makeText(getApplicationContext(), "不能评论自己的照片哦", Toast.LENGTH_SHORT).show();
            } else if (!"1".equals(app.getFaceFlag())) {
                startActivity(new Intent(PhotoCommentActivity.this, RegisterThird.class));
            } else if ("1".equals(showPrompt) && !"1".equals(app.getSincerity())) {
                showCommentDialog(2);
            } else {
                Intent intent = new Intent(PhotoCommentActivity.this, CommentSendActivity.class);
                Bundle bundle = new Bundle();
                // Positions are fixed: sid, photoId, own uid, then the caller's class name.
                ArrayList<String> data = new ArrayList<String>();
                data.add(0, sid);
                data.add(1, photoId);
                data.add(2, app.getUid());
                data.add(3, "PhotoCommentActivity");
                bundle.putStringArrayList("data", data);
                intent.putExtras(bundle);
                // Request code 201 is never checked; onActivityResult acts on result code 202
                // alone.
                startActivityForResult(intent, 201);
            }
        } else {
            //先登录
            Intent i = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> data = new ArrayList<String>();
            data.add(0, sid);
            data.add(1, photoId);
            data.add(2, app.getUid());
            // The login screen gets type "photo_comment" and the same first three items, without
            // the caller name.
            bundle.putString("type", "photo_comment");
            bundle.putStringArrayList("data", data);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    /**
     * Takes fresh comment and reply totals. A total of zero empties that page's list. The page
     * that is not on screen reloads when its total changed and it has loaded before. The stored
     * counts and both tab labels are then updated.
     */
    public void updateCommentCounts(int commentCounts, int replyCounts) {
        if (commentCounts == 0) {
            ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(0));
            if (page.comments.size() > 0) {
                page.comments.clear();
                page.adapter.notifyDataSetChanged();
            }
        }
        if (replyCounts == 0) {
            ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(1));
            if (page.comments.size() > 0) {
                page.comments.clear();
                page.adapter.notifyDataSetChanged();
            }
        }
        ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(0));
        // Example: commentCount is "3", the replies tab is showing, the new total is 5 and page 0
        // was requested, so page 0 reloads from page 1 and scrolls to the top.
        if (currentTab == 1 && commentCounts != Integer.parseInt(commentCount) && page.requested) {
            page.loadPage(1, true);
            page.listView.setSelection(0);
        }

        page = ((ListPhotoCommentView) pages.get(1));
        if (currentTab == 0 && replyCounts != replyCount && page.requested) {
            page.loadPage(1, true);
            page.listView.setSelection(0);
        }

        this.commentCount = commentCounts + "";
        this.replyCount = replyCounts;
        // Each label is the localized prefix followed by the number, for example the comment
        // prefix plus "5".
        tabOne.setText(getString(R.string.photo_pinglun) + commentCounts);
        tabTwo.setText(getString(R.string.comment_huifu) + replyCounts);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                this.touchDownX = ev.getX();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // A rightward drag re-enables swipe-back, but only on tab 0.
                if (ev.getX() > touchDownX) {
                    if (currentTab == 0 && !swipeEnabled) {
                        SwipeBackHelper.setSwipeBackEnable(this, true);
                        swipeEnabled = true;
                    }
                } else {
                    // A leftward or still move disables swipe-back so the pager can take the drag,
                    // unless a swipe-back is already under way (isSwiping).
                    if (swipeEnabled && !isSwiping) {
                        SwipeBackHelper.setSwipeBackEnable(this, false);
                        swipeEnabled = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event always reaches super, even if the toggling threw.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For tab 0 or 1, it reloads from page 1 (loadPage(1, true)) and scrolls to the top only when
     * the list was never requested or is empty. Any other index does nothing.
     */
    public void showDeviceError(int currentTab) {
        if (currentTab == 0) {
            ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(0));
            if (!page.requested || page.comments.size() == 0) {
                page.loadPage(1, true);
                page.listView.setSelection(0);
            }
        } else if (1 == currentTab) {
            ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(1));
            if (page.comments.size() == 0 || !page.requested) {
                page.loadPage(1, true);
                page.listView.setSelection(0);
            }
        }
    }

    public void openAuthorPage() {
        // Nothing is posted until a real count has been stored.
        if (!"-1".equals(commentCount)) {
            EventBus.getDefault().post(new CodeValue(commentCount));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code, so any child screen returning 202
        // lands here.
        switch (resultCode) {
            case 202:
                if (data != null) {
                    try {
                        String extras = data.getExtras().getString("content");
                        JSONObject json = new JSONObject(extras);
                        // Copies sid into uid and black into isblack beside the originals. A
                        // missing key or bad JSON throws, and the catch below drops the comment.
                        json.put("uid", json.getString("sid"));
                        json.put("isblack", json.getInt("black"));

                        ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(0));
                        if (page.comments.size() > 0) {
                            if (page.comments.get(0) != null) {
                                // The new comment gets an istop one higher than the current top;
                                // for example, a top istop of 4 gives 5.
                                json.put("istop", page.comments.get(0).getInt("istop") + 1);
                            }
                            page.comments.add(0, json);
                            page.adapter.notifyDataSetChanged();
                            // Sends empty message 0 to the page's handler after 600 ms.
                            page.handler.sendEmptyMessageDelayed(0, 600);
                            // commentCount is raised first, so updateCommentCounts sees no change
                            // for page 0 and only relabels the tab.
                            commentCount = (Integer.valueOf(commentCount) + 1) + "";
                            updateCommentCounts(Integer.valueOf(commentCount), replyCount);
                        } else {
                            // With an empty list, the page is reloaded from the server (only when
                            // tab 0 is showing) so the new comment appears.
                            if (currentTab == 0) {
                                page.loadPage(1, true);
                            }
                        }
                        // The comments tab is always brought forward after a returned comment.
                        viewPager.setCurrentItem(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom bar maps first→0, second→1, third→3, fourth→2 and fifth→4 for switchTab. All
        // but the fifth clear the sincerity flag first.
        switch (v.getId()) {
            case R.id.relative_first:
                app.setSincerity("");
                switchTab(0);
                break;

            case R.id.relative_sencode:
                app.setSincerity("");
                switchTab(1);
                break;
            case R.id.relative_third:
                app.setSincerity("");
                switchTab(3);
                break;
            case R.id.relative_four:
                app.setSincerity("");
                // The fourth entry also sets the syncing and reload flags before switching.
                app.setSyncing(true);
                app.setNeedReload(true);
                switchTab(2);
                break;

            case R.id.relative_firth:
                switchTab(4);
                break;
            case R.id.btn_return:
                // Unlike openAuthorPage, this posts the count even while it is still "-1".
                EventBus.getDefault().post(new CodeValue(commentCount));
                finish();
                break;
            case R.id.tab_one:
                viewPager.setCurrentItem(0);
                ListPhotoCommentView page = ((ListPhotoCommentView) pages.get(0));
                // Checked before scrolling, since a page may not have its list view yet.
                if (page.listView != null) {
                    page.listView.setSelection(0);
                }
                break;
            case R.id.tab_two:
                viewPager.setCurrentItem(1);
                page = ((ListPhotoCommentView) pages.get(1));
                if (page.listView != null) {
                    page.listView.setSelection(0);
                }
                break;
            case R.id.photo_photo_pinglun_ll: //评论
                startComment();
                break;
            case R.id.person_comment_siliao: //私聊
                // Checks run in order: network, login, same sex, face flag, block status, prompt,
                // and then the chat starts.
                if (!RegionHelper.isNetworkConnected(this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.netstate_notavaible), Toast.LENGTH_SHORT).show();
                } else if (!app.isLoggedIn()) {
                    Intent intent = new Intent(PhotoCommentActivity.this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    // App sex "0" maps to the female label and any other value to male. Matching
                    // the other user's sex refuses the chat with sex_tishi.
                    String ownSex = "0".equals(app.getSex()) ? "女" : "男";
                    if (ownSex.equals(sex)) {
                        Toast.makeText(PhotoCommentActivity.this, getResources().getString(R.string.sex_tishi), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!"1".equals(app.getFaceFlag())) {
                            startActivity(new Intent(this, RegisterThird.class));
                        } else if (6 == blockStatus) {
                            Toast.makeText(PhotoCommentActivity.this, R.string.comment_black, Toast.LENGTH_SHORT).show();
                        } else if (7 == blockStatus) {
                            Toast.makeText(PhotoCommentActivity.this, R.string.comment_blakced, Toast.LENGTH_SHORT).show();
                        } else if (8 == blockStatus) {
                            Toast.makeText(PhotoCommentActivity.this, R.string.comment_black, Toast.LENGTH_SHORT).show();
                        } else {
                            if ("1".equals(verifyPrompt) && !"1".equals(app.getSincerity())) {
                                showCommentDialog(1);
                            } else {
                                // chatMode 0 goes through ChatRequestHelper with name, sex,
                                // photoType and photoId; any other value opens ChatActivity with
                                // only the uid.
                                if (chatMode == 0) {
                                    ChatRequestHelper.getInstance().startChat(this, app, sid, name, sex, photoType, photoId);
                                } else {
                                    Intent chatIntent = new Intent(PhotoCommentActivity.this, ChatActivity.class);
                                    chatIntent.putExtra("uid", sid);
                                    startActivity(chatIntent);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.photo_photo_pinglun_ml:
                EventBus.getDefault().post(new CodeValue(commentCount));
                // Coming from ListCommentView, the photo page is reopened through the application
                // context. Starting an activity from a non-activity context needs
                // FLAG_ACTIVITY_NEW_TASK.
                if ("ListCommentView".equals(from)) { //从评论列表过来的
                    Intent intent = new Intent(appContext, OtherPersonPhotoNew.class);
                    intent.putExtra("photoid", photoId);
                    intent.putExtra("uid", sid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
                // Runs on both paths, after the count has been posted.
                BaseActivity.finishActivity(this);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_comment_main);
        try {
            LinearLayout commentLayout = (LinearLayout) findViewById(R.id.photo_commnet_id);
            commentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            // Caps the tracked stack: once it holds at least ServerConfig.retryCount activities,
            // the oldest is finished before this one is added.
            if (activityStack.size() >= ServerConfig.retryCount) {
                finishFirstActivity();
            }
            activityStack.add(this);
            // Missing extras throw here and the catch skips the rest of setup, but the log line
            // below still runs.
            sid = this.getIntent().getExtras().getString("sid");
            photoId = this.getIntent().getExtras().getString("photoid");
            from = this.getIntent().getExtras().getString("from");
            currentTab = this.getIntent().getExtras().getInt("whichview");
            closeActivity();
            onScrollToClose(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("TAG", "photoid = " + photoId + "  sid = " + sid + " create ... ");
    }

    String from;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.finishActivity(this);
        // Empties each page's comment list as the activity goes away.
        for (View page : pages) {
            ((ListPhotoCommentView) page).comments.clear();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentTab in step before the lazy load, which updateCommentCounts and the touch
        // handler read.
        currentTab = arg0;
        showDeviceError(arg0);
        if (arg0 == 0) {
            tabOne.setSelected(true);
            tabTwo.setSelected(false);
        } else if (1 == arg0) {
            tabTwo.setSelected(true);
            tabOne.setSelected(false);
        }

        // Swipe-back is on only for tab 0; leaving it is skipped while a swipe-back is in
        // progress.
        if (currentTab == 0 && !swipeEnabled) {
            SwipeBackHelper.setSwipeBackEnable(this, true);
            swipeEnabled = true;
        } else if (currentTab != 0 && swipeEnabled && !isSwiping) {
            SwipeBackHelper.setSwipeBackEnable(this, false);
            swipeEnabled = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the sync and reload flags and posts the count (when it is not "-1"). It
        // finishes every tracked activity when the stack is empty and the top one otherwise, then
        // finishes this one. Returning false without calling super skips the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.setSyncing(true);
            app.setNeedReload(true);
            openAuthorPage();
            if (BaseActivity.activityStack.size() == 0) {
                BaseActivity.finishAllActivities();
            } else {
                BaseActivity.finishTopActivity();
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu Mobile Stats needs onPause and onResume paired on every screen to measure its
        // visits.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Refreshes the shared header badges from the lock state, the new-chat-friend value and
        // the current tab each time the screen returns.
        updateHeaderViews(thirdImage, sendCodeImage, app.isLocked(), app.getNewChatFriend(), firthImage, getCurrentTab());
    }
}
