/*
 * Hosts a three-page swipeable screen: two friend-list pages built from one layout and a comment
 * page, bound to a tab strip whose third tab holds a static badge TextView. A numeric role string
 * held by app (1, 2 or 3) decides the opening tab, whether the badge shows and whether a tab
 * reloads when selected, while ConfigManager stale flags force reloads across tabs. Other classes
 * reach the pages through the public update methods, EventBus delivers CountLabel events to
 * updatePinglunPao, and permission changes go to the server through saveUserField, with replies
 * arriving in notifySuccess and notifyError. initViews must run before any of these, since they
 * index pageViews by position.
 */
package com.dallano.garmemex.chatfriendmember;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.model.ConfigManager;
import com.dallano.garmemex.model.FriendInfo;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.userdefind.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: ChatFriendList.java
 * @Description: 聊友
 */

public class ChatFriendList extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static so other code can reach the comment tab's badge; it is set in initViews and cleared
     * in onDestroy only when it belongs to the destroyed instance.
     */
    public static TextView commentBadge;

    public static final String[] tabTitles = new String[]{"星标", "聊友", "评论"};
    /**
     * Index of the selected page, kept by onPageSelected; 0 and 1 are friend pages, 2 is the
     * comment page.
     */
    int currentPage;

    PagerSlidingTabStrip tabStrip;

    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Filled by initViews in page order; the methods below read it directly at indexes 0, 1 and 2.
     */
    public List<View> pageViews = new ArrayList<View>();
    /**
     * Receives message 110 after a failed permission request and message 2 for a zero-count
     * CountLabel event.
     */
    private Handler badgeHandler = new ChatFriendHandler(this);

    private void initViews() {
        resetTimerAndNotification();
        viewPager = (ViewPager) findViewById(R.id.chat_friend_centers);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        //实例化页
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.chat_newfriend_main, null);
            ListFriendView holder = (ListFriendView) view.findViewById(R.id.chat_friend_main);
            // Each friend page gets its index, 0 or 1, so the same view class serves both friend
            // tabs.
            holder.init(i);
            pageViews.add(view);
        }

        // 第三个界面
        View view = LayoutInflater.from(this).inflate(R.layout.my_photo_list_pageright, null);

        pageViews.add(view);
        // 绑定适配器
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        //绑定TabStrip
        tabStrip.setTextColors(getResources().getColor(R.color.title_color), getResources().getColor(R.color.online_textred));
        tabStrip.setViewPager(viewPager, 0, tabTitles);
        tabStrip.setOnPageChangeListener(this);

        // Reads the badge TextView from inside the third tab view; this needs the strip already
        // bound by setViewPager so its tab children exist.
        for (int i = 0; i < tabStrip.tabsContainer.getChildCount(); i++) {
            View child = tabStrip.tabsContainer.getChildAt(i);
            if (1 == i) {
            } else if (2 == i) {
                commentBadge = (TextView) child.findViewById(R.id.text_num);
            }
        }


        // Integer.valueOf throws NumberFormatException if the stored role is not numeric; roles 2
        // and 3 show the badge and any other role hides it.
        int role = Integer.valueOf(app.getNewChatFriend());
        if (role == 2 || role == 3) {
            commentBadge.setVisibility(View.VISIBLE);
        } else {
            commentBadge.setVisibility(View.GONE);
        }

        // Opens on page 1 by default; selectTabByRole then moves to page 2 for role 2 and leaves
        // other roles where they are.
        viewPager.setCurrentItem(1);
        selectTabByRole();
        ((RelativeLayout) findViewById(R.id.tab_top_relative)).setVisibility(View.GONE);
    }

    // 根据用户类型显示或隐藏评论角标
    public void updateBadgeVisibility(int type, String content) {
        // Same rule as initViews: the badge is visible only for the role strings "2" or "3".
        if (!"2".equals(app.getNewChatFriend()) && !"3".equals(app.getNewChatFriend())) {
            commentBadge.setVisibility(View.GONE);
        } else {
            commentBadge.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_friendlist);
        // When the stored close flag is set, every activity list is finished and the app exits
        // without building views or registering for events, so no other method here has pages to
        // work on.
        boolean close = PrefsManager.open("userinformation").getBoolean("close", false);
        if (close) {
            finishTertiaryActivities();
            finishSecondaryActivities();
            finishMainActivities();
            exitApp(true);
        } else {
            app.setChatFriendList(this);
            mainActivities.add(this);
            initViews();
            // Subscribes updatePinglunPao by name for CountLabel events; onDestroy unregisters it.
            EventBus.getDefault().register(this, "updatePinglunPao", CountLabel.class);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches return false without calling super, reporting every key as not handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        app.setAge("");
        if (activityStack.size() > 0) {
            activityStack.clear();
        }
        // 关闭列表弹出的对话框
        for (View t : pageViews) {
            // Dismisses any item dialog left open on a friend page so it does not reappear on
            // resume.
            if (t instanceof ListFriendView) {
                ListFriendView view = (ListFriendView) t;
                if (view.itemDialog != null) {
                    view.itemDialog.dismiss();
                }
            }
        }

        // Refreshes the shared header from the badge counts, lock state and role held by app, for
        // the current tab.
        updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), app.isLocked(), app.getNewChatFriend(), app.getUnreadBadge(), getCurrentTab());
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        try {
            // Closes popups and dialogs on the chat and comment pages before the activity leaves
            // the screen; any exception is printed and swallowed so onPause always completes.
            if (pageViews != null && pageViews.size() >= 2) {
                ListFriendView chatListHolder = (ListFriendView) pageViews.get(1);
                ListCommentView commentListHolder = (ListCommentView) pageViews.get(2);
                if (chatListHolder.popupWindow != null) {
                    chatListHolder.popupWindow.dismiss();
                }
                if (commentListHolder.popupWindow != null) {
                    commentListHolder.popupWindow.dismiss();
                }
                if (chatListHolder.itemDialog != null && chatListHolder.itemDialog.isShowing()) {
                    chatListHolder.itemDialog.dismiss();
                }
                if (commentListHolder.adapter != null && commentListHolder.adapter.dialog != null && commentListHolder.adapter.dialog.isShowing()) {
                    commentListHolder.adapter.dialog.dismiss();
                }
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * 修改用户的权限设置
     */

    public void saveUserField(Handler handler, String field, String inout) {
        // Without a network it only shows a toast and sends nothing, so neither notifySuccess nor
        // notifyError follows.
        if (!RegionHelper.isNetworkConnected(this)) {
            Toast.makeText(appContext, "权限修改失败,请检查网络设置！",
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put(
                    "field", field);
            // 当前保存的字段
            paramsMap.put("value", inout);
            // Posts field and value to the permission endpoint with this activity as listener; the
            // reply comes back through notifySuccess or notifyError, keyed by setPowerAction.
            RequestManager.getInstance().sendRequest(appContext, true, paramsMap, handler,
                    ServerConfig.setPowerAction, ServerConfig.setPowerUrl,
                    this, false);
        }
    }

    /**
     * 修改用户的权限设置
     */
    public void saveUserFieldWithPopup(Handler handler, String field, String inout, PopupWindow dialog) {
        saveUserField(handler, field, inout);
    }

    /**
     * Replaces the friend in place on page 1 first, then moves or removes it on page 0 according
     * to its asterisk flag.
     */
    public void updateFriendItem(FriendInfo friend) {
        replaceFriendEntry(friend);
        updateFriendListEntry(friend);
    }

    /**
     * Sends a field change to every page: friend pages update friend state and the comment page
     * updates authority, both with the same type.
     */
    public void updateChatStatus(String field, int type) {
        for (View t : pageViews) {
            if (t instanceof ListFriendView) {
                ListFriendView view = (ListFriendView) t;
                view.updateFriendState(field, type);
            } else if (t instanceof ListCommentView) {
                ListCommentView view = (ListCommentView) t;
                view.updateAuthority(field, type);
            }
        }
    }

    @Override
    public void notifyError(String action, VolleyError error, Map<String, String> params, boolean showLoading, Object tag) {
        super.notifyError(action, error, params, showLoading, tag);
        // Only permission requests react here; removing pending 110 messages first keeps at most
        // one queued.
        if (ServerConfig.setPowerAction.equals(action)) {
            badgeHandler.removeMessages(110);
            badgeHandler.sendEmptyMessage(110);
        }
    }

    @Override
    public void notifySuccess(String action, JSONObject json, Map<String, String> params, boolean showLoading, Object tag) {
        super.notifySuccess(action, json, params, showLoading, tag);
        if (ServerConfig.setPowerAction.equals(action)) {
            // The request tag is used as the caller's Handler, which gets message 111; earlier
            // queued 111 messages are dropped first so it arrives once.
            Handler handler = (Handler) tag;
            handler.removeMessages(111);
            handler.sendEmptyMessage(111);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page so showDeviceError and closeActivity act on it, then lets refreshTab
        // decide whether it reloads.
        currentPage = position;
        View v = pageViews.get(position);
        if (v instanceof ListFriendView) {
            refreshTab(currentPage);
        } else if (v instanceof ListCommentView) {
            refreshTab(currentPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A newer instance may have replaced the static badge; clearing it only when it belongs to
        // this activity keeps the newer one intact.
        if (commentBadge != null && commentBadge.getContext() == this) {
            commentBadge = null;
        }
        if (app.getChatFriendList() == this) {
            app.setChatFriendList(null);
        }
        // Empties each page's data list so the items are released together with the activity.
        for (View t : pageViews) {
            if (t instanceof ListFriendView) {
                ListFriendView v = (ListFriendView) t;
                v.friends.clear();
            }

            if (t instanceof ListCommentView) {
                ListCommentView v = (ListCommentView) t;
                v.items.clear();
            }

        }
    }


    /**
     * 更新星标
     */
    public void updateFriendListEntry(FriendInfo friend) {
        // Page 0 is the list that starred friends are added to or removed from.
        ListFriendView chatListHolder = (ListFriendView) pageViews.get(0);

        try {
            if (chatListHolder.friends != null) {
                if (friend == null) {
                    return;
                }
                // Asterisk "1" removes any entry with the same uid and reinserts the friend at
                // index 0; for example, a match at index 3 ends at index 0 with the entries before
                // it shifted down one.
                if ("1".equals(friend.getAsterisk())) {
                    for (int i = 0; i < chatListHolder.friends.size(); i++) {
                        if (friend.getUid().equals(chatListHolder.friends.get(i).getUid())) {
                            chatListHolder.friends.remove(i);
                            chatListHolder.friendAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    chatListHolder.friends.add(0, friend);
                } else {
                    // Any other asterisk value removes the matching entry; if fewer than six
                    // remain and pageMode is 1, the list reloads from the start.
                    for (int i = 0; i < chatListHolder.friends.size(); i++) {
                        if (friend.getUid().equals(chatListHolder.friends.get(i).getUid())) {
                            chatListHolder.friends.remove(i);
                            chatListHolder.friendAdapter.notifyDataSetChanged();
                            if (chatListHolder.friends.size() < 6 && chatListHolder.pageMode == 1) {
                                chatListHolder.loadFriends(true);
                            }
                            break;
                        }
                    }
                }
                chatListHolder.friendAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void replaceFriendEntry(FriendInfo friend) {
        // Page 1 keeps its order: a matching uid is overwritten at the same index, and a friend
        // that is not found is not added.
        ListFriendView chatListHolder = (ListFriendView) pageViews.get(1);
        try {
            if (chatListHolder.friends != null && chatListHolder.friendAdapter != null) {
                if (chatListHolder.friends == null) return;
                if (friend == null) {
                    return;
                }
                for (int i = 0; i < chatListHolder.friends.size(); i++) {
                    if (friend.getUid().equals(chatListHolder.friends.get(i).getUid())) {
                        chatListHolder.friends.set(i, friend);
                        chatListHolder.friendAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                chatListHolder.friendAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each friend page removes the friend through its own removeFriend.
     */
    public void broadcastFriendUpdate(FriendInfo friend) {
        for (View t : pageViews) {
            if (t instanceof ListFriendView) {
                ListFriendView v = (ListFriendView) t;
                v.removeFriend(friend);
            }
        }
    }

    public void refreshCommentList(String params) {
        // Type 2 is the same value updatePinglunPao passes for authority changes.
        ListCommentView chatListHolder = (ListCommentView) pageViews.get(2);
        chatListHolder.updateAuthority(params, 2);
    }


    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 201 with data carries a reply text and its list position, which are inserted
        // into the comment page; other result codes are ignored.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    int position = data.getExtras().getInt("position");
                    String content = data.getExtras().getString("content");
                    ListCommentView commentListHolder = (ListCommentView) pageViews.get(2);
                    commentListHolder.insertReply(position, content);
                }
                break;
            default:
                break;
        }
    }


    public void showDeviceError(int modeIndex) {
        // Scrolls the current page's list to the top; pages 0 and 1 are friend lists, and any
        // higher index uses the comment page.
        if (currentPage < 2) {
            ListFriendView holder = (ListFriendView) pageViews.get(currentPage);
            holder.listView.setSelection(0);
        } else {
            ListCommentView chatListHolder = (ListCommentView) pageViews.get(2);
            chatListHolder.listView.setSelection(0);
        }

    }

    public void refreshTab(int tabIndex) {
        // Each tab reloads, scrolls to the top and clears its stale flag only when its own rule
        // finds the data missing, stale or role-forced.
        int role = Integer.valueOf(app.getNewChatFriend());
        if (tabIndex == 0) {
            ListFriendView chatListHolder = (ListFriendView) pageViews.get(0);
            // Tab 0 is left as is only if the role is neither 1 nor 3, it has loaded, it is
            // non-empty and it is not flagged stale; failing any check reloads it.
            if (role != 1 && role != 3 && chatListHolder.hasLoaded && chatListHolder.friends.size() != 0 && !ConfigManager.getInstance().isFirstStale()) {

            } else {
                chatListHolder.loadFriends(true);
                chatListHolder.listView.setSelection(0);
                ConfigManager.getInstance().setFirstStale(false);
            }
        } else if (1 == tabIndex) {
            ListFriendView chatListHolder = (ListFriendView) pageViews.get(1);
            // Reloading tab 1 also sets tab 0's stale flag, so the next visit to tab 0 reloads as
            // well.
            if (role == 1 || role == 3 || ConfigManager.getInstance().isSecondStale() || chatListHolder.friends.size() == 0 || !chatListHolder.hasLoaded) {
                chatListHolder.loadFriends(true);
                chatListHolder.listView.setSelection(0);
                ConfigManager.getInstance().setSecondStale(false);
                ConfigManager.getInstance().setFirstStale(true);
            }
        } else if (2 == tabIndex) {
            ListCommentView commentListHolder = (ListCommentView) pageViews.get(2);
            // Roles 2 and 3 always reload the comments, and any comment reload also hides the
            // comment badge.
            if (role == 2 || role == 3 || commentListHolder.getPhotoCommentUser().size() == 0 || !commentListHolder.loadStarted || ConfigManager.getInstance().isCommentStale()) {
                commentListHolder.loadData(true);
                commentListHolder.listView.setSelection(0);
                commentBadge.setVisibility(View.GONE);
                ConfigManager.getInstance().setCommentStale(false);
            }
        }
    }

    public TextView openAuthorPage() {
        return commentBadge;
    }

    public void closeActivity() {
        // Moves to the tab the role calls for, then refreshes whichever page currentPage names.
        selectTabByRole();
        refreshTab(currentPage);
    }


    public void selectTabByRole() {
        int role = Integer.valueOf(app.getNewChatFriend());
        // Role 1 or 3 opens page 1 and role 2 opens page 2; any other role keeps the current page.
        switch (role) {
            case 1:
            case 3:
                viewPager.setCurrentItem(1, true);
                break;
            case 2:
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    public void refreshCommentTab() {
        ListCommentView commentListHolder = (ListCommentView) pageViews.get(2);
        // Comments reload only for roles "2" or "3", after the timer and notification are reset.
        if ("2".equals(app.getNewChatFriend()) || "3".equals(app.getNewChatFriend())) {
            resetTimerAndNotification();
            commentListHolder.loadData(true);
            commentListHolder.listView.setSelection(0);
        }
    }

    public void updatePinglunPao(CountLabel event) {
        // Count 0 with role 2 or 3 posts message 2 to badgeHandler, count 1 passes the label to
        // updateChatStatus with type 2, count 2 refreshes the comment page with it, and any other
        // count does nothing.
        if (event.getCount() == 0) {
            if ("2".equals(app.getNewChatFriend()) || "3".equals(app.getNewChatFriend())) {
                badgeHandler.sendEmptyMessage(2);
            }
        } else if (1 == event.getCount()) {
            updateChatStatus(event.getLabel(), 2);

        } else if (2 == event.getCount()) {
            refreshCommentList(event.getLabel());
        }
    }

}
