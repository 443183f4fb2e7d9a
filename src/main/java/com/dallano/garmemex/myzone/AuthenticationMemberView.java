/*
 * Shows a paged list of certified members fetched from the server and merges each page into one
 * list that backs a MemberListAdapter. initView must run before loadPage, because it finds the
 * views, adds the footer and binds the adapter to items. loadPage stores the page and sends a
 * request with this view as the callback; notifySuccess parses the reply into ProfileExtra objects
 * in newItems, and mergeItems moves those with unseen uids into items. The status field picks the
 * empty view: 5 (no network or error) shows a tappable retry text, and 4 (after a merge) shows a
 * plain empty layout.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.adapter.MemberListAdapter;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticationMemberView extends LinearLayout implements
		View.OnClickListener, ResponseCallback {
	Context context;
	FreeActivity activity;
	/**
	 * Holds only the page being parsed; mergeItems empties it after copying the non-duplicates
	 * into items.
	 */
	private List newItems = new ArrayList();
	private List items = new ArrayList();

	private boolean initialized;
	private boolean hasNewComments;
	private int newMsgCount;
	private int displayMode;

	LinearLayout loadingLayout;
	public PullToRefreshListView listView;
	public int pageIndex = 1;
	LinearLayout nullLayout;
	TextView nullText;

	XListViewFooter footer;
	/**
	 * Set from the last reply: 3 when fewer than 15 entries came back, 1 otherwise.
	 */
	int footerState;
	/**
	 * Set false only in requestList while a request is in flight; callbacks and view updates set
	 * it back to true.
	 */
	boolean loading = true;
	MyApplication app;
	long lastUpdateTime;
	MemberListAdapter adapter;

	private int status = 5;

	int position;
	int duplicateCount = 1;
	/**
	 * page echoes the page parameter of the last answered request, while pageIndex is the page to
	 * ask for next.
	 */
	public int page = 1;

	public AuthenticationMemberView(Context context) {
		super(context);
		this.context = context;
		this.activity = (FreeActivity) context;
	}

	public AuthenticationMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.activity = (FreeActivity) context;
	}

	private void mergeItems() {
		loading = true;
		status = 4;
		// Page 1 starts a fresh list. Each new uid is checked against every existing item: with
		// items a and b and a new page of b and c, b is dropped, duplicateCount becomes 1 and
		// items ends as a, b, c. New entries with a null uid are always kept.
		if (pageIndex == 1 && items != null) {
			items.clear();
		}
		duplicateCount = 0;
		Iterator iter = newItems.iterator();
		while (iter.hasNext()) {
			ProfileExtra pe = (ProfileExtra) iter.next();
			Iterator itemIter = items.iterator();
			while (itemIter.hasNext()) {
				ProfileExtra item = (ProfileExtra) itemIter.next();
				if (pe.getUid() != null && pe.getUid().equals(item.getUid())) {
					iter.remove();
					duplicateCount++;
					break;
				}
			}
		}
		items.addAll(newItems);
		newItems.clear();
		updateEmptyView(status);
		// Overrides the footer state 4 that updateEmptyView just set: 3 after a short page, 2 when
		// more may follow.
		if (footerState == 3) {
			footer.setState(3);
		} else if (footerState == 1) {
			footer.setState(2);
		}
		adapter.notifyDataSetChanged();
		if (pageIndex == 1) {
			listView.setSelection(0);
		}
	}

	private void updateEmptyView(int status) {
		loading = true;
		updateLastRefreshTime();
		if (items.size() == 0) {
			nullLayout.setVisibility(View.VISIBLE);
			// Only status 5 shows the retry text and makes the empty layout tappable; any other
			// status hides the text and turns clicks off.
			if (status == 5) {
				nullText.setVisibility(View.VISIBLE);
				nullText.setText(activity
						.getString(R.string.no_network_click_text));
				nullLayout
						.setOnClickListener(new AuthenticationMemberClickListener(
								this));
			} else {
				nullText.setVisibility(View.GONE);
				nullLayout.setClickable(false);
			}
		} else {
			nullLayout.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.GONE);
		footer.setState(4);
	}

	private void updateLastRefreshTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// substring(5) drops the four-digit year and its dash, leaving month-day and time.
		String lastRefreshTime = format.format(new Date()).substring(5);
		listView.setLastUpdated("最后更新时间： " + lastRefreshTime);
	}

	private void requestList() {
		Map<String, String> map = new HashMap<String, String>();
		// After exactly 10 duplicates, a stored pageIndex past page 1 advances by one before the
		// request, so a page that was all repeats is skipped.
		if (duplicateCount == 10 && pageIndex != 1) {
			pageIndex++;
			map.put("page", String.valueOf(pageIndex));
		} else {
			map.put("page", String.valueOf(pageIndex));
		}
		// sex is 1 when male is true and 0 otherwise; cert and type are fixed at 1, and hd carries
		// the application's page index.
		if (male) {
			map.put("sex", "1");
		} else {
			map.put("sex", "0");
		}
		map.put("cert", "1");
		map.put("type", "1");
		map.put("version", context.getText(R.string.version).toString());
		map.put("hd", new StringBuilder(String.valueOf(app.getPageIndex()))
				.toString());
		loading = false;
		RequestManager.getInstance().sendRequest(context, true, map, false,
				ApiConstants.allMemberAction, ApiConstants.sincereUrl, this,
				false);
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void loadPage(int pageIndex) {
		// With no network no request is sent and the retry view shows at once. Otherwise the
		// spinner appears only on the first load with an empty list, and initialized stops it from
		// appearing again.
		if (!RegionHelper.isNetworkConnected(app)) {
			FreeActivity.resetTab = true;
			status = 5;
			Toast.makeText(context, context.getString(R.string.error), 100)
					.show();
			updateEmptyView(status);
		} else {
			RequestManager.getInstance().saveUuid(
					ApiConstants.allMemberAction);
			loading = true;
			if (items.size() > 0) {
				loadingLayout.setVisibility(View.GONE);
			} else if (items.size() == 0 && !initialized) {
				loadingLayout.setVisibility(View.VISIBLE);
				initialized = true;
			}

			this.pageIndex = pageIndex;
			requestList();
		}
	}

	@Override
	public void notifyError(String apiName, VolleyError error,
			Map params, boolean hasMorePage,

			Object tag) {
		activity.notifyError(apiName, error, params, hasMorePage, tag);
		try {
			loading = true;
			// If the page param is missing or not numeric, the exception is printed and the lines
			// after it in the try are skipped.
			page = Integer.valueOf((String) params.get("page"));
			status = 5;
			updateEmptyView(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifySuccessWithCode(String apiName, JSONObject response,
			String code, Map params, boolean hasMorePage,
			Object tag) {
		loading = true;
	}

	@Override
	public void notifySuccess(String apiName, JSONObject response,
			Map params, boolean hasMorePage, Object tag) {
		boolean isLoadSuccess = apiName.equals(ApiConstants.allMemberAction);
		try {
			if (isLoadSuccess) {
				JSONArray array = new JSONArray(response.getString("list"));
				hasNewComments = response.getBoolean("newcmts");
				newMsgCount = Integer
						.valueOf(response.getString("leftmsgnew"));
				// A page shorter than 15 entries tells the footer the list has ended.
				if (array.length() < 15) {
					footerState = 3;
				} else {
					footerState = 1;
				}
				lastUpdateTime = System.currentTimeMillis();
				page = Integer.valueOf((String) params.get("page"));

				// Display mode and adverts are read only on page 1 and passed to the activity.
				if (pageIndex == 1) {
					items.clear();

					displayMode = response.getInt("display");
					JSONArray ads = new JSONArray(response.getString("adverts"));
					activity.loadAds(displayMode, ads);
				}
				newItems.clear();
				for (int i = 0; i < array.length(); i++) {
					ProfileExtra pe = new ProfileExtra();
					JSONObject job = (JSONObject) array.get(i);
					// uid, face160, sex, nickname, age and status fall back to defaults when
					// absent, but the remaining fields use get, so one missing key throws and the
					// catch shows the error view for the whole page.
					pe.setUid(job.optString("uid"));
					pe.setFace160(job.optString("face160"));
					pe.setSex(job.optString("sex"));
					pe.setNickname(job.optString("nickname"));
					pe.setAge(job.optInt("age"));
					pe.setEducation(job.getString("education"));
					pe.setVocation(job.getString("vocation"));
					pe.setPlace(job.getString("place"));
					pe.setStatus(job.optInt("status"));
					pe.setHeight(job.getString("height"));
					pe.setLat(job.getString("lat"));
					pe.setLng(job.getString("lng"));
					pe.setIsSincere(job.getString("issincere"));
					pe.setFaceId(job.getString("faceid"));
					newItems.add(pe);
				}
				mergeItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 5;
			Toast.makeText(context, context.getString(R.string.error), 100)
					.show();
			updateEmptyView(status);
		}
	}

	public boolean male;

	public void setMale(boolean male) {
		this.male = male;
	}

	public List getItems() {
		return items;
	}

	public void initView(int p) {
		this.position = p;
		loadingLayout = (LinearLayout) findViewById(R.id.ll_pb);
		nullLayout = (LinearLayout) findViewById(R.id.ll_null_view);
		nullText = (TextView) findViewById(R.id.null_textview);
		app = (MyApplication) context.getApplicationContext();
		listView = (PullToRefreshListView) findViewById(R.id.authentication_xlistview);
		footer = new XListViewFooter(context);
		listView.addFooterView(footer);
		adapter = new MemberListAdapter(activity, items, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AuthenticationMemberScrollListener(
				this));
		listView.setOnRefreshListener(new AuthenticationMemberRefreshListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
