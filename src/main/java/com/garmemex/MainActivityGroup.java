/*
 * Hosts the app's bottom tab bar and shows one child activity at a time in a shared container
 * through the LocalActivityManager. The child can be the member list, chat friends, a random
 * person's photo, personal settings or the free page. The selected tab is kept on the application
 * object as a number from 0 to 4. onCreate, restoreSelectedTab and the back key read that number
 * to decide what to show, and it is saved to and restored from the instance state under "pos". On
 * creation the activity starts the push service when logged in, measures the screen, tags the
 * socket with the user id and asks the server for a node URL, retrying a limited number of times
 * through the response callbacks. Back on the member list opens an exit dialog, and exitApp stops
 * the session and finishes every tracked activity.
 */
package com.garmemex;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallano.garmemex.location.SessionManager;
import com.dallano.garmemex.bean.ContactInfo;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.onlinemember.AllMemberActivity;
import com.dallano.garmemex.onlinemember.ImagePreviewManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhoto;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.server.PushServerStarter;
import com.dallano.garmemex.setting.SettingActivity;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ExitDialog;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.ServiceHelper;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.VersionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivityGroup extends ActivityGroup implements View.OnClickListener, ResponseCallback {
    public MyApplication app = null;
    /**
     * Handed to the app as the loading layout in initViews; showOnlineTab makes it visible each
     * time the member list is shown.
     */
    private LinearLayout mainLayout; // loading
    private RelativeLayout firstTab;
    private RelativeLayout secondTab;
    private RelativeLayout fourthTab;
    private RelativeLayout thirdTab;
    private RelativeLayout firthTab;
    /**
     * The badge views are also stored on the application object, so they live beyond this
     * activity's own fields; all three start hidden.
     */
    private TextView secondTabBadge; // wode haoyou
    private TextView thirdTabBadge; // wode
    private TextView firthTabBadge;
    private TextView firstText, secondText, thirdText, firthText;
    public static boolean activityAlive = false;
    /**
     * Set back to true each time the exit dialog opens, before the toggle button's listener is
     * attached.
     */
    boolean exitFlag = true;
    /**
     * Bound to this activity; postRefresh queues its refresh message here.
     */
    private Handler handler = new MainHandler(this);
    /**
     * Counts failed node URL requests, "isfalse" replies and coded replies alike, and is never
     * reset. Once it passes 3 no further fetch is started, which limits repeated failures to four
     * requests in total.
     */
    int registerRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_group);
        // Registered in the shared list so that BaseActivity.finishMainActivities in exitApp can
        // close it; onDestroy removes it again.
        BaseActivity.mainActivities.add(this);
        app = (MyApplication) getApplication();
        try {
            // A recreated activity restores the tab number saved under "pos" before the tab is
            // chosen below; a failure here is only logged, so startup goes on.
            if (savedInstanceState != null && app != null) {
                app.setNetworkType(savedInstanceState.getInt("pos"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (app.isLoggedIn()) {
            startPushServer();
        }
        // initViews must run before any show method, because those set tab backgrounds and use the
        // loading layout that initViews hands to the app.
        initViews();
        initScreenMetrics();
        // Tab numbers: 1 is chat friends, 2 is the random person (with auto refresh switched on
        // first), 3 is settings and 4 is the free page. 0 or any other value falls back to the
        // member list.
        if (app.getNetworkType() == 1) {
            showChatFriendTab();
        } else if (app.getNetworkType() == 2) {
            app.setAutoRefresh(true);
            showOtherPersonTab();
        } else if (app.getNetworkType() == 3) {
            showSettingTab();
        } else if (app.getNetworkType() == 4) {
            showFreeTab();
        } else {
            showOnlineTab();
        }
        // The node URL fetch and the socket tag run only after the first tab is attached.
        fetchNodeUrl();
        registerSocketTag();
    }

    /**
     * Emits the "tag" event with the user id only when the "socketuid" preference is still false,
     * the user is logged in, the uid is non-empty and a socket exists; MainGroupCallback receives
     * the reply.
     */
    private void registerSocketTag() {
        if (!NamedPrefs.getInstance("userinformation").getBoolean("socketuid", false) && app.isLoggedIn()
                && !TextUtils.isEmpty(app.getUid()) && app.getSocket() != null) {
            app.getSocket().emit("tag", new String(app.getUid()), new MainGroupCallback(this));
        }
    }

    /**
     * While the push service is not running, asks the server for a node URL with type "1" and this
     * activity as the callback, and notifySuccess then runs the update check. When the service
     * already runs, the update check happens straight away, so the check is reached on both paths.
     */
    private void fetchNodeUrl() {
        if (!ServiceHelper.isServiceRunning(getApplicationContext())) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            RequestManager.getInstance().sendRequest(getApplicationContext(), false, params, false, ApiConstants.nodeUrlAction,
                    ApiConstants.nodeUrl, this, true);
        } else {
            UpdateManager.getInstance(this).checkUpdate(this);
        }
    }

    /**
     * Stores the screen size in pixels and buckets it into a size code. 480x800 is neither under
     * 330 wide nor under 500 high, but it is under 500 wide, so it gets "2". 720x880 passes the
     * first two tests and lands in the third because 880 < 900, giving "3". 1080x1920 gives "4".
     * Screens wider than 540 also set page index 1.
     */
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        app.setWidthPixels(dm.widthPixels);
        app.setHeightPixels(dm.heightPixels);
        float width = dm.widthPixels;
        float height = dm.heightPixels;
        if (width < 330 || height < 500) {
            app.setMobileSize("1");
        } else if (width < 500 || height < 820) {
            app.setMobileSize("2");
        } else if (width < 500 || height < 900) {
            app.setMobileSize("3");
        } else {
            app.setMobileSize("4");
        }
        Log.e("tabmain", "width = " + width + "  height = " + height);
        if (width > 540) {
            app.setPageIndex(1);
        }
    }

    /**
     * Looks up the five tab containers and makes this activity their click listener, so onClick
     * dispatches on the view id.
     */
    private void initViews() {

        mainLayout = (LinearLayout)findViewById(R.id.main_linearout);

        firstTab = (RelativeLayout) findViewById(R.id.relative_first);
        secondTab = (RelativeLayout) findViewById(R.id.relative_sencode);
        fourthTab = (RelativeLayout) findViewById(R.id.relative_four);
        thirdTab = (RelativeLayout) findViewById(R.id.relative_third);
        firthTab = (RelativeLayout) findViewById(R.id.relative_firth);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        firthTab.setOnClickListener(this);

        secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);

        firthTabBadge = (TextView) findViewById(R.id.firth_base_image_view_new);

        // The application object keeps these badge references after this method returns.
        app.setSecondTabBadge(secondTabBadge);
        app.setThirdTabBadge(thirdTabBadge);
        app.setUnreadBadge(firthTabBadge);

        secondTabBadge.setVisibility(View.GONE);
        thirdTabBadge.setVisibility(View.GONE);
        firthTabBadge.setVisibility(View.GONE);

        // text view
        firstText = (TextView) findViewById(R.id.first_text_view);
        secondText = (TextView) findViewById(R.id.sendcode_text_view);
        thirdText = (TextView) findViewById(R.id.third_text_view);
        firthText = (TextView) findViewById(R.id.firth_text_view);

        app.setLoadingLayout(mainLayout);

    }

    /**
     * Time of the last accepted tap on the fourth tab, as returned by VersionUtil.getSecondsMillis
     * and held as an int.
     */
    int lastPhotoClickTime;

    /**
     * Reads the login state first. The first and fifth tabs switch without any login check. The
     * second, third and fourth tabs send a logged-out user to LoginActivity with a "type" extra
     * naming the tab, and send a logged-in user whose face flag is not "1" to the register page.
     * Each path that switches tabs clears the age filter first.
     */
    @Override
    public void onClick(View v) {
        boolean isLoggedIn = app.isLoggedIn();
        Logger.info("tag", "读取文件 状态:" + isLoggedIn);
        switch (v.getId()) {
            case R.id.relative_first:
                app.setAge("");
                showOnlineTab();
                break;
            case R.id.relative_sencode:
                if (!isLoggedIn) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "wodeliaoyou");
                    startActivity(intent);
                } else {
                    if ("1".equals(app.getFaceFlag())) {
                        app.setAge("");
                        // Cancels the notification whose id is ApiConstants.magicSeed and then
                        // clears the rest, but only when the app holds a notification manager. An
                        // open chat friend list is closed before the tab starts it again.
                        if (app.getNotificationManager() != null) {
                            app.getNotificationManager().cancel(ApiConstants.magicSeed);
                            clearNotifications();
                        }
                        if (app.getChatFriendList() != null) {
                            app.getChatFriendList().closeActivity();
                        }
                        showChatFriendTab();
                    } else {
                        openRegisterPage();
                    }
                }
                break;
            case R.id.relative_third:
                if (!isLoggedIn) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "shezhi");
                    startActivity(intent);
                } else {
                    if ("1".equals(app.getFaceFlag())) {
                        app.setAge("");
                        showSettingTab();
                    } else {
                        openRegisterPage();
                    }
                }
                break;

            case R.id.relative_four:
                if (!isLoggedIn) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "kongjian");
                    startActivity(intent);
                } else {
                    if (!app.getFaceFlag().equals("1")) {
                        // Before the register page opens, the face flag is set to "0" and the VIP
                        // flag to true, the same as in showOtherPersonTab.
                        app.setFaceFlag("0");
                        app.setVipFlag(true);
                        openRegisterPage();
                    } else {
                        app.setAge("");
                        app.setAutoRefresh(true);
                        showOtherPersonTab();
                        // The current activity is cast to OtherPersonPhoto after
                        // showOtherPersonTab has attached it.
                        OtherPersonPhoto otherPersonPhoto = (OtherPersonPhoto) app.getCurrentActivity();
                        // A tap less than 500 after the last accepted one is dropped; otherwise
                        // the timestamp is updated and the next person loads. With taps at 1000
                        // and 1300 the second is ignored, because the difference is 300. A later
                        // tap at 1600 is still compared with 1000, differs by 600 and goes
                        // through.
                        if (otherPersonPhoto != null) {
                            // ignore repeated taps that come too close together
                            if (Math.abs(VersionUtil.getSecondsMillis()
                                    - lastPhotoClickTime) < 500) {
                                Logger.debug("tabmain", "cancle request ");
                                return;
                            }
                            lastPhotoClickTime = VersionUtil
                                    .getSecondsMillis();
                            otherPersonPhoto.loadNextPerson(null);
                        }
                    }
                }
                break;

            case R.id.relative_firth:
                app.setAge("");
                showFreeTab();
                break;
        }
    }

    /**
     * Registers this activity again as the app's main activity, shows the tab matching the stored
     * number and then fetches the node URL again. Unlike onCreate, a number outside 0 to 4 leaves
     * the current child in place.
     */
    public void restoreSelectedTab() {
        int networkType = app.getNetworkType();
        app.setMainActivity(this);
        if (networkType == 0) {
            showOnlineTab();
        } else if (1 == networkType) {
            showChatFriendTab();
        } else if (2 == networkType) {
            app.setAutoRefresh(true);
            showOtherPersonTab();
        } else if (3 == networkType) {
            showSettingTab();
        } else if (4 == networkType) {
            showFreeTab();
        }
        fetchNodeUrl();
    }

    /**
     * Each show method follows one pattern. It stores its tab number, gives its own tab the
     * selected background and orange label and the other tabs normal ones, starts its child
     * activity under a fixed id with FLAG_ACTIVITY_SINGLE_TOP, and swaps the container's only
     * child for that activity's window.
     */
    private void showOnlineTab() {
        // Resets the "next_person" key to "0", so the back key no longer returns to a stored
        // person.
        resetNextPersonKey();
        app.setNetworkType(0);
        // 加载中
        app.getLoadingLayout().setVisibility(View.VISIBLE);
        firstTab.setBackgroundResource(R.drawable.tab_online_selected);
        secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
        fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
        thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
        firthTab.setBackgroundResource(R.drawable.tab_free_normal);

        firstText.setTextColor(getResources().getColor(R.color.orange));
        secondText.setTextColor(getResources().getColor(R.color.tab_white));
        thirdText.setTextColor(getResources().getColor(R.color.tab_white));
        firthText.setTextColor(getResources().getColor(R.color.tab_white));

        Intent inte = new Intent(this, AllMemberActivity.class);
        inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window w = getLocalActivityManager().startActivity("online", inte);
        LinearLayout otherContainer = (LinearLayout) findViewById(R.id.main_member_centers);
        // Removing the existing views before adding keeps exactly one child window in the
        // container.
        otherContainer.removeAllViews();
        otherContainer.addView(w.getDecorView());
    }

    private void showChatFriendTab() {
        resetNextPersonKey();
        app.setNetworkType(1);

        firstTab.setBackgroundResource(R.drawable.tab_online_normal);
        secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_selected);
        fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
        thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
        firthTab.setBackgroundResource(R.drawable.tab_free_normal);

        firstText.setTextColor(getResources().getColor(R.color.tab_white));
        secondText.setTextColor(getResources().getColor(R.color.orange));
        thirdText.setTextColor(getResources().getColor(R.color.tab_white));
        firthText.setTextColor(getResources().getColor(R.color.tab_white));

        Intent inte = new Intent(this, ChatFriendList.class);
        inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window w = getLocalActivityManager().startActivity("chatfriend", inte);
        LinearLayout otherContainer = (LinearLayout) findViewById(R.id.main_member_centers);
        otherContainer.removeAllViews();
        otherContainer.addView(w.getDecorView());
        // Opening chat friends also cancels every posted notification and resets the notification
        // timer.
        clearNotifications();

    }

    /**
     * Unlike the other show methods, this one checks login and the face flag itself, because
     * onCreate and restoreSelectedTab call it directly. It normalises the "next_person" key
     * through adjustNextPersonKey instead of resetting it, clears the current chat id and passes
     * position "0" to OtherPersonPhoto. Tab number 2 is stored only when the child is actually
     * shown.
     */
    private void showOtherPersonTab() {
        boolean isLoggedIn = app.isLoggedIn();
        if (!isLoggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", "kongjian");
            startActivity(intent);
        } else {
            if (app.getFaceFlag().equals("1")) {
                adjustNextPersonKey();
                app.setPaused(false);
                firstTab.setBackgroundResource(R.drawable.tab_online_normal);
                secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
                fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
                thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
                firthTab.setBackgroundResource(R.drawable.tab_free_normal);

                firstText.setTextColor(getResources().getColor(R.color.tab_white));
                secondText.setTextColor(getResources().getColor(R.color.tab_white));
                thirdText.setTextColor(getResources().getColor(R.color.tab_white));
                firthText.setTextColor(getResources().getColor(R.color.tab_white));

                Intent inte = new Intent(this, OtherPersonPhoto.class);
                Bundle data = new Bundle();
                app.setCurrentChatId("");
                app.setNetworkType(2);
                data.putString("position", "0");
                inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                inte.putExtras(data);
                Window w = getLocalActivityManager().startActivity("chatmember", inte);

                LinearLayout otherContainer = (LinearLayout) findViewById(R.id.main_member_centers);
                otherContainer.removeAllViews();
                otherContainer.addView(w.getDecorView());
            } else {
                // Without face flag "1" the user goes to the register page, after the
                // notification-shown and VIP flags are set to true.
                app.setFaceFlag("0");
                app.setNotificationShown(true);
                app.setVipFlag(true);
                openRegisterPage();
            }
        }
    }

    private void showSettingTab() {
        resetNextPersonKey();
        app.setNetworkType(3);
        firstTab.setBackgroundResource(R.drawable.tab_online_normal);
        secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
        fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
        thirdTab.setBackgroundResource(R.drawable.tab_myself_selected);
        firthTab.setBackgroundResource(R.drawable.tab_free_normal);

        firstText.setTextColor(getResources().getColor(R.color.tab_white));
        secondText.setTextColor(getResources().getColor(R.color.tab_white));
        thirdText.setTextColor(getResources().getColor(R.color.orange));
        firthText.setTextColor(getResources().getColor(R.color.tab_white));

        Intent inte = new Intent(this, SettingActivity.class);
        inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window w = getLocalActivityManager().startActivity("myself", inte);
        LinearLayout otherContainer = (LinearLayout) findViewById(R.id.main_member_centers);
        otherContainer.removeAllViews();
        otherContainer.addView(w.getDecorView());
    }

    /**
     * Fetches the application object again when the field is null, then cancels the notification
     * whose id is ApiConstants.magicNumber before switching to tab 4.
     */
    private void showFreeTab() {
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        if (app.getNotificationManager() != null) {
            app.getNotificationManager().cancel(ApiConstants.magicNumber);
        }
        resetNextPersonKey();
        app.setNetworkType(4);
        firstTab.setBackgroundResource(R.drawable.tab_online_normal);
        secondTab.setBackgroundResource(R.drawable.tab_mychatfriend_normal);
        fourthTab.setBackgroundResource(R.drawable.tab_random_normal);
        thirdTab.setBackgroundResource(R.drawable.tab_myself_normal);
        firthTab.setBackgroundResource(R.drawable.tab_free_selected);

        firstText.setTextColor(getResources().getColor(R.color.tab_white));
        secondText.setTextColor(getResources().getColor(R.color.tab_white));
        thirdText.setTextColor(getResources().getColor(R.color.tab_white));
        firthText.setTextColor(getResources().getColor(R.color.orange));

        Intent inte = new Intent(this, FreeActivity.class);
        inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window w = getLocalActivityManager().startActivity("freeactivity", inte);
        LinearLayout otherContainer = (LinearLayout) findViewById(R.id.main_member_centers);
        otherContainer.removeAllViews();
        otherContainer.addView(w.getDecorView());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Applies the same "pos" value that onCreate already read, so both paths end with the same
        // tab number on the app.
        app.setNetworkType(savedInstanceState.getInt("pos"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current tab number under "pos", the key that onCreate and
        // onRestoreInstanceState read back.
        outState.putInt("pos", app.getNetworkType());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (app != null) {
                // Registers this activity again as the app's main activity each time it comes to
                // the front; a failure is only logged.
                app.setMainActivity(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.mainActivities.remove(this);
        // The image loader's memory cache is cleared only when the loader was initialised, and the
        // app's pending request list is emptied as well.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        app.pendingRequests.clear();
    }

    /**
     * Back is always consumed. A visible image preview is dismissed first. On the member list (tab
     * 0), back opens the exit dialog and starts a cache cleanup thread. On other tabs the
     * "next_person" key decides: any value but "2" goes to the member list. With "2", a stored
     * "olduid" reopens that person and resets the key to "0", and an empty uid goes to the member
     * list. Any exception falls back to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ImagePreviewManager.getInstance().isShowing()) {
                    ImagePreviewManager.getInstance().dismiss();
                } else {
                    if (app.getNetworkType() == 0) {
                        showExitDialog();
                        new Thread(new CacheCleanupTask(MainActivityGroup.this)).start();
                    } else {
                        String state = NamedPrefs.getInstance("next_person").getString("key", "0");
                        String lastUid = NamedPrefs.getInstance("next_person").getString("olduid", "");
                        if ("".equals(state) || !"2".equals(state)) {
                            showOnlineTab();
                        } else {
                            if (!"".equals(lastUid)) {
                                app.setCurrentChatId(lastUid);
                                NamedPrefs.getInstance("next_person").putString("key", "0");
                                // Every show method except showOtherPersonTab resets the key to
                                // "0", which ties the key "2" to the random person tab. If the
                                // cast still fails, the catch below hands the key to the default
                                // handling.
                                OtherPersonPhoto currentActivity = (OtherPersonPhoto) app.getCurrentActivity();
                                currentActivity.showPerson(app.getCurrentChatId(), ApiConstants.zoneIndexUrl, true);
                            } else {
                                showOnlineTab();
                            }
                        }
                    }
                }
                return true;
            }
            result = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Parses the info's email and phone fields as start and end times in seconds, with both ends
     * inclusive. With start 100, end 200 and now 150 the image is considered. The local file is
     * named after the URL's last path segment, so "img/ad.png" becomes "ad.png" in the files
     * directory. A download runs on the app's executor when that file is missing or empty, or when
     * the "splashloadsuccess" preference is false.
     */
    public void showSplashAd(ContactInfo info, JSONObject obj) {
        long now = ImageLoaderUtil.currentTimeSeconds();
        long startTime = Long.valueOf(info.getEmail());
        long endTime = Long.valueOf(info.getPhone());
        if (startTime <= now && now <= endTime) {
            String imageUrl = info.getAddress();
            boolean flag = NamedPrefs.getInstance("userinformation").getBoolean("splashloadsuccess", false);
            File file = new File(getFilesDir(), imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
            if (!file.exists() || file.length() == 0 || !flag) {
                app.executorService.execute(new SplashDownloadTask(MainActivityGroup.this, imageUrl));
            }
        }
    }

    @Override
    public void notifyError(String action, VolleyError volleyError, Map<String, String> params, boolean isBackup,
                            Object targetObject) {
        // Each failure adds to the retry counter, saves the uuid for the node URL action and
        // fetches again while the count is at most 3. With no success, four requests go out and
        // the fourth failure stops the retries.
        if (ApiConstants.debugMode) {
        }
        registerRetryCount++;
        RequestManager.getInstance().saveUuid(ApiConstants.nodeUrlAction);
        if (registerRetryCount <= 3) {
            fetchNodeUrl();
        }
    }

    @Override
    public void notifySuccessWithCode(String action, JSONObject jsonObj, String code, Map<String, String> params,
                                      boolean isBackup, Object targetObject) {
        // Counts the reply and saves the uuid the same way as a failure, but never fetches again.
        registerRetryCount++;
        RequestManager.getInstance().saveUuid(ApiConstants.nodeUrlAction);
        if (registerRetryCount > 3) {
        }
    }

    @Override
    public void notifySuccess(String action, JSONObject jsonObj, Map<String, String> params, boolean isBackup,
                              Object targetObject) {
        // Only replies for the node URL action are handled, and the update check starts first.
        // With "isfalse" 0, node_url is decrypted with custom key 1. If FileNameUtils.isValid
        // rejects the result, the value is reported through the node URL error action and nothing
        // is stored. Otherwise it is stored on the app and in the "userinformation" preferences,
        // and the push service is started if it is not running. A nonzero "isfalse" takes the same
        // retry path as notifyError, and any exception is only logged.
        boolean isRoutingAction = action.equals(ApiConstants.nodeUrlAction);
        try {
            if (isRoutingAction) {
                UpdateManager.getInstance(this).checkUpdate(this);
                if (jsonObj.getInt("isfalse") == 0) {
                    String nodeUrl = ParamSigner.decryptDes(jsonObj.getString("node_url"),
                            GetEncryptionKey.getCustomKey(1));
                    boolean connectivityAction = FileNameUtils.isValid(nodeUrl);
                    if (!connectivityAction) {
                        HashMap<String, String> smsData = new HashMap<String, String>();
                        smsData.put("value", nodeUrl);
                        RequestManager.getInstance().sendRequest(getApplicationContext(), false, smsData, false,
                                ApiConstants.nodeUrlError, ApiConstants.sendSmsUrl, this, true);
                        return;
                    }
                    app.setNodeUrl(nodeUrl);
                    NamedPrefs.getInstance("userinformation").putString("node_url", nodeUrl);
                    try {
                        if (!ServiceHelper.isServiceRunning(getApplicationContext())) {
                            getApplicationContext().startService(new Intent(getApplicationContext(), PushServer.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    registerRetryCount++;
                    RequestManager.getInstance().saveUuid(ApiConstants.nodeUrlAction);
                    if (registerRetryCount <= 3) {
                        fetchNodeUrl();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postRefresh(boolean cleanState) {
        // Removing pending messages before sending leaves at most one refresh message queued, so a
        // burst of calls collapses into one refresh handled by MainHandler.
        handler.removeMessages(348233);
        handler.sendEmptyMessage(348233);
    }

    public void adjustNextPersonKey() {
        // Normalises the key: "0" and "1" stay as they are, a missing key reads as "0", and any
        // other value, for example "5", becomes "2".
        String failedUid = NamedPrefs.getInstance("next_person").getString("key", "0");
        if ("0".equals(failedUid)) {
            NamedPrefs.getInstance("next_person").putString("key", "0");
        } else if ("1".equals(failedUid)) {
            NamedPrefs.getInstance("next_person").putString("key", "1");
        } else {
            NamedPrefs.getInstance("next_person").putString("key", "2");
        }
    }

    public void setSendCodeVisible(boolean visible) {
        // The null checks let this run before initViews, and the visibility is set only when it
        // actually differs.
        if (visible) {
            if (secondTabBadge != null) {
                if (secondTabBadge.getVisibility() != View.VISIBLE) {
                    secondTabBadge.setVisibility(View.VISIBLE);
                }
            }
        } else if (secondTabBadge != null) {
            if (secondTabBadge.getVisibility() != View.GONE) {
                secondTabBadge.setVisibility(View.GONE);
            }
        }
    }

    public void startPushServer() {
        try {
            // Starts the push service only for a logged-in user; any exception is logged and
            // swallowed.
            if (app.isLoggedIn()) {
                PushServerStarter.getInstance().startServiceIfNeeded(getApplicationContext(),
                        (MyApplication) getApplication());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetNextPersonKey() {
        // "0" is the state that onKeyDown treats as having no stored person to go back to.
        NamedPrefs.getInstance("next_person").putString("key", "0");
    }

    public void openRegisterPage() {
        startActivity(new Intent(this, RegisterThird.class));
    }

    public void clearNotifications() {
        // Resets the notification timer and marks "existnotification" true only when the app holds
        // a notification manager. All notifications are then cancelled through the system service
        // in either case.
        NamedPrefs.getInstance("other_uid").putLong("currentTimer", 0L);
        if (app.getNotificationManager() != null) {
            NamedPrefs.getInstance("other_uid").putBoolean("existnotification", true);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void showExitDialog() {
        // The dialog receives the login state, which stays false when the app is null. The dialog
        // is shown before its message and button texts are set, and its three buttons are then
        // found by id in the dialog's own view.
        boolean loggedIn = false;
        if (app != null) {
            loggedIn = app.isLoggedIn();
        }
        ExitDialog dialog = new ExitDialog(this, R.style.flowerdialog, false, loggedIn);
        dialog.show();
        dialog.showMessage("退出单身在线");
        dialog.setOkButtonText("确定");
        dialog.setCancelButtonText("取消");
        Button confirmButton = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.public_dialog_button_cancel);
        Button exitToggle = (Button) dialog.findViewById(R.id.checkExit);
        exitFlag = true;
        exitToggle.setOnClickListener(new ToggleClickListener(this, exitToggle));
        confirmButton.setOnClickListener(new LogoutClickListener(this, dialog));
        cancelButton.setOnClickListener(new DismissClickListener(this, dialog));
    }

    final void exitApp(boolean cleanState) {
        try {
        	Runnable exitTask;
            // Stops the session and runs ExitTask with cleanState on a new thread; a failure there
            // is logged and shutdown continues. ExitTask runs alongside the steps below, which
            // terminate the app and finish the tracked activities in the order tertiary,
            // secondary, then main; this activity is in the main list.
            SessionManager.getInstance().stop();
            exitTask = new ExitTask(MainActivityGroup.this, cleanState);
            new Thread(exitTask).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.onTerminate();
    	BaseActivity.finishTertiaryActivities();
        BaseActivity.finishSecondaryActivities();
    	BaseActivity.finishMainActivities();
    }

}
