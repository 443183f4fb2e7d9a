/*
 * Shows a paged, pull-to-refresh list of members filtered by sex, age range, area, education and a
 * sort flag, with the filter kept in the "allmember" preferences and summarised in the title.
 * loadMembers rejects overlapping or offline loads, then fetchMembers builds the request
 * parameters and sends them through RequestManager with this activity as callback. notifySuccess
 * parses the rows into newMembers, and applyNewMembers drops rows whose uid is already listed,
 * appends the rest to memberList and updates footer, title and empty view. The loading flag is
 * shared state: fetchMembers sets it and only updateEmptyState or applyNewMembers clear it, so
 * each response path must reach one of them or later loads are ignored. onCreate also sets up a
 * filter popup, a screen-state receiver, an EventBus subscription and a one-time home-screen
 * shortcut around the list.
 */
package com.dallano.garmemex.onlinemember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.android.volley.VolleyError;
import com.garmemex.BaseActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.SplashActivity;
import com.dallano.garmemex.location.SessionManager;
import com.dallano.garmemex.adapter.MemberListAdapter;
import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.bean.TimedPayload;
import com.dallano.garmemex.bean.value.TokenValue;
import com.dallano.garmemex.receiver.ScreenBroadcastReceiver;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ImageLoaderUtil;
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
public class AllMemberActivity extends BaseActivity implements ResponseCallback, View.OnClickListener {
	
	  private MemberListAdapter adapter;
	  /**
	   * The same list instance is handed to MemberListAdapter in initList, so it is cleared and
	   * filled in place; assigning a new list would leave the adapter showing the old one.
	   */
	  private List memberList = new ArrayList();
	  /**
	   * Holds the rows parsed from one response; applyNewMembers filters it against memberList,
	   * appends what remains and empties it.
	   */
	  private List newMembers = new ArrayList();
	  PullToRefreshListView listView;
	  int sex; int education;
	  /**
	   * The temp fields hold a snapshot of the applied filter, taken each time showFilterPopup
	   * opens.
	   */
	  int tempSex;
	  int tempMinAge;
	  int tempMaxAge;
	  int tempCity;
	  int tempCountry = 100;
	  String tempProvince = "";
	  int tempEducation;
	  String sort;
	  String tempSort;
	  TextView sexValueText;
	  TextView ageValueText;
	  TextView areaButtonText;
	  TextView educationButtonText;
	  private MyApplication app;
	  /**
	   * Counts failed requests and is set to zero in onCreate; notifyError retries immediately
	   * only while it is at most 2.
	   */
	  int retryCount;
	  private boolean newCmts;
	  private int leftMsgCount;
	  /**
	   * Set when a logged-in user's filter came from local preferences; the next member response
	   * then overwrites prefs and fields with the server's filter values and clears it.
	   */
	  private boolean useSavedFilter = false;
	  /**
	   * Set by onResume before a stale reload so fetchMembers sends the full filter instead of the
	   * short logged-in request; cleared after a successful member response.
	   */
	  boolean forceRefresh = false;
	  boolean filterFlag;
	  /**
	   * Time of the last successful member response in milliseconds; it starts at zero, so the
	   * five-minute check in onResume counts as stale until a load succeeds.
	   */
	  long lastLoadTime;
	  int minAge = 18;
	  int maxAge = 35;
	  int lastPage = 1;
	  
	  /**
	   * Page of the current or last member request; loadMembers sets it and fetchMembers may
	   * advance it by one.
	   */
	  private int page = 1;
	  
	  int country = 100;
	  int city = 0;
	  String province = "";
	  String provinceCode = "";
	  String cityCode = "";
	  
	  PopupWindow filterPopup = null;
	  
	  int pageCount = 1;
	  /**
	   * applyNewMembers sets this to the number of incoming rows dropped as duplicates; when that
	   * count is exactly 10, the next fetchMembers skips ahead a page.
	   */
	  int pageMode = 1;
	  /**
	   * True from fetchMembers until its response is handled; loadMembers ignores calls while it
	   * is set.
	   */
	  boolean loading = false;
	  /**
	   * 3 when the last response had fewer than 15 rows, otherwise 1; applyNewMembers maps 3 to
	   * footer state 3 and 1 to footer state 2.
	   */
	  int footerState = 1;
	  /**
	   * Passed to updateEmptyState: 5 selects the no-network message with a clickable empty view,
	   * any other value the no-results message; a successful member load sets 4.
	   */
	  private int emptyState = 5;
	  int cachedIndex = 0;
	  int cachedCount = 0;
	  
	  String cachedCountryText = "";
	  String cachedSortText = "";
	  /**
	   * Reset to true at the start of each back press and set false only when that press closed
	   * the filter popup.
	   */
	  public boolean backEnabled = true;
	  /**
	   * First visible row, saved in onPause and restored in onResume when it does not exceed the
	   * list size.
	   */
	  private int savedScrollPosition = 0;
	  
	  private ProgressBar progressBar;
	  private RelativeLayout titleLayout;
	  private View noMemberView;
	  private LinearLayout loadingLayout;
	  View tabTopView;
	  private TextView noMemberText;
	  private TextView noMemberSubText;
	  XListViewFooter footer;
	  
	  private TextView titleText;
	  ImageView searchButton;

	  private Button marryButton;

	  Dialog sexDialog;
	  Dialog ageDialog;
	  Dialog areaDialog;
	  Dialog educationDialog;

	ImageView loadImage;

	/**
	 * Registered on appContext and unregistered through the same context in onDestroy; nulling it
	 * there prevents a second unregister.
	 */
	private ScreenBroadcastReceiver screenReceiver;

	/**
	 * Starts the SessionManager once per application for a logged-in user; the GPS flag is set
	 * before starting so later onCreate calls skip it.
	 */
	private void initSession() {
		if ((this.app.isLoggedIn()) && (!this.app.isGpsEnabled())) {
			this.app.setGpsEnabled(true);
			SessionManager.getInstance().start(getApplicationContext());
		}
	}

	/**
	 * Builds the age summary from two bounds where 0 means unbounded: (0,0) gives the age_bu_xian
	 * text, (25,0) gives "25" with app_age and yi_shang, (0,30) gives two spaces, "30", app_age
	 * and yi_xia, (20,20) gives "20" with app_age once, and (18,35) gives 18 and 35 each followed
	 * by app_age, joined by an em dash.
	 */
	private String formatAgeRange(int min, int max) {
		String str = null;
		if ((min == 0) && (max == 0)) {
			str = getResources().getString(R.string.age_bu_xian);
		} else if ((min != 0) && (max == 0)) {
			str = min + getResources().getString(R.string.app_age)
					+ getResources().getString(R.string.yi_shang);
		} else if ((min == 0) && (max != 0)) {
			str = "  " + max + getResources().getString(R.string.app_age)
					+ getResources().getString(R.string.yi_xia);
		} else if (min == max) {
			str = min + getResources().getString(R.string.app_age);
		} else {
			str = min + getResources().getString(R.string.app_age) + "—"
					+ max + getResources().getString(R.string.app_age);
		}
		return str;
	}

	/**
	 * For country 100 returns the province name from RegionHelper in mode 0, adding " - " and the
	 * city name when cityId is nonzero. Any other country indexes haiwai_temp at countryId - 101,
	 * so 101 is element 0, and a value below 101 or past the array end throws an index exception
	 * that showFilterPopup catches.
	 */
	private String formatArea(int countryId, String provinceId, int cityId) {
		String str = null;
		String[] arrayStr = getResources().getStringArray(R.array.haiwai_temp);
		if ((countryId == 100) && (cityId == 0)) {
			str = RegionHelper.getProvinceName(provinceId, 0);
		} else if ((countryId == 100) && (cityId != 0)) {
			str = RegionHelper.getProvinceName(provinceId, 0) + " - "
					+ RegionHelper.getCityName(cityId + "");
		} else {
			str = arrayStr[countryId - 101];
		}
		return str;
	}

	/**
	 * Three outcomes: while a request is pending it only logs; offline, it empties the list and
	 * shows the no-network empty state; otherwise it records the page, shows the full loading
	 * layout only when the list is empty, and starts fetchMembers.
	 */
	void loadMembers(int paramInt, boolean paramBoolean) {
		if (this.loading) {
			Logger.info("AllMember", " 网络正在加载中......不可以重复刷新....");
		} else if (!RegionHelper.isNetworkConnected(this)) {
			this.footer.setState(4);
			this.emptyState = 5;
			Toast.makeText(getApplicationContext(),
					getString(R.string.netstate_notavaible),
					100).show();
			this.memberList.clear();
			this.adapter.notifyDataSetChanged();
			// updateEmptyState also clears loading and hides the progress views, so the offline
			// path leaves the screen ready for another attempt.
			updateEmptyState(this.emptyState);
		} else {
			this.page = paramInt;
			if (this.memberList.size() == 0) {
				this.loadingLayout.setVisibility(View.VISIBLE);
			} else {
				this.loadingLayout.setVisibility(View.GONE);
			}
			showLoading();
			fetchMembers(paramBoolean);
		}
	}

	/**
	 * Reads each element's pathsrc, but the break at index 2 comes before the display call, so at
	 * most indices 0 and 1 are shown, both into the same loadImage view; any JSON error ends the
	 * loop and is only printed.
	 */
	private void loadPhotos(JSONArray paramJSONArray) {
		try {
			List urlList = new ArrayList();
			for (int i = 0; i < paramJSONArray.length(); i++) {
				JSONObject localJSONObject = paramJSONArray.getJSONObject(i);
				urlList.add(localJSONObject.getString("pathsrc"));
				if (i == 2) {
					break;
				}
				ImageLoaderUtil.displayImage2(appContext,
						(String) urlList.get(i), this.loadImage, null, true, 0);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Title variant of formatArea: with no city it shows the province name in RegionHelper mode 1,
	 * with a city only the city name, and other countries read haiwai_temp at countryId - 101.
	 */
	private String formatCity(int countryId, String provinceId, int cityId) {
		String str = null;
		String[] strs = getResources().getStringArray(R.array.haiwai_temp);
		if ((countryId == 100) && (cityId == 0)) {
			str = RegionHelper.getProvinceName(provinceId, 1);
		} else if ((countryId == 100) && (cityId != 0)) {
			str = RegionHelper.getCityName(cityId + "");
		} else {
			str = strs[countryId - 101];
		}
		return str;
	}

	/**
	 * Ends a load visually: clears loading, hides both progress indicators, restores the search
	 * button, stamps the refresh time and sets footer state 4. The empty view appears only while
	 * memberList is empty, and its text depends on paramInt.
	 */
	private void updateEmptyState(int paramInt) {
        this.loading = false;
        this.searchButton.setVisibility(View.VISIBLE);
        updateRefreshTime();
        this.loadingLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.footer.setState(4);
        if (this.memberList.size() == 0) {
            this.noMemberView.setVisibility(View.VISIBLE);
            if (paramInt == 5) {
                this.noMemberText.setText(getString(R.string.no_network_click_text));
                this.noMemberSubText.setVisibility(View.GONE);
                // Only the no-network variant gets a click listener; the no-results branch below
                // turns clicking off.
                this.noMemberView.setOnClickListener(new AllMemberClickListener(this));
                return;
            } 
            this.noMemberText.setText(getString(R.string.no_member_tishi_one));
            this.noMemberSubText.setVisibility(View.VISIBLE);
            this.noMemberSubText.setText(getString(R.string.no_member_tishi_two));
            this.noMemberView.setClickable(false);
            return;
        } 
        this.noMemberView.setVisibility(View.GONE);
    }
	

	/**
	 * 0 maps to woman_val; every other value, including unexpected ones, maps to man_val.
	 */
	String getSexText(int paramInt) {
		String str = null;
		if (paramInt == 0) {
			str = getString(R.string.woman_val);
		} else {
			str = getString(R.string.man_val);
		}
		return str;
	}

	/**
	 * paramInt indexes education_regeist_temp directly, so it must lie within that array;
	 * updateTitle and showFilterPopup both pass the education field here.
	 */
	private String getEducationText(int paramInt) {
		String[] educations = getResources().getStringArray(
				R.array.education_regeist_temp);
		String education = educations[paramInt];
		return education;
	}

	/**
	 * Chooses one of three parameter sets. A logged-in user without forceRefresh sends only
	 * ischange=0. Otherwise, if the userinformation "memory" flag is off, the full filter is sent,
	 * with sex read from the allmember prefs rather than the sex field. If the flag is on, it is
	 * cleared and no filter is sent. Page and version are added in every case.
	 */
	private void fetchMembers(boolean refresh) {
        Map params = new HashMap<Object, Object>();
        if ((!AllMemberActivity.this.forceRefresh) && (AllMemberActivity.this.app.isLoggedIn())) {
            params.put("ischange", "0");
        } else if (!NamedPrefs.getInstance("userinformation").getBoolean("memory", false)) {
            params.put("sex", NamedPrefs.getInstance("allmember").getString("sex", "0"));
            params.put("type", String.valueOf("1"));
            params.put("minage", minAge + "");
            params.put("maxage", maxAge + "");
            params.put("status", AllMemberActivity.this.app.isLoggedIn() + "");
            params.put("size", AllMemberActivity.this.app.getMobileSize());
            params.put("hd", AllMemberActivity.this.app.getPageIndex() + "");
            // A country other than 100 sends province and city as "0" whatever the fields hold.
            if (country != 100) {
                params.put("country", country + "");
                params.put("province", "0");
                params.put("city", "0");
            } else {
                params.put("country", country + "");
                params.put("province", String.valueOf(province));
                params.put("city", city + "");
            }
            params.put("education", AllMemberActivity.this.education + "");
            // ischange is "1" only for a logged-in user reaching this branch, which happens when
            // forceRefresh is set.
            if (!app.isLoggedIn()) {
                params.put("ischange", "0");
            } else {
                params.put("ischange", "1");
            }
            params.put("sort", sort);
        } else {
            NamedPrefs.getInstance("userinformation").putBoolean("memory", false);
        }
        // When exactly 10 rows of the previous batch were duplicates, the request moves to the
        // next page and page advances with it, so notifySuccess treats the result as that page;
        // page 2, for example, becomes a request for page 3.
        if (AllMemberActivity.this.pageMode == 10) {
            params.put("page", AllMemberActivity.this.page + 1 + "");
            AllMemberActivity.this.page += 1;
        } else {
            params.put("page", AllMemberActivity.this.page + "");
        }
        params.put("version", this.getText(R.string.version).toString());
        Logger.info("tag", "map ;" + params.toString());
        // Set before sending so loadMembers ignores calls until the response arrives;
        // applyNewMembers or updateEmptyState clears it.
        AllMemberActivity.this.loading = true;
        RequestManager.getInstance().sendRequest(appContext, false, params, Boolean.valueOf(false), ApiConstants.unloginInitAction, ApiConstants.indexUrl, (ResponseCallback)this, true);
    }

    /**
     * Merges a parsed batch: resets pageMode, then for each incoming member scans memberList and
     * removes the incoming one when a listed member has the same uid, counting removals in
     * pageMode. A 15-row page with 3 already listed appends 12 and leaves pageMode at 3. It then
     * sets the footer, refreshes the adapter, scrolls page 1 to the top and updates the header
     * badges.
     */
    private void applyNewMembers() {
        this.pageMode = 0;
        this.loading = false;
        this.emptyState = 4;
        // updateTitle runs here, after notifySuccess may have replaced the filter with the
        // server's values.
        this.updateTitle();
        Iterator iterator = this.newMembers.iterator();
        while (iterator.hasNext()) {
            ProfileExtra profileExtra = (ProfileExtra)iterator.next();
            for (ProfileExtra listed : (List<ProfileExtra>) memberList) {
                // Members match on getUid. A null uid never
                // matches, so such entries are always appended.
                if (profileExtra.getUid() == null || !profileExtra.getUid().equals(listed.getUid())) continue;
                iterator.remove();
                ++this.pageMode;
                break;
            }
        }
        this.memberList.addAll(this.newMembers);
        this.newMembers.clear();
         // Called with 4, so a batch that leaves the list empty shows the no-results message
         // rather than the no-network one.
         this.updateEmptyState(this.emptyState);
         if (this.footerState == 3) {
             this.footer.setState(3);
         } else if (this.footerState == 1) {
             this.footer.setState(2);
         }
         this.adapter.notifyDataSetChanged();
         if (this.page == 1) {
             this.listView.setSelection(0);
         }
        updateHeaderViews(this.app.getThirdTabBadge(), this.app.getSecondTabBadge(), this.newCmts, String.valueOf(this.leftMsgCount), this.app.getUnreadBadge(), this.getCurrentTab());
        // Requests the photo data only while the application's temp list is empty; the
        // lookPhotoAction response adds to that list, so later merges skip the request.
        if (this.app.isLoggedIn() && this.app.getTempList().size() == 0) {
            this.loadInitialData();
        }
    }

	/**
	 * Joins sex, age range, optional education and area with two spaces. An area longer than 4
	 * characters is cut to its first 4 plus "...", so a 6-character name shows 4 characters and
	 * "..."; exactly 4 stays whole. Education is left out when it equals the bu_xian text.
	 */
	final void updateTitle() {
		String area = formatCity(country, province, city);

		String shortArea;
		if (area.length() > 4) {
			area = area.substring(0, 4);
			shortArea = area + "...";
		} else {
			shortArea = area;
		}
		String ageRange = formatAgeRange(minAge, maxAge);
		String sexName = getSexText(sex);
		String educationName = getEducationText(education);
		if (getString(R.string.bu_xian).equals(educationName)) {
			educationName = "";
		} else {
			educationName = "  " + educationName;
		}
		titleText.setText(sexName + "  " + ageRange + educationName + "  " + shortArea);
	}

	/**
	 * Registers the receiver for screen on, screen off and user present on the application
	 * context, which is why onDestroy unregisters it through appContext.
	 */
	private void registerScreenReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.SCREEN_ON");
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		localIntentFilter.addAction("android.intent.action.USER_PRESENT");
		screenReceiver = new ScreenBroadcastReceiver();
		appContext.registerReceiver(screenReceiver,
				localIntentFilter);
	}

	private void initFilter() {
		loadFilterPrefs();
	}

	/**
	 * Restores the applied filter from the allmember prefs with defaults sex 0, ages 18 to 35,
	 * country 100, province "0", city 0, sort "0" and education 0. Sex, ages and country are
	 * stored as strings and parsed; city and education are stored as ints. A logged-in user also
	 * gets useSavedFilter, so the next member response replaces these values.
	 */
	private void loadFilterPrefs() {
		String sexPref = NamedPrefs.getInstance("allmember")
				.getString("sex", "0");
		String minAgePref = NamedPrefs.getInstance("allmember")
				.getString("minage", "18");
		String maxAgePref = NamedPrefs.getInstance("allmember")
				.getString("maxage", "35");
		String countryPref = NamedPrefs.getInstance("allmember")
				.getString("country", "100");
		String provincePref = NamedPrefs.getInstance("allmember")
				.getString("province", "0");
		int cityPref = NamedPrefs.getInstance("allmember").getInt(
				"city", 0);
		this.sort = NamedPrefs.getInstance("allmember")
				.getString("sort", "0");
		this.education = NamedPrefs.getInstance("allmember")
				.getInt("education", 0);
		this.sex = Integer.valueOf(sexPref).intValue();
		this.minAge = Integer.valueOf(minAgePref).intValue();
		this.maxAge = Integer.valueOf(maxAgePref).intValue();
		this.country = Integer.valueOf(countryPref).intValue();
		this.province = provincePref;
		this.city = cityPref;
		if (this.app.isLoggedIn()) {
			this.useSavedFilter = true;
		}
	}

	/**
	 * The adapter wraps memberList itself, and the footer is added as a non-selectable footer
	 * view; both listeners receive this activity.
	 */
	private void initList() {
		this.footer = new XListViewFooter(this.appContext);
		this.listView = ((PullToRefreshListView) findViewById(R.id.online_xlistview));
		this.adapter = new MemberListAdapter(this, this.memberList, true);
		this.listView.setAdapter(this.adapter);
		this.listView.addFooterView(this.footer, null, false);
		listView.setOnScrollListener(new MemberScrollListener(this));
		listView.setOnRefreshListener(new MemberRefreshListener(this));
	}
	
	/**
	 * The title bar and the search icon both open the filter popup, with any failure while
	 * building it printed instead of thrown; the refresh view reloads page 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allmember_activity_title:
			try {
				showFilterPopup();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.all_search:
			try {
				showFilterPopup();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.refresh:
			loadMembers(1, true);
			break;
		default:
			break;
		}
	}

	/**
	 * The search button starts invisible and the title empty; updateEmptyState shows the button
	 * and updateTitle fills the title after the first member response.
	 */
	private void findViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.allmember_activity_title);
		searchButton = (ImageView) findViewById(R.id.all_search);
		titleLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchButton.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("");
		noMemberText = (TextView) findViewById(R.id.no_member_tishi_one);
		noMemberSubText = (TextView) findViewById(R.id.no_member_tishi_two);
		noMemberView = findViewById(R.id.no_member_tishi);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_pb);
		progressBar = (ProgressBar) findViewById(R.id.progressIV);
		loadImage = (ImageView) findViewById(R.id.load_image);
		tabTopView = findViewById(R.id.tab_top_id);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.tab_top_relative);
		relativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Restarts from page 1 and swallows any exception; callers clear loading first, otherwise
	 * loadMembers would ignore the call.
	 */
	private void retryLoad() {
		try {
			loadMembers(1, false);
		} catch (Exception localException) {
		}
	}

	/**
	 * Sends lookPhotoAction to zoneIndexUrl with an empty uid; notifySuccess handles the reply.
	 */
	private void loadInitialData() {
		HashMap initialData = new HashMap();
		initialData.put("uid", "");
		RequestManager.getInstance().sendRequest(this.appContext, true,
				initialData, Boolean.valueOf(false), ApiConstants.lookPhotoAction,
				ApiConstants.zoneIndexUrl, this, true);
	}

	/**
	 * Drops the first five characters of "yyyy-MM-dd HH:mm:ss", the year and its dash, leaving
	 * month, day and time after a fixed prefix.
	 */
	private void updateRefreshTime() {
		String s = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
				.format(new Date());
		s = s.substring(5);
		listView.setLastUpdated((new StringBuilder())
				.append("\u6700\u540E\u66F4\u65B0\u65F6\u95F4\uFF1A ").append(s)
				.toString());
	}

	/**
	 * Snapshots the applied filter into the temp fields, inflates select_all_member, fills its
	 * labels from the current values and shows it as a drop-down under tabTopView. Sort "0" leaves
	 * the checkbox unchecked and any other value checks it. An area lookup that fails leaves an
	 * empty label with an error toast instead of aborting.
	 */
	@SuppressWarnings("deprecation")
	private void showFilterPopup() {
		tempSex = sex;
        tempMinAge = minAge;
        tempMaxAge = maxAge;
        tempCountry = country;
        tempProvince = province;
        tempCity = city;
        tempSort = sort;
        tempEducation = education;

        View linearLayout = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.select_all_member, null, true);
		LinearLayout sexLayout = (LinearLayout) linearLayout
				.findViewById(R.id.liner_layout_sex_first);
		LinearLayout ageLayout = (LinearLayout) linearLayout
				.findViewById(R.id.liner_layout_age_sencode);
		LinearLayout araeLayout = (LinearLayout) linearLayout
				.findViewById(R.id.liner_layout_area_sencode);
		LinearLayout educationLayout = (LinearLayout) linearLayout
				.findViewById(R.id.liner_layout_education_sencode);
		sexValueText = (TextView) linearLayout
				.findViewById(R.id.age_search_item_mid);
		ageValueText = (TextView) linearLayout
				.findViewById(R.id.area_search_item_mid);
		areaButtonText = (TextView) linearLayout
				.findViewById(R.id.area_search_item_button);
		educationButtonText = (TextView) linearLayout
				.findViewById(R.id.education_search_item_button);
		marryButton = (Button) linearLayout.findViewById(R.id.true_menu_marry);
		CheckBox checkBox = (CheckBox) linearLayout
				.findViewById(R.id.check_box_vip);
		if ("0".equals(sort)) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
		checkBox.setOnCheckedChangeListener(new FlagCheckListener(this));
		sexValueText.setText(getSexText(sex));
		String age = formatAgeRange(minAge, maxAge);
		// The unrestricted age text from formatAgeRange is shown as the shorter bu_xian label
		// here.
		if (getResources().getString(R.string.age_bu_xian).equals(age)) {
			ageValueText.setText(getResources().getString(R.string.bu_xian));
		} else {
			ageValueText.setText(age);
		}

		String area = "";
		try {
			area = formatArea(country, province, city);
		} catch (IndexOutOfBoundsException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error), 100).show();
		}
		areaButtonText.setText(area);
		String[] educations = getResources().getStringArray(
				R.array.education_regeist_temp);
		String education = educations[this.education];
		this.educationButtonText.setText(education);
		// -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height constants, and true makes
		// the popup focusable.
		filterPopup = new PopupWindow(linearLayout, -1, -2, true);
		filterPopup.setOutsideTouchable(true);
		// A PopupWindow reacts to outside touches only when it has a background, hence the empty
		// BitmapDrawable.
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.showAsDropDown(tabTopView, 0, 0);
		filterPopup.setOnDismissListener(new FilterDismissListener(this));
		sexLayout.setOnClickListener(new SexDialogClickListener(this));
		ageLayout.setOnClickListener(new AgeDialogClickListener(this));
		araeLayout.setOnClickListener(new AreaDialogClickListener(this));
		educationLayout
				.setOnClickListener(new EducationDialogClickListener(this));
		marryButton.setOnClickListener(new SearchClickListener(this));
	}

	/**
	 * Subscribes locationEvent first. If the "close" flag is set, it finishes every tracked
	 * activity group and exits without building views. Otherwise, after registering this instance
	 * in mainActivities, setup runs in order: app is assigned before initSession and initFilter,
	 * which read it, and findViews runs before initList and the later loads, which use its views.
	 * The shortcut is created only until INSTALL_SHORTCUT is stored.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.allmember_activity);
		EventBus.getDefault().register(this, "locationEvent", TokenValue.class);
		boolean bool = NamedPrefs.getInstance("userinformation").getBoolean(
				"close", false);
		if (!bool) {
			for (int i = 0;; i++) {
				if (i >= mainActivities.size()) {
					mainActivities.add(this);
					this.app = ((MyApplication) getApplication());
					initSession();
					findViews();
					initList();
					initFilter();
					registerScreenReceiver();
					this.retryCount = 0;
					boolean shortcutAdded = NamedPrefs.getInstance(
							"userinformation")
							.getBoolean("INSTALL_SHORTCUT", false);
					if (!shortcutAdded) {
						createShortcut();
					}
					return;
				}
				// Keeps a single AllMemberActivity: older instances in mainActivities are finished
				// and removed before this one is added.
				if ((mainActivities.get(i) instanceof AllMemberActivity)) {
					((Activity) mainActivities.get(i)).finish();
					mainActivities.remove(i);
				}
			}
		} else{
			finishTertiaryActivities();
			finishSecondaryActivities();
			finishMainActivities();
			exitApp(false);
		}
	}

	/**
	 * Unregisters from EventBus before posting a fresh TokenValue, so other subscribers receive it
	 * but this instance's locationEvent does not.
	 */
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (screenReceiver != null) {
			appContext.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		EventBus.getDefault().post(new TokenValue());
	}

	/**
	 * Other keys go to the default handling. Back closes the filter popup when it is open and
	 * restores the search button; otherwise it asks MainActivityGroup for its exit dialog.
	 */
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(paramInt, paramKeyEvent);
		}
		try {
			try {
				if (!backEnabled) {
					backEnabled = true;
				}
				if ((filterPopup != null) && (filterPopup.isShowing())) {
					filterPopup.dismiss();
					searchButton.setVisibility(View.VISIBLE);
					backEnabled = false;
				} else {
					((MainActivityGroup) app.getMainActivity()).showExitDialog();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Throwable ex) {
		}
		// Always true for back, so the platform's default back handling, finishing, never
		// runs.
		return true;
	}

	/**
	 * Saves the scroll position and closes an open filter popup so it does not stay over a paused
	 * screen; errors are printed after super.onPause has run.
	 */
	protected void onPause() {
		super.onPause();
		try {
			StatService.onPause(this);
			this.savedScrollPosition = this.listView.getFirstVisiblePosition();
			this.app.setNotificationShown(false);
			if ((this.filterPopup != null) && (this.filterPopup.isShowing())) {
				this.filterPopup.dismiss();
				this.searchButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		Logger.info("TAG", "onPause ...");
	}

	/**
	 * Reads the keys written by onSaveInstanceState; country is stored as a string and parsed
	 * back. Sex and education are not in the bundle and keep their loadFilterPrefs values. A parse
	 * failure is printed and leaves the remaining fields unchanged.
	 */
	protected void onRestoreInstanceState(Bundle paramBundle) {
		super.onRestoreInstanceState(paramBundle);
		try {
			this.minAge = paramBundle.getInt("minage");
			this.maxAge = paramBundle.getInt("maxage");
			this.country = Integer.valueOf(paramBundle.getString("country"))
					.intValue();
			this.city = paramBundle.getInt("city");
			this.province = paramBundle.getString("province");
			this.sort = paramBundle.getString("sort");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Refreshes badges and scroll position, then decides whether to reload: the application's
	 * clear flag empties the list and reloads with saved filters; otherwise it reloads when the
	 * list is empty or 5 * 60000 = 300000 ms, five minutes, have passed since the last success. It
	 * then dismisses the popup and dialogs and shows a pending message badge.
	 */
	protected void onResume() {
		try {
			super.onResume();
			StatService.onResume(this);
			updateHeaderViews(this.app.getThirdTabBadge(),
					this.app.getSecondTabBadge(), this.app.isLocked(),
					this.app.getNewChatFriend(), this.app.getUnreadBadge(),
					this.app.getUnreadCount());
			if (this.memberList != null) {
				if (this.savedScrollPosition <= this.memberList.size()) {
					this.listView.setSelection(this.savedScrollPosition);
				}
				long currentTimeMillis = System.currentTimeMillis();
				if (this.app.isClearMembers()) {
					this.app.setClearMembers(false);
					this.memberList.clear();
					this.adapter.notifyDataSetChanged();
					// useSavedFilter makes the next response replace the filter with the server's
					// values.
					this.useSavedFilter = true;
					this.titleText.setText("");
					this.loadMembers(1, false);
				} else if ((this.memberList.size() == 0)
						|| (5 * 60000 <= currentTimeMillis
								- this.lastLoadTime)) {
					this.forceRefresh = true;
					// Clearing memory before loadMembers makes fetchMembers send the full filter,
					// while forceRefresh skips the short logged-in request.
					NamedPrefs.getInstance("userinformation")
							.putBoolean("memory", false);
					this.loadMembers(1, false);
				}
				if (otherActivities.size() > 0) {
					otherActivities.clear();
				}
				this.app.setCurrentChatId("");
				this.app.setLastSearchKey("");
				finishAllActivities();
				this.app.setLoadingMore(false);
				finishSecondaryActivities();
				finishTertiaryActivities();
				if (this.filterPopup != null && this.filterPopup.isShowing()) {
					this.filterPopup.dismiss();
					this.searchButton.setVisibility(View.VISIBLE);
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
				SharedPreferences localSharedPreferences = getSharedPreferences(
						"notification", 32768);
				// The message flag is consumed here: the badge becomes a red dot and the flag is
				// written back false, so it shows once per set.
				if (localSharedPreferences.getBoolean("message", false)) {
					this.app.getSecondTabBadge().setVisibility(View.VISIBLE);
					this.app.getSecondTabBadge().setText("");
					this.app.getSecondTabBadge().setBackgroundResource(
							R.drawable.reddian);
					SharedPreferences.Editor localEditor = localSharedPreferences
							.edit();
					localEditor.putBoolean("message", false);
					localEditor.commit();
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Stores the filter under the same key names used as request parameters;
	 * onRestoreInstanceState reads back only minage, maxage, country, province, city and sort.
	 */
	protected void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		try {
			paramBundle.putInt("minage", this.minAge);
			paramBundle.putInt("maxage", this.maxAge);
			paramBundle.putBoolean("status", this.app.isLoggedIn());
			paramBundle.putString("size", this.app.getMobileSize());
			paramBundle.putString("hd", this.app.getPageIndex() + "");
			paramBundle.putString("country", this.country + "");
			paramBundle.putString("province", this.province + "");
			paramBundle.putInt("city", this.city);
			paramBundle.putString("sort", this.sort);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	protected void onStart() {
		super.onStart();
	}
	
	  /**
	   * Shows the small progress bar and hides the search button; updateEmptyState reverses both.
	   */
	  public void showLoading() {
	        this.progressBar.setVisibility(View.VISIBLE);
	        this.searchButton.setVisibility(View.GONE);
	    }
	  
	/**
	 * A null message or one containing InterruptedIOException retries page 1 while retryCount is
	 * at most 2, so the first and second such failures retry and the third shows the no-network
	 * state and goes to the base handler. loading is cleared before retryLoad because loadMembers
	 * refuses while it is set.
	 */
	@Override
    public void notifyError(String string, VolleyError volleyError, final Map map, boolean bl, final Object object) {
        try {
        	++AllMemberActivity.this.retryCount;//联网出错时累加重试次数，不超过2次则立即重新获取。
        	String message = volleyError.getMessage();
            if (message == null && AllMemberActivity.this.retryCount <= 2) {
                AllMemberActivity.this.loading = false;
                AllMemberActivity.this.retryLoad();
            } else if (message != null && message.contains("InterruptedIOException") && AllMemberActivity.this.retryCount <= 2) {
                AllMemberActivity.this.loading = false;
                AllMemberActivity.this.retryLoad();
            } else {
                AllMemberActivity.this.emptyState = 5;
                AllMemberActivity.this.updateEmptyState(AllMemberActivity.this.emptyState);
                super.notifyError(string, volleyError, (Map)map, bl, object);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void notifySuccessWithCode(String paramString1,
			JSONObject paramJSONObject, String paramString2, Map requestParams,
			boolean paramBoolean, Object paramObject) {
		// Ends the loading display with the current emptyState before the base class handles the
		// coded response.
		updateEmptyState(this.emptyState);
		super.notifySuccessWithCode(paramString1, paramJSONObject,
				paramString2, requestParams, paramBoolean, paramObject);
	}

	/**
	 * Handles two actions. For the member list it reads counters and the tab, may adopt the
	 * server's filter, sets footerState from the batch size, records time and page, and on page 1
	 * clears both lists and stores adverts before building one ProfileExtra per row and merging.
	 * Fields read with getString or getInt throw JSONException when absent, so one such row aborts
	 * the batch into the catch, which shows an error toast and the no-network state.
	 */
	@Override
	public void notifySuccess(String paramString, JSONObject paramJSONObject,
			Map requestParams, boolean paramBoolean, Object paramObject) {
		if (paramString.equals(ApiConstants.unloginInitAction)) {
			try {
				// 客户端获取服务器数据
				JSONArray jSONArray = new JSONArray(paramJSONObject.getString("list"));
				this.newCmts = paramJSONObject.getBoolean("newcmts");
				String leftMsg = paramJSONObject.getString("leftmsgnew");
				this.leftMsgCount = Integer.valueOf(leftMsg).intValue();
				setLeftMsg(leftMsg);
				setNewCmts(newCmts);
				System.out.println("======leftint=======" + leftMsgCount);
				setCurrentTab(paramJSONObject.getInt("answer"));
				forceRefresh = false;
				// Writes the server's saved filter to the allmember prefs and the fields, then
				// clears the flag so this happens once per set.
				if (useSavedFilter) {
					// 保存用户上次的选中值
					String sex = paramJSONObject.getString("sex");
					String minage = paramJSONObject.getString("minage");
					String maxage = paramJSONObject.getString("maxage");
					String country = paramJSONObject.getString("country");
					String province = paramJSONObject.getString("province");
					int city = paramJSONObject.getInt("city");
					String sort = paramJSONObject.getString("sort");
					int education = paramJSONObject.getInt("education");
					Map localHashMap = new HashMap();
					localHashMap.put("uid", app.getUid());
					localHashMap.put("sex", sex);
					localHashMap.put("minage", minage);
					localHashMap.put("maxage", maxage);
					localHashMap.put("country", country);
					localHashMap.put("province", province);
					localHashMap.put("city", city);
					localHashMap.put("sort", sort + "");
					localHashMap.put("education", education);
					NamedPrefs.getInstance("allmember").putAll(
							localHashMap);
					this.sex = Integer.parseInt(sex);
					this.minAge = Integer.parseInt(minage);
					this.maxAge = Integer.parseInt(maxage);
					this.country = Integer.parseInt(country);
					this.province = province;
					this.city = city;
					this.sort = sort;
					this.education = education;
					this.useSavedFilter = false;
				}
				setPosition(paramJSONObject.getInt("extension"));
				// A batch shorter than 15 rows sets footerState 3; 15 or more sets 1.
				if (jSONArray.length() < 15) {
					footerState = 3;
				} else {
					footerState = 1;
				}
				lastLoadTime = System.currentTimeMillis();
				lastPage = page;
				// A first-page response replaces the list instead of extending it.
				if (page == 1) { // 是否为第一次获取
					newMembers.clear();
					memberList.clear();
					String str = paramJSONObject.getString("adverts");
					NamedPrefs.getInstance("userinformation").putString(
									"adverts", str);
				}
				for (int j = 0; j < jSONArray.length(); j++) {
					ProfileExtra localProfileExtra = new ProfileExtra();
					JSONObject localJSONObject = (JSONObject) jSONArray.get(j);
					localProfileExtra.setUid(localJSONObject.optString("uid"));
					localProfileExtra.setFace160(localJSONObject.optString("face160"));
					localProfileExtra.setSex(localJSONObject.optString("sex"));
					localProfileExtra.setNickname(localJSONObject.optString("nickname"));
					localProfileExtra.setAge(localJSONObject.optInt("age"));
					localProfileExtra.setEducation(localJSONObject.getString("education"));
					localProfileExtra.setVocation(localJSONObject.getString("vocation"));
					localProfileExtra.setPlace(localJSONObject.getString("place"));
					localProfileExtra.setStatus(localJSONObject.optInt("status"));
					localProfileExtra.setHeight(localJSONObject.getString("height"));
					localProfileExtra.setLat(localJSONObject.getString("lat"));
					localProfileExtra.setLng(localJSONObject.getString("lng"));
					localProfileExtra.setIsSincere(localJSONObject.getString("issincere"));
					localProfileExtra.setFaceId(localJSONObject.getString("faceid"));//头像id
					this.newMembers.add(localProfileExtra);
				}
				applyNewMembers();
			} catch (Exception localException) {
				localException.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.error), 100).show();
				emptyState = 5;
				updateEmptyState(emptyState);
			}
		} else if (paramString.equals(ApiConstants.lookPhotoAction)) { // 加载首页的头像
			try {
				TimedPayload localTimedPayload = new TimedPayload();
				localTimedPayload.setPayload(paramJSONObject);
				localTimedPayload.setTimestamp(System.currentTimeMillis());
				this.app.addToTempList(localTimedPayload);
				loadPhotos(new JSONArray(paramJSONObject.getString("list")));
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	/**
	 * EventBus handler registered by name in onCreate; it redraws the rows on each TokenValue and
	 * does nothing before the adapter exists.
	 */
	public void locationEvent(TokenValue tokenEvent) {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Broadcasts the launcher install-shortcut intent that starts SplashActivity as a
	 * MAIN/LAUNCHER entry, with duplicate false, then stores INSTALL_SHORTCUT so onCreate does not
	 * send it again.
	 */
	public void createShortcut() {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource localShortcutIconResource = Intent.ShortcutIconResource
				.fromContext(this.appContext, R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, localShortcutIconResource);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false);
		Intent launchIntent = new Intent();
		launchIntent.setAction("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		launchIntent.setComponent(new ComponentName(this.appContext, SplashActivity.class));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		this.appContext.sendBroadcast(shortcutIntent);
		NamedPrefs.getInstance("userinformation").putBoolean(
				"INSTALL_SHORTCUT", true);
	}
}
