/*
 * Shows a paged, pull-to-refresh list of members fetched from the server, filtered by sex, age
 * range, region, education and a sort flag. The filters live in the "allmember" preferences and
 * are loaded in onCreate. onResume decides whether to call loadPage, which calls requestMembers
 * and sends the request with this activity as the callback. onResult parses the reply into
 * pendingMembers, and applyPendingMembers removes duplicates and appends them to the members list
 * behind the adapter. The filter popup edits pending* copies of the filters, and only its confirm
 * button commits them, saves them and reloads page 1; the loading flag blocks overlapping
 * requests.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.MemberGridAdapter;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MainActivityGroup;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.location.LocationManager;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.CachedPersonInfo;
import com.dallano.garmemex.model.FriendInfo;
import com.dallano.garmemex.event.LocationEvent;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.receiver.ScreenBroadcastReceiver;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部会员
 */
@SuppressLint("NewApi")
public class AllMemberActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    /**
     * Cleared only when a back press closes the filter popup, and set again on the next back
     * press; no other code shown here reads it.
     */
    public boolean keyHandled = true;
    private PullToRefreshListView listView;
    private MemberGridAdapter memberAdapter;
    private RelativeLayout titleLayout;
    private TextView ageItemText, areaItemText;
    private TextView titleText3;
    private ImageView searchButton;
    private TextView areaButton, educationButton;
    private TextView noMemberTextOne, noMemberTextTwo;
    private View noMemberLayout;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private XListViewFooter footerView;
    private Button confirmButton;
    Dialog sexDialog, ageDialog, areaDialog, educationDialog;
    //0 女；1男
    private int sexFilter;
    //学历
    private int educationFilter;
    /**
     * The pending* fields are scratch copies of the active filters; showFilterPopup fills them
     * from the committed values, the popup's dialogs edit them, and only the confirm button copies
     * them back, so cancelling leaves the committed filters untouched.
     */
    private int pendingSex;
    //默认18岁到35岁
    private int minAge = 18;
    private int maxAge = 35;
    private int pendingMinAge;
    private int pendingMaxAge;
    //待确认的排序
    private String pendingSort;
    ImageView loadImage;
    //排序
    private String sortOrder;
    /**
     * Time in milliseconds of the last successful member response; onResume compares it with the
     * current time to decide whether a non-empty list is stale.
     */
    long lastLoadTime;
    //获取内容后是否有新评论
    private boolean hasNewComments;
    //未读评论数
    private int leftMessageCount;
    //会员信息
    private List<FriendInfo> members = new ArrayList<FriendInfo>();
    //100为国内，其他为海外
    private int country = 100;
    //国内省
    private String province = "";
    //国内市
    private int city = 0;
    /**
     * Region values picked in the area dialog; pendingCountry stays 100 for a domestic choice and
     * becomes another number only on the special province code branch.
     */
    private int pendingCountry = 100;
    private String pendingProvince = "";
    private int pendingCity;
    private int pendingEducation;

    //弹窗的锚点
    View tabTopView;
    /**
     * Created on every showFilterPopup call; onPause, onResume, the back key and the confirm
     * button all dismiss it when it is showing.
     */
    private PopupWindow filterPopup = null;
    //加载模式
    private static final int LOAD_MODE_LOAD_NEW = 1;
    private static final int LOAD_MODE_LOAD_NEXT = 2;
    private int loadMode = LOAD_MODE_LOAD_NEW;
    //上一次加载完成的页
    private int lastPage = 1;
    //当前正在加载的页
    private int currentPage = 1;
    //上次剔除的重复会员数
    int newItemCount = 1;
    //用于判断是否正在加载
    private boolean loading;
    //是否有下页
    private int footerState = STATE_MORE;
    //错误状态（5为网络错误）
    private int errorState = 5;
    /**
     * Footer states: STATE_MORE allows the scroll listener to request the next page, and
     * STATE_LAST stops it; onResult picks one by comparing the entry count with FULL_PAGE_COUNT.
     */
    private static final int STATE_MORE = 1;
    private static final int STATE_LAST = 3;
    private static final int FULL_PAGE_COUNT = 15;
    /**
     * Application object, assigned in onCreate before any method that reads login state or badge
     * views, so those methods must not run earlier.
     */
    private MyApplication app2;
    /**
     * Counts failed member requests for onError2's retry rule; it is set to zero only in onCreate,
     * so at most two automatic retries happen in this activity's life.
     */
    int requestFailCount;
    private ScreenBroadcastReceiver screenReceiver;

    /**
     * 是否用服务端返回的筛选条件覆盖本地设置
     */
    private boolean forceReload = false;
    /**
     * Members parsed from the latest response, waiting for applyPendingMembers to remove
     * duplicates and move them into members; it is empty between responses.
     */
    private List<FriendInfo> pendingMembers = new ArrayList<FriendInfo>();
    /**
     * Set by the filter confirm button and cleared by a successful member response; while true,
     * requestMembers sends the full filter set and onResume reloads page 1.
     */
    private boolean filterChanged = false;
    //选中的省份编号
    String provinceCode = "";
    //选中的城市编号
    String cityCode = "";

    /**
     * 服务初始化
     */
    private void initStatusService() {
        // Starts the location service only for a logged-in user whose in-background flag is false;
        // setting the flag first means later calls skip the start while the flag stays true.
        if (app2.isLoggedIn() && !app2.isInBackground()) {
            app2.setInBackground(true);
            LocationManager.getInstance().start2(getApplicationContext());
        }
    }

    /**
     * 年龄处理
     */
    private String formatAgeRange(int minAge, int maxAge) {
        // Zero means no limit on that side. For example, (0,0) gives the age_bu_xian text, (25,0)
        // gives 25 plus the app_age and yi_shang texts, and (0,30) gives two spaces, then 30 with
        // app_age and yi_xia. (25,25) gives only "25" plus app_age, and (18,35) joins the two ages
        // with a dash.
        if (minAge == 0 && maxAge == 0) {
            return getResources().getString(R.string.age_bu_xian);
        } else if (minAge != 0 && maxAge == 0) {
            return minAge + getResources().getString(R.string.app_age) + getResources().getString(R.string.yi_shang);
        } else if (minAge == 0 && maxAge != 0) {
            return "  " + maxAge + getResources().getString(R.string.app_age) + getResources().getString(R.string.yi_xia);
        } else {
            if (minAge == maxAge) {
                return minAge + getResources().getString(R.string.app_age);
            } else {
                return minAge + getResources().getString(R.string.app_age) + "—" + maxAge + getResources().getString(R.string.app_age);
            }
        }
    }

    /**
     * 格式化填表过程中的地区显示
     */
    private String formatArea(int country, String province, int city) {
        // Country 100 takes the domestic branch: province name alone when city is 0, else
        // "province - city". Any other country indexes the haiwai_temp array at country minus 101,
        // so 101 maps to the first entry and 102 to the second. A number below 101 throws
        // IndexOutOfBoundsException, which showFilterPopup catches.
        String[] haiWaiResult = getResources().getStringArray(R.array.haiwai_temp);
        if (country == 100 && city == 0) {
            return RegionHelper.getProvinceName(province, 0);
        } else if (country == 100 && city != 0) {
            return RegionHelper.getProvinceName(province, 0) + " - " + RegionHelper.getCityName(city + "");
        } else {
            return haiWaiResult[country - 101];
        }
    }

    /**
     * 加载指定页
     */
    private void loadPage(int page, boolean force) {
        // Refuses to start while a request is in flight. When offline it shows the error state and
        // sends nothing. Otherwise it records the page and shows the full-screen loader only when
        // the list is empty. An existing list stays visible under the smaller progress bar.
        if (loading) {
            Logger.debug("wzzn", " 网络正在加载中......不可以重复刷新....");
            return;
        }
        if (!RegionHelper.isNetworkConnected(this)) {
            footerView.setState(4);
            errorState = 5;
            Toast.makeText(getApplicationContext(), getString(R.string.netstate_notavaible), 0).show();
            showDeviceError(errorState);
        } else {
            // currentPage must be set before requestMembers, which reads it for the "page"
            // parameter and may advance it.
            this.currentPage = page;
            if (members.size() == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
            // Despite its name, closeActivity only shows the progress bar and hides the search
            // button while the request runs.
            closeActivity();
            requestMembers(force);
        }
    }

    /**
     * 预加载头像
     */
    private void preloadAvatars(JSONArray jsonArray) {
        // Reads "pathsrc" from each entry. Because the loop breaks at index 2 after adding that
        // path, only entries 0 and 1 are handed to the image loader. They are loaded into the
        // hidden loadImage view, which warms the cache. Any JSON error is printed and ends the
        // loop.
        try {
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(jsonObject.getString("pathsrc"));
                if (i == 2) {
                    break;
                }
                ImageLoaderUtil.displayImage2(appContext, list.get(i), loadImage, null, true, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化标题中的地区显示
     */
    private String formatAreaLabel(int country, String province, int city) {
        // Title version of formatArea: it asks RegionHelper for the province name in mode 1
        // instead of 0, and for a domestic city it shows only the city name to keep the title
        // short.
        String[] haiWaiResult = getResources().getStringArray(R.array.haiwai_temp);
        if (country == 100 && city == 0) {
            return RegionHelper.getProvinceName(province, 1);
        } else if (country == 100 && city != 0) {
            return RegionHelper.getCityName(city + "");
        } else {
            return haiWaiResult[country - 101];
        }
    }

    /**
     * 显示错误信息
     */
    private void showDeviceError(int errorState) {
        // Serves as the common end-of-load UI reset, called on success as well as failure. It
        // clears loading, hides both loaders and stamps the refresh time. With an empty list,
        // errorState 5 shows a tap-to-retry hint that reloads page 1. Any other value shows the
        // non-clickable no-member text.
        loading = false;
        searchButton.setVisibility(View.VISIBLE);
        updateRefreshTime();
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        footerView.setState(4);
        if (members.size() == 0) {
            noMemberLayout.setVisibility(View.VISIBLE);
            if (errorState == 5) {
                noMemberTextOne.setText(getString(R.string.no_network_click_text));
                noMemberTextTwo.setVisibility(View.GONE);
                noMemberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(1, true);
                    }
                });
            } else {
                noMemberTextOne.setText(getString(R.string.no_member_tishi_one));
                noMemberTextTwo.setVisibility(View.VISIBLE);
                noMemberTextTwo.setText(getString(R.string.no_member_tishi_two));
                noMemberLayout.setClickable(false);
            }
        } else {
            noMemberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 网络请求
     */
    private void requestMembers(boolean force) {
        // When the filters are unchanged and the user is logged in, only "ischange"=0 plus type,
        // page and version are sent, with no filter values. Otherwise the full filter set is sent,
        // and "ischange" is "1" only for a logged-in user. Sex is read from the "allmember"
        // preferences rather than the sexFilter field.
        Map<String, String> map = new HashMap<String, String>();
        if (filterChanged == false && app2.isLoggedIn()) {
            map.put("ischange", "0");
        } else {
            map.put("sex", PrefsManager.with("allmember").getString("sex", "0"));
            map.put("minage", "" + minAge);
            map.put("maxage", "" + maxAge);
            map.put("status", "" + app2.isLoggedIn());
            map.put("size", app2.getMobileSize());
            map.put("hd", app2.getNetworkType() + "");
            // Overseas countries always send province and city as 0, because the domestic values
            // are not meaningful with them.
            if (country != 100) {
                map.put("country", String.valueOf(country));
                map.put("province", 0 + "");
                map.put("city", 0 + "");
            } else {
                map.put("country", String.valueOf(country));
                map.put("province", String.valueOf(province));
                map.put("city", String.valueOf(city));
            }
            map.put("education", educationFilter + "");
            if (!app2.isLoggedIn()) {
                map.put("ischange", "0");
            } else {
                map.put("ischange", "1");
            }
            map.put("sort", sortOrder);
        }
        map.put("type", ServerConfig.clientType);
        // newItemCount holds the number of duplicates that applyPendingMembers dropped from the
        // previous response. When exactly 10 were dropped, the next page is requested instead and
        // currentPage advances with it. For example, currentPage 3 sends page 4.
        if (newItemCount == 10) {
            map.put("page", String.valueOf(currentPage + 1));
            currentPage = currentPage + 1;
        } else {
            map.put("page", String.valueOf(currentPage));
        }
        map.put("version", getText(R.string.version).toString());
        Logger.debug("tag", "map ;" + map.toString());
        // loading is set just before sending, so loadPage rejects further calls until onResult,
        // onError2 or the confirm button clears it.
        loading = true;
        RequestManager.getInstance().sendRequest(appContext, false, map, false, ServerConfig.allMemberIndexAction, ServerConfig.indexUrl, this, true);
    }

    /**
     * Stored sex code 0 maps to the woman text, and any other value maps to the man text.
     */
    private String sexText(int sex) {
        if (sex == 0) {
            return getString(R.string.woman_val);
        } else {
            return getString(R.string.man_val);
        }
    }

    /**
     * 选择学历
     */
    private String educationText(int education) {
        // The stored education code is used directly as the array index, so it must lie within the
        // education_regeist_temp array; index 0 is compared with bu_xian elsewhere.
        String[] educationResult = AllMemberActivity.this.getResources().getStringArray(R.array.education_regeist_temp);
        return educationResult[education];
    }

    /**
     * 将网络数据填充到列表中
     */
    private void applyPendingMembers() {
        // newItemCount is reset here and then counts the duplicates removed below; requestMembers
        // reads it to decide the next page number.
        newItemCount = 0;
        loading = false;
        errorState = 4;
        //头部的文本
        updateFilterText();
        // 某些情况下会员会下载到重复的会员，剔除重复下载到的会员
        Iterator<FriendInfo> cust = pendingMembers.iterator();
        while (cust.hasNext()) {
            FriendInfo buff = cust.next();
            for (FriendInfo temp : members) {
                if (buff.getUid() != null && buff.getUid().equals(temp.getUid())) {
                    cust.remove();
                    newItemCount++;
                    break;
                }
            }
        }
        members.addAll(pendingMembers);
        pendingMembers.clear();
        // 错误页面
        showDeviceError(errorState);
        if (footerState == STATE_LAST) {
            footerView.setState(3);
        } else if (footerState == STATE_MORE) {
            footerView.setState(2);
        }
        memberAdapter.notifyDataSetChanged();
        // Only a fresh first page jumps back to the top; appended pages keep the scroll position.
        if (currentPage == 1) {
            listView.setSelection(0);
        }
        setBadgeVisibility(app2.getHintView(), app2.getTipView(), hasNewComments, String.valueOf(leftMessageCount), app2.getTitleView(), getMessageCount());
        // Photo data is requested only for a logged-in user whose point list is still empty, so
        // this extra request runs once until that list is filled.
        if (app2.isLoggedIn() && app2.getPointList().size() == 0) {
            requestExtraList();
        }
    }

    /**
     * 更新头部
     */
    private void updateFilterText() {
        // Builds "sex  age[  education]  area". An area longer than four characters is cut to four
        // plus "...", so "ABCDEF" becomes "ABCD...". The education part is left out when it equals
        // the bu_xian text.
        String area = formatAreaLabel(country, province, city);
        if (area.length() > 4) {
            area = area.substring(0, 4) + "...";
        }
        String age = formatAgeRange(minAge, maxAge);
        String sexValue = sexText(sexFilter);
        String educationCondition = educationText(educationFilter);
        if ((getString(R.string.bu_xian)).equals(educationCondition)) {
            educationCondition = "";
        } else {
            educationCondition = "  " + educationCondition;
        }
        titleText3.setText(sexValue + "  " + age + educationCondition + "  " + area);
    }

    /**
     * 注册屏幕广播接收者
     */
    private void registerScreenReceiver() {
        // Registered on the application context with screen on, screen off and user-present
        // actions; onDestroy must unregister it, or the receiver outlives the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenBroadcastReceiver();
        appContext.registerReceiver(screenReceiver, filter);
    }

    /**
     * 加载过滤设置
     */
    private void loadSavedFilters() {
        readFilterPrefs();
    }

    /**
     * 读取相应的设置
     */
    private void readFilterPrefs() {

        // Preferences hold sex, ages, country, province and sort as strings, but city and
        // education as ints, matching how the confirm button and onResult write them. The defaults
        // are 18 to 35, country 100 and province "0". A non-numeric stored string makes
        // Integer.valueOf throw here.
        String sexString = PrefsManager.with("allmember").getString("sex", "0");
        String minAgeString = PrefsManager.with("allmember").getString("minage", "18");
        String maxAgeString = PrefsManager.with("allmember").getString("maxage", "35");
        String countryString = PrefsManager.with("allmember").getString("country", "100");
        String provinceString = PrefsManager.with("allmember").getString("province", "0");
        int cityString = PrefsManager.with("allmember").getInt("city", 0);
        sortOrder = PrefsManager.with("allmember").getString("sort", "0");
        educationFilter = PrefsManager.with("allmember").getInt("education", 0);
        sexFilter = Integer.valueOf(sexString);
        minAge = Integer.valueOf(minAgeString);
        maxAge = Integer.valueOf(maxAgeString);
        country = Integer.valueOf(countryString);
        province = provinceString;
        city = cityString;
        // For a logged-in user, the first successful member response overwrites these local values
        // with the filters the server returns.
        if (app2.isLoggedIn()) {
            forceReload = true;
        }
    }

    /**
     * 配置列表View
     */
    private void setupListView() {
        // The adapter is built over the members list itself, so every change to that list must be
        // followed by notifyDataSetChanged. The footer is added as a non-selectable row.
        footerView = new XListViewFooter(appContext);
        listView = (PullToRefreshListView) findViewById(R.id.online_xlistview);
        memberAdapter = new MemberGridAdapter(this, members, true);
        listView.setAdapter(memberAdapter);
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll events must be forwarded, because the custom list view drives its
                // pull-to-refresh header from them.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                // getCount includes the footer row, so this fires when the footer scrolls into
                // view and the list has stopped. It also needs more pages and no request in
                // flight, and then asks for lastPage + 1.
                if (listView.getLastVisiblePosition() == listView.getCount() - 1
                        && footerState == STATE_MORE && !loading) {
                    footerView.setState(1);
                    loadPage(lastPage + 1, false);
                    loadMode = LOAD_MODE_LOAD_NEXT;
                }
            }
        });

        // A pull-down always reloads page 1 with force set; onResult clears the old list when page
        // 1 arrives.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug("TAG", "onRefresh() ...  .... ");
                loadMode = LOAD_MODE_LOAD_NEW;
                loadPage(1, true);
            }
        });
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        // Must run before setupListView and any load, because loadPage and showDeviceError use
        // these views. The search button stays invisible until the first load finishes or fails.
        titleLayout = (RelativeLayout) findViewById(R.id.allmember_activity_title);
        searchButton = (ImageView) findViewById(R.id.all_search);
        titleLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.INVISIBLE);
        titleText3 = (TextView) findViewById(R.id.title);
        titleText3.setText("");
        noMemberTextOne = (TextView) findViewById(R.id.no_member_tishi_one);
        noMemberTextTwo = (TextView) findViewById(R.id.no_member_tishi_two);
        noMemberLayout = (View) findViewById(R.id.no_member_tishi);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_pb);
        progressBar = (ProgressBar) findViewById(R.id.progressIV);
        loadImage = (ImageView) findViewById(R.id.load_image);
        tabTopView = findViewById(R.id.tab_top_id);
        RelativeLayout tabRelative = (RelativeLayout) findViewById(R.id.tab_top_relative);
        tabRelative.setVisibility(View.GONE);
    }

    /**
     * 重新刷新加载
     */
    private void retryLoad() {
        // Retries page 1 without force; onError2 calls it only after clearing loading, otherwise
        // loadPage would reject the retry.
        try {
            loadPage(1, false);
        } catch (Exception e) {
        }
    }

    /**
     * 请求额外列表
     */
    private void requestExtraList() {
        // Sends an empty uid to the zone index URL under lookPhotoAction; onResult stores the
        // reply in the application's point list and preloads avatars from it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", "");
        RequestManager.getInstance().sendRequest(appContext, true, map, false, ServerConfig.lookPhotoAction, ServerConfig.zoneIndexUrl, this, true);
    }

    /**
     * 界面数据刷新时间
     */
    private void updateRefreshTime() {
        // Formats the current time as "yyyy-MM-dd HH:mm:ss" and drops the first five characters,
        // which removes the year and its dash, leaving month, day and time.
        String refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).substring(5);
        listView.setRefreshTime("最后更新时间： " + refreshTime);
    }

    /**
     * 弹出筛选的popupWindow
     */
    private void showFilterPopup() {
        // Copies every committed filter into its pending twin, so the dialogs can edit freely and
        // an offline or dismissed popup leaves the active filters unchanged.
        pendingSex = sexFilter;
        pendingMinAge = minAge;
        pendingMaxAge = maxAge;
        pendingCountry = country;
        pendingProvince = province;
        pendingCity = city;
        pendingSort = sortOrder;
        pendingEducation = educationFilter;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.select_all_member, null, true);
        LinearLayout sexLayout = (LinearLayout) layout.findViewById(R.id.liner_layout_sex_first);
        LinearLayout ageLayout = (LinearLayout) layout.findViewById(R.id.liner_layout_age_sencode);
        LinearLayout areaLayout = (LinearLayout) layout.findViewById(R.id.liner_layout_area_sencode);
        LinearLayout educationLayout = (LinearLayout) layout.findViewById(R.id.liner_layout_education_sencode);
        ageItemText = (TextView) layout.findViewById(R.id.age_search_item_mid);
        areaItemText = (TextView) layout.findViewById(R.id.area_search_item_mid);
        areaButton = (TextView) layout.findViewById(R.id.area_search_item_button);
        educationButton = (TextView) layout.findViewById(R.id.education_search_item_button);
        confirmButton = (Button) layout.findViewById(R.id.true_menu_marry);
        final CheckBox mesage = (CheckBox) layout.findViewById(R.id.check_box_vip);
        //排序
        if ("0".equals(sortOrder)) {
            mesage.setChecked(false);
        } else {
            mesage.setChecked(true);
        }
        pendingSort = "1";
        //设置相应的性别
        ageItemText.setText(sexText(sexFilter));
        //设置相应的年龄
        String age = formatAgeRange(minAge, maxAge);
        // An unlimited range is shown with the shorter bu_xian text instead of age_bu_xian. Note
        // that this popup shows sex in ageItemText and age in areaItemText.
        if ((getResources().getString(R.string.age_bu_xian)).equals(age)) {
            areaItemText.setText(getResources().getString(R.string.bu_xian));
        } else {
            areaItemText.setText(age);
        }
        //设置相应的地区查找结果
        String area = "";
        // An out-of-range overseas country code shows an error toast and leaves the area button
        // empty instead of aborting the popup.
        try {
            area = formatArea(country, province, city);
        } catch (IndexOutOfBoundsException e1) {
            Toast.makeText(getApplicationContext(), getString(R.string.error), 100).show();
        }
        areaButton.setText(area);
        //设置学历按钮相应的文字
        String[] educationTemp = getResources().getStringArray(R.array.education_regeist_temp);
        educationButton.setText(educationTemp[educationFilter]);
        /**弹窗**/
        filterPopup = new PopupWindow(layout, -1, -2, true);
        filterPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it, together with
        // setOutsideTouchable.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.showAsDropDown(tabTopView, 0, 0);

        // The search button is hidden during loads, so every way of closing the popup makes it
        // visible again.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchButton.setVisibility(View.VISIBLE);
            }
        });

        //性别
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog = new AlertDialog.Builder(AllMemberActivity.this)
                        .setTitle(getText(R.string.register_select_sex))
                        .setItems(R.array.sex_v, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The sex list order is the reverse of the stored codes: item 0
                                // stores 1 and item 1 stores 0, matching the field comment that 1
                                // means man.
                                switch (whichButton) {
                                    case 0:
                                        pendingSex = 1;
                                        break;
                                    case 1:
                                        pendingSex = 0;
                                        break;
                                    default:
                                        break;
                                }
                                String sex2 = sexText(pendingSex);
                                ageItemText.setText(sex2);
                            }
                        }).create();
                sexDialog.show();
            }
        });
        //年龄修改提示框
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflates with the parent activity's context, so this dialog layout depends on
                // the activity running inside its group.
                LayoutInflater mInflater = LayoutInflater.from(AllMemberActivity.this.getParent());
                View layout = mInflater.inflate(R.layout.search_age_item, null);
                final Spinner age1 = (Spinner) layout.findViewById(R.id.spinner1);
                final Spinner age2 = (Spinner) layout.findViewById(R.id.spinner2);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(AllMemberActivity.this,
                        R.array.age_v, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                age1.setAdapter(adapter);
                age2.setAdapter(adapter);
                //进行设置默认的年龄显示
                if (pendingMinAge == 0 && pendingMaxAge == 0) {
                    //两个都是'不限'
                    age1.setSelection(0);
                    age2.setSelection(0);
                } else if (pendingMinAge != 0 && pendingMaxAge == 0) {
                    //年龄第一个是有值得，第二个是不限
                    int x = pendingMinAge - 17;
                    age1.setSelection(x);
                    age2.setSelection(0);
                } else if (pendingMinAge == 0 && pendingMaxAge != 0) {
                    //年龄第一个是不限，第二个是有值得
                    int y = pendingMaxAge - 17;
                    age1.setSelection(0);
                    age2.setSelection(y);
                } else {
                    //两个都是有值得
                    int x = pendingMinAge - 17;
                    int y = pendingMaxAge - 17;
                    age1.setSelection(x);
                    age2.setSelection(y);
                }
                age1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        System.out.println("onNothingSelected");
                    }
                });
                ageDialog = new AlertDialog.Builder(AllMemberActivity.this).setTitle("请选择年龄")
                        .setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each selected item's first two characters are parsed as the age,
                                // so the age_v entries other than bu_xian must start with a
                                // two-digit number.
                                String min = age1.getSelectedItem().toString();
                                String max = age2.getSelectedItem().toString();
                                if ((getText(R.string.bu_xian)).toString().equals(min)
                                        && (getText(R.string.bu_xian)).toString().equals(max)) {
                                    pendingMinAge = 0;
                                    pendingMaxAge = 0;
                                    areaItemText.setText((getText(R.string.bu_xian)).toString());
                                } else if (!(getText(R.string.bu_xian)).toString().equals(min)
                                        && (getText(R.string.bu_xian)).toString().equals(max)) {
                                    // Only the minimum is set; the maximum becomes 0, which means
                                    // no upper limit everywhere else in this class.
                                    pendingMinAge = Integer.valueOf(min.substring(0, 2).toString());
                                    pendingMaxAge = 0;
                                    areaItemText.setText(pendingMinAge
                                            + getResources().getString(R.string.app_age)
                                            + (getText(R.string.yi_shang)).toString());
                                } else if ((getText(R.string.bu_xian)).toString().equals(min)
                                        && !(getText(R.string.bu_xian)).toString().equals(max)) {
                                    pendingMinAge = 0;
                                    pendingMaxAge = Integer.valueOf(max.substring(0, 2)
                                            .toString());
                                    areaItemText.setText(pendingMaxAge
                                            + getResources().getString(R.string.app_age)
                                            + (getText(R.string.yi_xia)).toString());
                                } else if (!(getText(R.string.bu_xian)).toString().equals(min)
                                        && !(getText(R.string.bu_xian)).toString().equals(max)) {
                                    //两个值
                                    String age1 = max.substring(0, 2).toString();
                                    String age2 = min.substring(0, 2).toString();
                                    int age11 = Integer.valueOf(age1);
                                    int age22 = Integer.valueOf(age2);
                                    if (age11 < age22) {
                                        pendingMinAge = Integer.valueOf(age1);
                                        pendingMaxAge = Integer.valueOf(age2);
                                        areaItemText.setText(pendingMinAge
                                                + getResources().getString(R.string.app_age)
                                                + " - " + pendingMaxAge
                                                + getResources().getString(R.string.app_age));
                                    } else if (age1.equals(age2)) {
                                        pendingMinAge = Integer.valueOf(age1);
                                        pendingMaxAge = Integer.valueOf(age1);
                                        areaItemText.setText(pendingMinAge
                                                + getResources().getString(R.string.app_age));
                                    } else {
                                        pendingMinAge = Integer.valueOf(age2);
                                        pendingMaxAge = Integer.valueOf(age1);
                                        areaItemText.setText(pendingMinAge
                                                + getResources().getString(R.string.app_age)
                                                + " - " + pendingMaxAge
                                                + getResources().getString(R.string.app_age));
                                    }
                                }
                            }
                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                ageDialog.show();
            }
        });
        //地区
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater mInflater = LayoutInflater.from(AllMemberActivity.this.getParent());
                View layout = mInflater.inflate(R.layout.search_allarea_item, null);
                final Spinner spinnerProvince = (Spinner) layout.findViewById(R.id.spinner1_area);
                final Spinner spinnerCity = (Spinner) layout.findViewById(R.id.spinner2_area);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(AllMemberActivity.this, R.array.all_province_temp,
                        android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerProvince.setAdapter(adapter);
                spinnerProvince.setPrompt(getString(R.string.select_province));
                // The region is recovered from the area button's text: spaces are removed and the
                // text is split on "-". For example, "P - C" becomes "P-C" and then the parts P
                // and C.
                String province = areaButton.getText().toString().replace(" ", "");
                Logger.debug("TAG", "province ..... " + province);
                String[] areaText = province.split("-");
                // realProvince starts from a fixed province literal, which is used only when the
                // button shows the register_qxz prompt or the text splits into more than two
                // parts.
                String realProvince = "北京";
                String realCity = "";
                if (!getResources().getString(R.string.register_qxz).equals(province)) {
                    // A single part is either the bu_xian text, an overseas region (province
                    // becomes other_country and city that name), or a province alone, which
                    // selects the bu_xian city.
                    if (areaText.length == 1) {
                        if (getResources().getString(R.string.bu_xian).equals(province)) {
                            realProvince = getString(R.string.bu_xian);
                            realCity = areaText[0];
                            spinnerCity.setVisibility(View.GONE);
                        } else if (RegionHelper.isOverseasRegion(AllMemberActivity.this, province)) {
                            realProvince = getString(R.string.other_country);
                            realCity = areaText[0];
                        } else {
                            realProvince = areaText[0];
                            realCity = getString(R.string.bu_xian);
                        }

                        // For these seven single-level region names the city spinner is hidden,
                        // because they have no separate city choice.
                        if (BaseActivity.appContext.getText(R.string.beijng).equals(province) ||
                                BaseActivity.appContext.getText(R.string.tianjng).equals(province) ||
                                BaseActivity.appContext.getText(R.string.shanghai).equals(province) ||
                                BaseActivity.appContext.getText(R.string.chongqingcity).equals(province) ||
                                BaseActivity.appContext.getText(R.string.taiwan).equals(province) ||
                                BaseActivity.appContext.getText(R.string.xianggang).equals(province) ||
                                BaseActivity.appContext.getText(R.string.ao_mn).equals(province)) {
                            spinnerCity.setVisibility(View.GONE);
                        }

                    } else if (areaText.length == 2) {
                        if (getResources().getString(R.string.bu_xian).equals(areaText[0])) {
                            realProvince = getString(R.string.bu_xian);
                            realCity = getString(R.string.bu_xian);
                            spinnerCity.setVisibility(View.GONE);
                        } else {
                            realProvince = areaText[0];
                            realCity = areaText[1];
                        }
                    }
                }
                // The province code array runs in step with the province spinner, so index i of
                // one matches index i of the other.
                String[] provinceNum = getResources().getStringArray(R.array.all_province_temp_num);
                //选中与当前地区相同的省份
                for (int i = 0; i < spinnerProvince.getCount(); i++) {
                    if (realProvince.trim().equals(spinnerProvince.getItemAtPosition(i).toString())) {
                        spinnerProvince.setSelection(i, true);
                        provinceCode = provinceNum[i];
                        break;
                    }
                }
                // The city adapter includes a leading default entry, which is why domestic city
                // codes are read at index i - 1 below.
                ArrayAdapter cityAdapter = RegionHelper.createCityAdapterWithDefault(AllMemberActivity.this, realProvince.trim());
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCity.setAdapter(cityAdapter);
                spinnerCity.setPrompt(getString(R.string.select_town));
                String[] cityNumTemp = RegionHelper.getCityNumbers(AllMemberActivity.this, realProvince);
                for (int i = 0; i < spinnerCity.getCount(); i++) {
                    String province2 = spinnerProvince.getSelectedItem().toString();
                    if (realCity.trim().equals(spinnerCity.getItemAtPosition(i).toString())) {
                        spinnerCity.setSelection(i, true);
                        if (getString(R.string.bu_xian).equals(province2) || appContext.getText(R.string.beijng).equals(province2)
                                || appContext.getText(R.string.tianjng).equals(province2) ||
                                appContext.getText(R.string.shanghai).equals(province2) ||
                                appContext.getText(R.string.chongqingcity).equals(province2) ||
                                appContext.getText(R.string.taiwan).equals(province2) ||
                                appContext.getText(R.string.xianggang).equals(province2) ||
                                appContext.getText(R.string.ao_mn).equals(province2)) {
                            // A bu_xian province or one of the seven single-level regions has no
                            // city, so cityCode is "0".
                            cityCode = "0";
                        } else if (getResources().getString(R.string.other_country).equals(province2)) {
                            // For other_country there is no offset: spinner index i maps directly
                            // to cityNumTemp[i].
                            cityCode = cityNumTemp[i];
                        } else {
                            // For a domestic province, position 0 is the default entry and gives
                            // code "0". Any other position i reads cityNumTemp[i - 1]. For
                            // example, position 3 gives the third code.
                            if (i == 0) {
                                cityCode = "0";
                            } else {
                                cityCode = cityNumTemp[i - 1];
                            }
                        }
                        break;
                    }
                }
                spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                        // Re-reads the province code for the new position and either hides the
                        // city spinner or rebuilds its adapter; this listener also fires for the
                        // initial selection set above.
                        String[] provinceNum = getResources().getStringArray(R.array.all_province_temp_num);
                        provinceCode = provinceNum[arg2];
                        String province = spinnerProvince.getSelectedItem().toString();
                        if (getString(R.string.bu_xian).equals(province) || appContext.getText(R.string.beijng).equals(province) ||
                                appContext.getText(R.string.tianjng).equals(province) ||
                                appContext.getText(R.string.shanghai).equals(province) ||
                                appContext.getText(R.string.chongqingcity).equals(province) ||
                                appContext.getText(R.string.taiwan).equals(province) ||
                                appContext.getText(R.string.xianggang).equals(province) ||
                                appContext.getText(R.string.ao_mn).equals(province)) {
                            spinnerCity.setVisibility(View.GONE);
                            spinnerCity.setSelection(0);
                        } else {
                            spinnerCity.setVisibility(View.VISIBLE);
                            String province2 = spinnerProvince.getSelectedItem().toString();
                            ArrayAdapter adapter = RegionHelper.createCityAdapterWithDefault(AllMemberActivity.this, province2);
                            if (adapter != null) {
                                spinnerCity.setAdapter(adapter);
                            }
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        String province = spinnerProvince.getSelectedItem().toString();
                        // The special province code 10035 uses the city index without offset,
                        // matching the other_country branch above; every other province subtracts
                        // one for the default entry.
                        if ("10035".equals(provinceCode)) {
                            String[] cityNum = RegionHelper.getCityNumbers(AllMemberActivity.this, province);
                            cityCode = cityNum[arg2];
                        } else if (arg2 == 0) {
                            cityCode = "0";
                        } else {
                            String[] cityNum = RegionHelper.getCityNumbers(AllMemberActivity.this, province);
                            cityCode = cityNum[arg2 - 1];

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                areaDialog = new AlertDialog.Builder(AllMemberActivity.this)
                        .setTitle(getText(R.string.register_selsect_area)).setView(layout)
                        .setPositiveButton(getText(R.string.trues), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // sqzhizhi is the raw selected province text, kept unchanged while
                                // provinceValue and cityValue are rewritten for the label below.
                                String sqzhizhi = spinnerProvince.getSelectedItem().toString();
                                String provinceValue = spinnerProvince.getSelectedItem().toString();
                                String cityValue = spinnerCity.getSelectedItem().toString();

                                // The label is built as "province-city". Overseas keeps only the
                                // city part (the country name), and bu_xian keeps only the
                                // province part.
                                if (provinceValue.equals(getText(R.string.other_country))) {
                                    provinceValue = "";
                                } else if (provinceValue.equals(getText(R.string.bu_xian))) {
                                    cityValue = "";
                                } else {
                                    provinceValue = provinceValue + "-";
                                }

                                // A bu_xian city or a single-level region shows the province name
                                // alone.
                                if (cityValue.equals(getText(R.string.bu_xian)) || appContext.getText(R.string.beijng).equals(sqzhizhi) ||
                                        appContext.getText(R.string.tianjng).equals(sqzhizhi) ||
                                        appContext.getText(R.string.shanghai).equals(sqzhizhi) ||
                                        appContext.getText(R.string.chongqingcity).equals(sqzhizhi) ||
                                        appContext.getText(R.string.taiwan).equals(sqzhizhi) ||
                                        appContext.getText(R.string.xianggang).equals(sqzhizhi) ||
                                        appContext.getText(R.string.ao_mn).equals(sqzhizhi)) {
                                    cityValue = "";
                                    provinceValue = spinnerProvince.getSelectedItem().toString();
                                }
                                areaButton.setText(provinceValue + cityValue);
                                // Country is 100 unless the special province code was chosen, in
                                // which case cityCode is parsed as the country number.
                                pendingCountry = 100;
                                if ("10035".equals(provinceCode)) {
                                    pendingCountry = Integer.parseInt(cityCode);
                                }
                                // A bu_xian province resets all three values to the unlimited
                                // defaults 100, "0" and 0.
                                if (getString(R.string.bu_xian).equals(sqzhizhi)) {
                                    pendingCountry = 100;
                                    pendingProvince = 0 + "";
                                    pendingCity = 0;
                                } else {
                                    // A province without a city keeps the province code with city
                                    // 0. For other_country with a country picked, pendingProvince
                                    // and pendingCity keep their previous values; requestMembers
                                    // sends 0 for both whenever country is not 100.
                                    if (getString(R.string.bu_xian).equals(cityValue) || TextUtils.isEmpty(cityValue)) {
                                        pendingProvince = provinceCode;
                                        pendingCity = 0;
                                    } else {
                                        if (!getString(R.string.other_country).equals(sqzhizhi)) {
                                            pendingCountry = 100;
                                            pendingProvince = provinceCode;
                                            String s = cityCode;
                                            if (TextUtils.isEmpty(s)) {
                                                pendingCity = 0;
                                            } else {
                                                pendingCity = Integer.parseInt(s);
                                            }
                                        }
                                    }
                                }
                                System.out.println("newCountry = " + pendingCountry + "  newProvince" +
                                        " = " + pendingProvince + " newCity = " + pendingCity);
                            }
                        }).setNeutralButton(getText(R.string.falses), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("TAG", "province = " + pendingProvince);
                    }
                }).create();
                areaDialog.show();
            }
        });
        //学历
        educationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen position is stored directly as the education code, the same index
                // that educationText and the button text read.
                final String[] educationTemp = getResources().getStringArray(R.array.education_regeist_temp);
                educationDialog = new AlertDialog.Builder(AllMemberActivity.this).setTitle(getText(R.string.register_selsect_education))
                        .setItems(R.array.education_regeist_temp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                educationButton.setText(educationTemp[which]);
                                pendingEducation = which;
                            }
                        }).create();
                educationDialog.show();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first triggers the popup's dismiss listener, which shows the search
                // button again.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                // When offline, nothing is committed; the pending edits are lost, since the next
                // showFilterPopup copies the committed values again.
                if (!RegionHelper.isNetworkConnected(AllMemberActivity.this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.netstate_notavaible), 0).show();
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    // filterChanged makes requestMembers send the full filter set, and makes
                    // onResume reload page 1 until a response clears it.
                    filterChanged = true;
                    sexFilter = pendingSex;
                    minAge = pendingMinAge;
                    maxAge = pendingMaxAge;
                    country = pendingCountry;
                    province = pendingProvince;
                    city = pendingCity;
                    // The sort comes only from the checkbox state at confirm time: "1" when
                    // checked, "0" otherwise.
                    pendingSort = mesage.isChecked() ? "1" : "0";
                    sortOrder = pendingSort;
                    educationFilter = pendingEducation;
                    // Ages, sex, country, province and sort are stored as strings, but city and
                    // education are stored as ints, because readFilterPrefs reads them back with
                    // getString and getInt respectively.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("sex", String.valueOf(sexFilter));
                    map.put("minage", String.valueOf(minAge));
                    map.put("maxage", String.valueOf(maxAge));
                    map.put("country", String.valueOf(country));
                    map.put("province", String.valueOf(province));
                    map.put("city", city);
                    map.put("sort", sortOrder);
                    map.put("education", educationFilter);
                    PrefsManager.with("allmember").putAll(map);
                    sexText(sexFilter);
                    String age;
                    if (minAge == maxAge && minAge != 0) {
                        age = minAge + getString(R.string.app_age);
                    } else if (minAge == maxAge && minAge == 0) {
                        //两个都是'不限'
                        age = getString(R.string.bu_xian);
                    } else if (minAge != maxAge && minAge == 0) {
                        //年龄第一个是不限，第二个是有值得
                        age = maxAge + getString(R.string.yi_xia);
                    } else if (minAge != maxAge && maxAge == 0) {
                        //年龄第一个是有值得，第二个是不限
                        age = minAge + getString(R.string.yi_shang);
                    } else {
                        age = minAge + "~" + maxAge + getString(R.string.app_age);
                    }

                    updateFilterText();
                    // If a request is already in flight, RequestManager.saveUuid is called with
                    // this action and loading is cleared, so the new page-1 load below is not
                    // rejected by loadPage.
                    if (loading) {
                        RequestManager.getInstance().saveUuid(ServerConfig.allMemberIndexAction);
                        loading = false;
                    }
                    PrefsManager.with("userinformation").putBoolean("memory", false);
                    loadPage(1, false);
                }
            }
        });
    }

    /**
     * 失败的监听者
     */
    @Override
    public void onError2(String flag, VolleyError error, Map<String, String> request, boolean isAies, Object requestResult) {
        // Failure handler: it retries the first page, or shows the network error and passes the
        // failure to the base class.
        try {
            requestFailCount++;
            String s = error.getMessage();
            // A null error message or one containing "InterruptedIOException" triggers a silent
            // retry of page 1 for the first two failures. The third failure, or any other message,
            // shows the network error state and hands the error to the base class.
            if (s == null && requestFailCount <= 2) {
                loading = false;
                retryLoad();
            } else if (s != null && s.contains("InterruptedIOException") && requestFailCount <= 2) {
                loading = false;
                retryLoad();
            } else {
                errorState = 5;
                showDeviceError(errorState);
                super.onError2(flag, error, request, isAies, requestResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 带返回码的成功回调
     */
    @Override
    public void onResultWithCode(String flag, JSONObject responseObj, String code, Map<String, String> requestParams, boolean isAsync, Object requestResult) {
        // Resets the loading UI with the current errorState before the base class handles the
        // coded reply.
        showDeviceError(errorState);
        super.onResultWithCode(flag, responseObj, code, requestParams, isAsync, requestResult);
    }

    /**
     * 成功的监听者
     */
    @Override
    public void onResult(String flag, JSONObject responseObj, Map<String, String> requestParams, boolean isAsync, Object requestResult) {
        // Handles two actions: the member list and the photo list requested by requestExtraList.
        super.onResult(flag, responseObj, requestParams, isAsync, requestResult);
        if (flag.equals(ServerConfig.allMemberIndexAction)) {
            try {
                // "list", "newcmts", "leftmsgnew", "answer" and "extension" are required; a
                // missing key or a non-numeric "leftmsgnew" throws and lands in the error branch
                // below.
                JSONArray jsonArray = new JSONArray(responseObj.getString("list"));
                hasNewComments = responseObj.getBoolean("newcmts");
                String leftMsg = responseObj.getString("leftmsgnew");
                leftMessageCount = Integer.valueOf(leftMsg);
                setLeftMsg(leftMsg);
                setNewComments(hasNewComments);
                System.out.println("======leftint=======" + leftMessageCount);
                setAppPosition(responseObj.getInt("answer"));
                filterChanged = false;
                // The server's filter values replace the local ones on the first response after a
                // logged-in start (forceReload), or when the application's getStatusHeight is 1 or
                // 2. They are then written back to the preferences in the same string and int
                // types that readFilterPrefs expects.
                if (forceReload || app2.getStatusHeight() == 1 || app2.getStatusHeight() == 2) {
                    String sexString = responseObj.getString("sex");
                    String minAgeString = responseObj.getString("minage");
                    String maxAgeString = responseObj.getString("maxage");
                    String countryString = responseObj.getString("country");
                    String provinceString = responseObj.getString("province");
                    int cityString = responseObj.getInt("city");
                    String sortString = responseObj.getString("sort");
                    int eduString = responseObj.getInt("education");
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", app2.getUid());
                    map.put("sex", sexString);
                    map.put("minage", minAgeString);
                    map.put("maxage", maxAgeString);
                    map.put("country", countryString);
                    map.put("province", provinceString);
                    map.put("city", cityString);
                    map.put("sort", "" + sortString);
                    map.put("education", eduString);
                    PrefsManager.with("allmember").putAll(map);
                    sexFilter = Integer.parseInt(sexString);
                    minAge = Integer.parseInt(minAgeString);
                    maxAge = Integer.parseInt(maxAgeString);
                    country = Integer.parseInt(countryString);
                    province = provinceString;
                    city = cityString;
                    sortOrder = sortString;
                    educationFilter = eduString;
                    forceReload = false;
                }
                int extension = responseObj.getInt("extension");
                setAnswerCount(extension);
                // A page with fewer than 15 entries is taken as the last one. For example, 15
                // entries keep STATE_MORE and 14 set STATE_LAST; an empty page also counts as
                // last.
                if (jsonArray.length() < FULL_PAGE_COUNT) {
                    footerState = STATE_LAST;
                } else {
                    footerState = STATE_MORE;
                }
                //修改时间等于当前的时间
                lastLoadTime = System.currentTimeMillis();
                // lastPage records the page just received; the scroll listener asks for lastPage +
                // 1 next.
                lastPage = currentPage;

                // Page 1 replaces the list: both lists are cleared before parsing and the status
                // height is reset to 0, so onResume does not trigger another clear.
                if (currentPage == 1) {
                    app2.setStatusHeight(0);
                    pendingMembers.clear();
                    members.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    //遍历集合
                    FriendInfo friend = new FriendInfo();
                    JSONObject json2 = (JSONObject) jsonArray.get(i);
                    // uid, face160, sex, nickname, age and status use opt* and fall back to
                    // defaults. The other fields use get*, so a missing one throws and discards
                    // the whole page through the catch below.
                    friend.setUid(json2.optString("uid"));
                    friend.setFace160(json2.optString("face160"));
                    friend.setSex(json2.optString("sex"));
                    friend.setNickname(json2.optString("nickname"));
                    friend.setAge(json2.optInt("age"));
                    friend.setEducation(json2.getString("education"));
                    friend.setVocation(json2.getString("vocation"));
                    friend.setPlace(json2.getString("place"));
                    friend.setStatus(json2.optInt("status"));
                    friend.setHeight(json2.getString("height"));
                    friend.setLatitude(json2.getString("lat"));
                    friend.setLongitude(json2.getString("lng"));
                    friend.setSincere(json2.getString("issincere"));
                    friend.setFaceId(json2.getString("faceid"));
                    pendingMembers.add(friend);
                }
                applyPendingMembers();
            } catch (Exception e) {
                // Any parse failure shows an error toast and the network-error state; with an
                // empty list this offers tap-to-retry.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error), 0).show();
                errorState = 5;
                showDeviceError(errorState);
            }
        } else if (flag.equals(ServerConfig.lookPhotoAction)) {
            try {
                // The reply is stored with its fetch time in the application's point list, which
                // stops applyPendingMembers from requesting it again; the first two avatars are
                // then preloaded.
                CachedPersonInfo cachedPersonInfo = new CachedPersonInfo();
                cachedPersonInfo.setInfo(responseObj);
                cachedPersonInfo.setCacheTime(System.currentTimeMillis());

                app2.addPoint(cachedPersonInfo);
                JSONArray pathsrcs = new JSONArray(responseObj.getString("list"));
                this.preloadAvatars(pathsrcs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered by method name in onCreate for LocationEvent; redrawing the adapter lets the rows
     * pick up the new location.
     */
    public void locationEvent(LocationEvent event) {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击事件的监听者
     */
    @Override
    public void onClick(View arg0) {
        // The title bar and the search icon both open the filter popup, and any exception while
        // building it is printed instead of crashing.
        switch (arg0.getId()) {
            case R.id.allmember_activity_title:
                try {
                    showFilterPopup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.refresh:
                loadPage(1, true);
                break;
            case R.id.all_search:
                try {
                    showFilterPopup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化相应的参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allmember_activity);
        // The EventBus registration is made before the early-exit check below, so onDestroy's
        // unregister always has a matching register.
        EventBus.getDefault().register(this, "locationEvent", LocationEvent.class);
        // When the "close" flag is set, every activity is finished and the app exits before any
        // views are bound or loads start.
        if (PrefsManager.with("userinformation").getBoolean("close", false)) {
            this.finishOtherActivities();
            this.finishSubActivities();
            this.finishMainActivities();
            exitApp(false);
            return;
        }
        // Finishes and removes any earlier instance of this activity from mainActivities before
        // adding this one.
        for (int i = 0; i < mainActivities.size(); i++) {
            if (mainActivities.get(i) instanceof AllMemberActivity) {
                mainActivities.get(i).finish();
                mainActivities.remove(i);
            }
        }
        mainActivities.add(this);
        // app2 must be assigned before initStatusService and loadSavedFilters, both of which read
        // login state from it.
        app2 = (MyApplication) getApplication();
        initStatusService();
        bindViews();
        setupListView();
        loadSavedFilters();
        registerScreenReceiver();
        requestFailCount = 0;
        // The home-screen shortcut is requested once; openAuthorPage sets the flag that this check
        // reads.
        if (!PrefsManager.with("userinformation").getBoolean("INSTALL_SHORTCUT", false)) {
            openAuthorPage();
        }
    }

    /**
     * 创建桌面快捷方式
     */
    public void openAuthorPage() {
        // Broadcasts the launcher's install-shortcut action with the app icon, the app name and a
        // launch intent for SplashActivity. The "duplicate" extra is false, and the preference
        // flag below stops later onCreate calls from sending it again.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(appContext, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 是否允许重复创建
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(appContext, SplashActivity.class);
        intent.setComponent(component);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        appContext.sendBroadcast(shortcut);
        // 记录已创建快捷方式
        PrefsManager.with("userinformation").putBoolean("INSTALL_SHORTCUT", true);

    }

    public void closeActivity() {
        progressBar.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
    }

    /**
     * 销毁Activity
     */
    @Override
    protected void onDestroy() {
        // The screen receiver was registered on the application context, so it must be
        // unregistered here explicitly; the null check guards against a second unregister.
        super.onDestroy();
        EventBus.getDefault().removeStickyEvent(new LocationEvent());
        EventBus.getDefault().unregister(this);
        if (screenReceiver != null) {
            appContext.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

    }

    /**
     * 重写按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        try {
            // Every back key press is consumed: the first press with the popup open only closes it,
            // otherwise the exit dialog of the active group is shown.
            if (!keyHandled) {
                keyHandled = true;
            }
            try {
                // The active activity is cast to MainActivityGroup; a failed cast or missing group
                // is caught and printed, and the key is still consumed.
                if (this.filterPopup != null && this.filterPopup.isShowing()) {
                    this.filterPopup.dismiss();
                    searchButton.setVisibility(View.VISIBLE);
                    keyHandled = false;
                } else {
                    ((MainActivityGroup) app2.getActiveActivity())
                            .showExitDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        // Returning true for the back key means it does not reach the default handling.
        return true;
    }

    /**
     * 当页面不在的时候
     */
    @Override
    protected void onPause() {
        // Closing the popup on pause keeps it from staying attached while the activity is not
        // visible.
        super.onPause();
        try {
            StatService.onPause(this);
            app2.setInChatPage(false);
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
                searchButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("TAG", "onPause ...");
    }

    /**
     * 恢复保存的筛选条件
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the values that onSaveInstanceState wrote under the same keys. Country is read
        // as a string and parsed, and a missing or bad value is caught and printed.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            minAge = savedInstanceState.getInt("minage");
            maxAge = savedInstanceState.getInt("maxage");
            country = Integer.valueOf(savedInstanceState.getString("country"));
            city = savedInstanceState.getInt("city");
            province = savedInstanceState.getString("province");
            sortOrder = savedInstanceState.getString("sort");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当页面重新显示的时候(加载数据，缓存)
     */
    @Override
    protected void onResume() {
        try {


            super.onResume();
            StatService.onResume(this);
            setBadgeVisibility(app2.getHintView(), app2.getTipView(), app2.isOnline(), app2.getMyChatFriend(), app2.getTitleView(), app2.getUnreadCount());
            // Reload rules: a status height of 1 or 2 clears the list and title and reloads, and a
            // pending filter change reloads. An empty list always reloads. A non-empty list
            // reloads only when the last success is at least 300000 ms (five minutes) old.
            if (members != null) {
                long startTime = System.currentTimeMillis();
                if (app2.getStatusHeight() == 2 || app2.getStatusHeight() == 1) {
                    members.clear();
                    memberAdapter.notifyDataSetChanged();
                    titleText3.setText("");
                    loadPage(1, false);
                } else if (filterChanged == true) {
                    loadPage(1, false);
                } else if (members.size() != 0) {
                    if ((startTime - lastLoadTime) >= 300000) {
                        loadPage(1, false);
                    }
                } else {
                    loadPage(1, false);
                }
                if (adList.size() > 0) {
                    adList.clear();
                }
                // Entering this screen clears the application's current uid and zone and finishes
                // the sub, other and outer activities.
                app2.setMyUid("");
                app2.setZone("");
                finishAllActivities();// 销毁外面的所有acitvity.
                app2.setInMainPage(false);
                BaseActivity.finishSubActivities();
                BaseActivity.finishOtherActivities();
                // Any popup or dialog left open from before the pause is closed, so the user
                // returns to the plain list.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                    searchButton.setVisibility(View.VISIBLE);
                }
                if (sexDialog != null) {
                    sexDialog.dismiss();
                }
                if (ageDialog != null) {
                    ageDialog.dismiss();
                }
                if (areaDialog != null) {
                    areaDialog.dismiss();
                }

                // A "message" flag in the "notification" preferences shows the red dot on the tip
                // view once and is then cleared with a commit.
                SharedPreferences preferences =
                        getSharedPreferences("notification", MODE_APPEND);
                if (preferences.getBoolean("message", false)) {
                    app2.getTipView().setVisibility(View.VISIBLE);
                    app2.getTipView().setText("");
                    app2.getTipView().setBackgroundResource(R.drawable.reddian);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("message", false);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存此Activity的相关数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the filter values under the keys that onRestoreInstanceState reads: country and
        // province as strings, the ages and city as ints.
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("minage", minAge);
            outState.putInt("maxage", maxAge);
            outState.putBoolean("status", app2.isLoggedIn());
            outState.putString("size", app2.getMobileSize());
            outState.putString("hd", app2.getNetworkType() + "");
            outState.putString("country", String.valueOf(country));
            outState.putString("province", String.valueOf(province));
            outState.putInt("city", city);
            outState.putString("sort", sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面开始时
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
