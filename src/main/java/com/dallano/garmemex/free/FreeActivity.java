/*
 * Hosts a two-tab member list with a rotating ad banner above it. onCreate either exits the app
 * when the "close" preference is set, or registers the activity, builds both pages in initViews
 * and subscribes to IntValue events; onPageSelected and onResume keep the visible tab fresh
 * through refreshCurrentPage. loadAds parses the ad JSON into UserBrief items, and showNextAd
 * swaps the banner to the next item on each resume, tagging the image with its item. A tap goes
 * through AdClickListener to handleAdClick, which launches, installs, downloads, asks first or
 * shows a web page, depending on install state, download state and the item's target value.
 */
package com.dallano.garmemex.free;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.bean.UserBrief;
import com.dallano.garmemex.bean.value.IntValue;
import com.dallano.garmemex.model.UserBase;
import com.dallano.garmemex.myzone.AuthenticationMemberView;
import com.dallano.garmemex.network.FileDownloader;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.share.SharePage;
import com.dallano.garmemex.userdefind.view.PagerSlidingTabStrip;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FreeActivity extends BaseActivity implements OnPageChangeListener,
        View.OnClickListener, ResponseCallback {
    /**
     * Web view of the most recent ad popup; each new popup replaces it.
     */
    private WebView webView;
    /**
     * Looked up in loadAds; showNextAd adds the banner to it, which is why showNextAd returns
     * early while adList is still empty.
     */
    private RelativeLayout adContainer;
    /**
     * Lets loadAds show a banner only the first time ads arrive; after that the banner rotates in
     * onResume.
     */
    private boolean adShown;
    /**
     * Filled from the first non-empty JSON array given to loadAds; later arrays are ignored while
     * this list holds items.
     */
    private List<UserBrief> adList = new ArrayList();

    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    /**
     * Index of the selected tab, set in onPageSelected and read by refreshCurrentPage.
     */
    public int currentPage;
    /**
     * The two inflated tab pages in tab order; onPageSelected calls setMale(false) on index 0 and
     * setMale(true) on index 1.
     */
    public List<View> pageViews = new ArrayList<>();
    /**
     * Titles in tab order, passed to the tab strip in initViews.
     */
    public static final String[] tabTitles = {" 女会员", " 男会员"};

    /**
     * Static, so other code can set it to make the next onResume choose the tab again from the
     * logged-in user's sex.
     */
    public static boolean resetTab = false;
    /**
     * Current banner image; its tag is the UserBrief being shown, which showNextAd uses to find
     * the next ad and handleAdClick uses to act on the tapped one.
     */
    ImageView adImageView;

    // Maps a DownloadManager status to the app's own download state codes
    private int mapDownloadStatus(Cursor cursor) {
        // An empty cursor returns 0 without reading a column; handleAdClick treats 2, 3 and 4 as a
        // download in progress and 5 as finished.
        int i = 0;
        if (cursor.getCount() > 0) {
            switch (cursor
                    .getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_PENDING:
                    i = 3;
                    break;
                case DownloadManager.STATUS_RUNNING:
                    i = 4;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    i = 2;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    i = 5;
                    break;
                case DownloadManager.STATUS_FAILED:
                    i = 1;
                    break;
                default:
                    i = 0;
            }
        }
        return i;
    }

    /**
     * Acts on a tap on the banner ad held in view's tag. Without a network connection it only
     * shows a toast; when open is true it launches the package's launcher activity; otherwise it
     * installs, downloads, asks or shows a web page, as chosen below. Every exception is caught
     * and printed, so a failure leaves the tap without effect.
     */
    @SuppressLint("NewApi")
    void handleAdClick(ImageView view, boolean open) {
        try {
            if (!RegionHelper.isNetworkConnected(this)) {
                Toast.makeText(this, getString(R.string.net_val), Toast.LENGTH_SHORT).show();
                return;
            }

            final UserBrief currentItem = (UserBrief) view.getTag();
            // The package name lives in the item's education field, filled from the JSON
            // "packagename" key in loadAds.
            String packageName = currentItem.getEducation();

            if (open) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, findLauncherActivity(packageName)));

                // NEW_TASK starts the other app in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }

            else {
                // The local file name is the URL's last path segment: a URL ending in
                // /files/game.apk gives game.apk; with no slash, lastIndexOf returns -1, so the
                // whole URL is used.
                String filename = currentItem.getName().substring(currentItem.getName().lastIndexOf("/") + 1);
                File file = new File(FileDownloader.downloadDir, filename);
                int status = 0;
                String size = "";
                FileInputStream fis;
                if (file.exists()) {
                    // The file's byte count from available() becomes a decimal string, such as
                    // "1048576", to compare with the expected size text from the JSON "size" key.
                    fis = new FileInputStream(file);
                    size = fis.available() + "";
                    fis.close();
                }
                // pendingReplies maps a package name to a DownloadManager id; when the map is
                // empty or has no entry, status stays 0 and the ad counts as not downloading.
                if (app.pendingReplies.size() > 0) {
                    Long downloadId = app.pendingReplies.get(currentItem.getEducation());
                    if (downloadId == null) {
                        status = 0;
                    } else {
                        status = queryDownloadState(downloadId.longValue());
                    }
                }
                //下载完成，安装apk
                if ((file.exists() && status == 5) || size.equals(currentItem.getHobby())) {
                    // The ad installs when DownloadManager reports success for an existing file,
                    // or when the local byte count equals the expected size even without a tracked
                    // download.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the intent is started through the application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    appContext.startActivity(intent);
                }
                else if (currentItem.getAge() == 1) {
                    // Target 1 downloads without asking; statuses 2, 3 and 4 (paused, pending,
                    // running) mean a download for this package is already under way.
                    if (status == 2 || status == 3 || status == 4) {
                        Toast.makeText(FreeActivity.this, "文件正在下载中，请耐心等待！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT).show();
                        startAdDownload(currentItem);
                    }
                }
                //弹出提示，用户确认后开始下载
                else if (currentItem.getAge() == 2) {
                    // Same in-progress check as target 1; the dialog text below is the item's
                    // height field, which holds the JSON "descrip" value.
                    if (status == 2 || status == 3 || status == 4) {
                        Toast.makeText(appContext, "文件正在下载中，请耐心等待！", Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog.Builder b = new AlertDialog.Builder(FreeActivity.this);

                        b.setMessage(currentItem.getHeight() + "")
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                        new DownloadDialogListener(this, currentItem)).setNegativeButton(
                                "取消", new CancelDialogListener(this));
                        // create alert dialog
                        AlertDialog alertDialog = b.create();
                        // show it
                        alertDialog.show();
                    }
                } else {
                    // Any other target opens the ad URL in a full-screen, focusable popup with
                    // JavaScript and zoom enabled; the close button dismisses it through
                    // PopupDismissListener.
                    LayoutInflater inflater = (LayoutInflater) FreeActivity.this
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.custom_webview, null, true);
                    webView = (WebView) popupView.findViewById(R.id.pop_webview);
                    Button close = (Button) popupView.findViewById(R.id.tab_top_left_button_pop);
                    WebSettings setting = webView.getSettings();
                    setting.setJavaScriptEnabled(true);
                    // 支持页面缩放
                    setting.setSupportZoom(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(currentItem.getName());
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    PopupWindow popupWindow = new PopupWindow(popupView,
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
                    close.setOnClickListener(new PopupDismissListener(this, popupWindow));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts downloading the ad's APK after deleting any earlier copy of the file. From API 9 on,
     * where DownloadManager exists, it hands FileDownloader a UserBase that carries the URL in
     * name and the package in school; on older versions it downloads through xUtils HttpUtils, and
     * DownloadCallback records progress.
     */
    void startAdDownload(UserBrief currentItem) {
        //广告下载
        if(!new File(FileDownloader.downloadDir).exists()) {
            // mkdir creates only the last directory level, so the parent of downloadDir must
            // already exist.
            new File(FileDownloader.downloadDir).mkdir();
        }
        String fileName = currentItem.getName().substring(currentItem.getName().lastIndexOf("/") + 1);
        File file = new File(FileDownloader.downloadDir, fileName);
        file.delete();
        StatService.onEvent(FreeActivity.this, "ad_download", "pass", 1);
        if (Build.VERSION.SDK_INT > 8) {
            UserBase ad = new UserBase();
            ad.setName(currentItem.getName());
            ad.setSchool(currentItem.getEducation());
            new FileDownloader(this).download(ad);
        } else {
            int status = NamedPrefs.getInstance("userinformation").getInt(currentItem.getIncome(), 0);
            if (!file.exists()) {
                status = 0;
            }
            if (status != 1) {
                new com.lidroid.xutils.HttpUtils().download(currentItem.getName(),
                        FileDownloader.downloadDir + fileName, true, true, new DownloadCallback(this, currentItem, file));
            } else {
                Toast.makeText(FreeActivity.this, "文件正在下载中，请耐心等待！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the "close" preference is true, it finishes every tracked activity list and exits
     * before adding itself or building views. Otherwise it removes entries of mainActivities whose
     * string form shares this activity's first 46 characters, skipping shorter ones, then adds
     * itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_activity);
        try {
            if (NamedPrefs.getInstance("userinformation").getBoolean("close", false)) {
                finishTertiaryActivities();
                finishSecondaryActivities();
                finishMainActivities();
                exitApp(true);
                return;
            } else {
                for (int i = 0; i < mainActivities.size(); i++) {
                    if (mainActivities.get(i).toString().length() < 46) continue;
                    if (mainActivities
                            .get(i)
                            .toString()
                            .substring(0, 46)
                            .equals(FreeActivity.this.toString().substring(0, 46))) {
                        mainActivities.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainActivities.add(this);
        initViews();
        // EventBus calls authorMemberEvent through this registered name for IntValue events, so
        // renaming that method stops delivery; onDestroy unregisters.
        EventBus.getDefault().register(this, "authorMemberEvent", IntValue.class);
    }

    /**
     * Returns the app's state code for a DownloadManager id through mapDownloadStatus, or 0 with a
     * toast when the query gives no cursor; the cursor is moved to its first row before reading
     * and closed afterwards.
     */
    public int queryDownloadState(long downloadId) {
        DownloadManager manager = (DownloadManager) appContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Query query = new Query().setFilterById(downloadId);
        Cursor cursor = manager.query(query);

        if (cursor == null) {
            Toast.makeText(appContext, "Download not found!",
                    Toast.LENGTH_LONG).show();
        } else {
            cursor.moveToFirst();
            int state = this.mapDownloadStatus(cursor);
            cursor.close();
            return state;
        }

        return 0;
    }

    /**
     * Builds both tabs from the same layout, initializing each AuthenticationMemberView with its
     * index, and wires the tab strip. The starting tab is 0 when no user is logged in or the
     * user's sex is "1", and 1 for any other logged-in user; onResume repeats this choice when
     * resetTab is set.
     */
    private void initViews() {
        // Clears any pending reset, since the tab is chosen right here.
        resetTab = false;
        findViewById(R.id.tab_top_relative).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        LayoutInflater mLi = LayoutInflater.from(this);
        View pageView;
        for (int i = 0; i < 2; i++) {
            pageView = mLi.inflate(R.layout.authenticationmemberactivity, null);
            AuthenticationMemberView am = (AuthenticationMemberView) pageView.findViewById(R.id.authentication_main);
            am.initView(i);
            pageViews.add(pageView);
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        tabStrip.setTextColors(getResources().getColor(R.color.title_color),
                getResources().getColor(R.color.online_textred));
        tabStrip.setViewPager(viewPager, 0, tabTitles);

        tabStrip.setOnPageChangeListener(this);
        if (app != null && app.isLoggedIn()) {
            String u = app.getSex();
            if ("1".equals(u)) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Shows or hides the ad container by type (0 hides it, any other value shows it) and fills
     * adList from json on the first non-empty call. Each array element needs all nine keys; a
     * missing key throws, is caught and printed, and leaves adList holding only the items parsed
     * before it.
     */
    public void loadAds(int type, JSONArray json) {
        try {
            UserBrief currentItem = null;
            if (type == 0) {
                adContainer = (RelativeLayout) findViewById(R.id.contain_id);
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer = (RelativeLayout) findViewById(R.id.contain_id);
                adContainer.setVisibility(View.VISIBLE);

            }
            // An empty array hides the container whatever type asked for, and leaves adList and
            // the banner as they were.
            if (json.length() == 0) {
                //广告内容项为空时不需要渲染布局
                findViewById(R.id.contain_id).setVisibility(View.GONE);
                return;
            }
            if (adList.size() == 0) {
                // UserBrief fields are reused for ad data: img goes to city, url to name, target
                // to age, descrip to height, aid to income, packagename to education, appname to
                // occupation, open_img to marriage and size to hobby.
                for (int j = 0; j < json.length(); j++) {
                    currentItem = new UserBrief();
                    JSONObject obj = (JSONObject) json.get(j);
                    currentItem.setCity(obj.getString("img"));
                    currentItem.setName(obj.getString("url"));
                    currentItem.setAge(obj.getInt("target"));
                    currentItem.setHeight(obj.getString("descrip"));
                    currentItem.setIncome(obj.getString("aid"));
                    currentItem.setEducation(obj.getString("packagename"));
                    currentItem.setOccupation(obj.getString("appname"));
                    currentItem.setMarriage(obj.getString("open_img"));
                    currentItem.setHobby(obj.getString("size"));
                    adList.add(currentItem);
                }
            }
            // Only the first successful call shows a banner; after that, onResume rotates it.
            if (!adShown) {
                adShown = true;
                showNextAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the banner with the ad after the one shown, wrapping around: with three ads and the
     * third shown, the first comes next; if the current tag equals no item, the first is used. It
     * shows the open_img picture when the ad's package is installed and the img picture otherwise,
     * and gives that same installed flag to the click listener.
     */
    private void showNextAd() {
        //界面上完全没有广告，直接得到第一个广告
        UserBrief item = null;
        // This guard also covers onResume calls made before any ads have loaded, when adContainer
        // may still be unset.
        if (adList.size() == 0) return;
        if (adImageView == null) {
            item = adList.get(0);
        } else {
            for (int i = 0; i < adList.size(); i++) {
                if (((UserBrief) adImageView.getTag()).equals(adList.get(i))) {
                    if (i + 1 == adList.size()) {
                        item = adList.get(0);
                        break;
                    }
                    item = adList.get(i + 1);
                    break;
                } else {
                    item = adList.get(0);
                }
            }
            // The old image leaves the container before a new one, with a fresh tag, is added.
            adContainer.removeView(adImageView);
            adImageView = null;
        }
        adImageView = new ImageView(getApplicationContext());
        adImageView.setTag(item);
        StatService.onEvent(this, "ad_display", "pass", 1);
        adImageView.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adImageView.setLayoutParams(layParams);
        adContainer.addView(adImageView);

        boolean open = SharePage.isPackageInstalled(this, item.getEducation());
        if (open) {
            ImageLoader.getInstance().displayImage(item.getMarriage(), adImageView);
        } else {
            ImageLoader.getInstance().displayImage(item.getCity(), adImageView);
        }

        adImageView.setOnClickListener(new AdClickListener(this, open));
    }

    // Called by EventBus through the method name registered in onCreate
    public void authorMemberEvent(IntValue event) {
        // Only value 1 is handled: for a logged-in user with sex "1" it reloads tab 0's first
        // page, shows tab 0 and resets tab 1's page counter; for any other logged-in user it does
        // the reverse; without a login it just shows tab 0.
        if (1 == event.getValue()) {
            AuthenticationMemberView am = (AuthenticationMemberView) pageViews.get(0);
            AuthenticationMemberView am1 = (AuthenticationMemberView) pageViews.get(1);
            if (viewPager != null) {
                if (app.isLoggedIn()) {
                    if ("1".equals(app.getSex())) {
                        am.setMale(false);
                        am.loadPage(1);
                        viewPager.setCurrentItem(0);
                        am1.page = 1;
                    } else {
                        am1.setMale(true);
                        am.page = 1;
                        am1.loadPage(1);
                        viewPager.setCurrentItem(1);
                    }
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * Reloads the first page of the selected tab when its data is at least five minutes (300000
     * ms) old, it has no items, or its one-shot SettingsFlags flag is set (autoPlay for tab 0,
     * showAvatar for tab 1); the flag is cleared before the reload. For example, a last update
     * 299999 ms ago, with items and no flag set, causes no reload.
     */
    public void refreshCurrentPage() {
        long current = System.currentTimeMillis();

        if (currentPage == 0) {
            AuthenticationMemberView am = (AuthenticationMemberView) pageViews.get(0);
            long start = am.getLastUpdateTime();
            if (current - start >= 5 * 60 * 1000 || am.getItems().size() == 0 || SettingsFlags.getInstance().getAutoPlay()) {
                SettingsFlags.getInstance().setAutoPlay(false);
                am.loadPage(1);
            }
        } else if (currentPage == 1) {
            AuthenticationMemberView am = (AuthenticationMemberView) pageViews.get(1);
            long start = am.getLastUpdateTime();
            if (current - start >= 5 * 60 * 1000 || am.getItems().size() == 0 || SettingsFlags.getInstance().getShowAvatar()) {
                SettingsFlags.getInstance().setShowAvatar(false);
                am.loadPage(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the sticky IntValue event EventBus keeps and unregisters this instance, matching
        // the registration in onCreate.
        EventBus.getDefault().removeStickyEvent(IntValue.class);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage must be set before refreshCurrentPage, which reads it to pick the page to
        // refresh.
        currentPage = position;
        AuthenticationMemberView am = (AuthenticationMemberView) pageViews.get(position);
        if (position == 0) {
            am.setMale(false);
        } else {
            am.setMale(true);
        }
        refreshCurrentPage();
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
        // Refreshes the header badges, then picks the tab again if resetTab was set (same rule as
        // initViews), refreshes the selected tab, clears the app tip and advances the banner, so
        // each resume shows the next ad.
        updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(),
                app.isLocked(), app.getNewChatFriend(), app.getUnreadBadge(), getCurrentTab());
        if (resetTab) {
            resetTab = false;
            if (viewPager != null) {
                if (app.isLoggedIn()) {
                    String u = app.getSex();
                    if ("1".equals(u)) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                } else {
                    viewPager.setCurrentItem(0);
                }
            }

        }
        refreshCurrentPage();
        app.setTip("");
        showNextAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Scans every launcher activity for the first one in the given package and returns its class
     * name, or null when that package has none.
     */
    public String findLauncherActivity(String packageName) {
        PackageManager pManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = pManager.queryIntentActivities(intent, 0);

        String activity = null;

        for (ResolveInfo res : list) {
            if (packageName.equals(res.activityInfo.packageName)) {
                activity = res.activityInfo.name;
                break;
            }
        }
        return activity;
    }

    public void showDeviceErrorDialog(int i) {
        // Scrolls the list of tab i to its top; i must be 0 or 1, the indices of pageViews.
        AuthenticationMemberView am = (AuthenticationMemberView) pageViews.get(i);
        am.listView.setSelection(0);
    }

}
