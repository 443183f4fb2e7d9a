/*
 * Shows a pull-to-refresh list of members and fills it page by page from a server request, hiding
 * and showing empty, loading and footer views to match. initViews must run first: it binds the
 * views, creates the adapter over the users list and installs the refresh and scroll listeners.
 * After that, loadPage sends a request through getDateToServer, and the response reaches onResult,
 * which parses members into newUsers. refreshList then merges them into users, dropping repeated
 * uids, and redraws the list. The flags canLoadMore, listState, page, currentPage and
 * duplicateCount are shared between the request side, the callbacks and the scroll listener, which
 * uses them to decide when to ask for the next page.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.MemberGridAdapter;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.model.FriendInfo;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticationMemberView extends LinearLayout implements View.OnClickListener,ResponseCallback{
	MyApplication app;
	public boolean male;
	/**
	 * Set from each successful response: 3 when fewer than 15 members came back, 1 otherwise.
	 * Scrolling to the end only requests another page while it is 1.
	 */
	private int listState;
	MemberGridAdapter adapter;
	LinearLayout nullLayout,loadingLayout;
	TextView nullTextView;
	public PullToRefreshListView listView;
	private XListViewFooter footer;
	/**
	 * Becomes true the first time the full-screen loading layout is shown for an empty list, so
	 * later loads never show it again; nothing here resets it.
	 */
	private boolean showLoading;
	Context context;
	FreeActivity activity;
	/**
	 * Time in milliseconds of the last parsed response, exposed through getLastRefreshTime.
	 */
	long lastRefreshTime;
	private boolean newComments;
	private int leftMsgNew;
	int pageType;
	private List<FriendInfo> newUsers = new ArrayList<FriendInfo>();
	private List<FriendInfo> users = new ArrayList<FriendInfo>();
	/**
	 * 当前最大的页数
	 */
	private int currentPage = 1;
	/**
	 * Page number sent in the next request. loadPage overwrites it and getDateToServer may raise
	 * it by one; a value of 1 makes the results replace the list instead of extending it.
	 */
	public int page = 1;
	/**
	 * Cleared just before a request is sent and set again by every callback, so the scroll
	 * listener cannot start a second request while one is pending.
	 */
	boolean canLoadMore = true;
	/**
	 * 4 after data has been applied, 5 after a network or parse failure. It is read only by
	 * updateEmptyView, where 5 turns the empty view into a tap-to-retry area.
	 */
	private int state = 5;
	/**
	 * Number of members dropped from the last response because their uid was already listed;
	 * exactly 10 makes the next request skip ahead one page.
	 */
	int duplicateCount = 1;

	public AuthenticationMemberView(Context context) {
		super(context);
		this.context = context;
		// The view must be inflated inside a FreeActivity, otherwise this cast throws
		// ClassCastException.
		activity = (FreeActivity) context;
	}

	public AuthenticationMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = (FreeActivity) context;
	}

	/**
	 * Merges the parsed newUsers into users, then updates the empty view, the footer and the
	 * adapter; it is called only after onResult has filled newUsers.
	 */
	private void refreshList() {

		canLoadMore = true;

		state = 4;
		if (page == 1) {
			if (users != null) {
				users.clear();
			}
		}

		// Removes from newUsers every member whose non-null uid is already in users and counts
		// them. For example, if 15 arrive and 10 are already shown, 5 are appended and
		// duplicateCount is 10.
		Iterator<FriendInfo> iterator = newUsers.iterator();
		duplicateCount = 0;
		while (iterator.hasNext()) {
			FriendInfo friend = iterator.next();
			for (FriendInfo user : users) {
				if (friend.getUid() != null && friend.getUid().equals(user.getUid())) {
					iterator.remove();
					duplicateCount++;
					break;
				}
			}
		}
		users.addAll(newUsers);
		newUsers.clear();
		updateEmptyView(state);
		// updateEmptyView always sets the footer to state 4, so the footer state chosen from the
		// response has to be applied after it or it would be overwritten.
		if (listState == 3) {
			footer.setState(3);
		} else if (listState == 1) {
			footer.setState(2);
		}
		adapter.notifyDataSetChanged();
		// A first-page load replaces the whole list, so the view scrolls back to the top.
		if (page == 1)
			listView.setSelection(0);
	}

	private void updateLastRefreshText() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(new Date());
		// Drops the leading year and dash, so 2024-03-05 14:20:11 is shown as 03-05 14:20:11.
		date = date.substring(5);
		listView.setLastUpdatedLabel("最后更新时间： " + date);
	}

	/**
	 * Shared end step for success and failure. It re-enables loading, stamps the refresh label and
	 * hides the loading layout. It shows the empty layout only when users is empty, making it
	 * clickable to reload page 1 only for state 5.
	 */
	private void updateEmptyView(final int state) {
		canLoadMore = true;
		updateLastRefreshText();
		if (users.size() == 0) {
			nullLayout.setVisibility(VISIBLE);
			if (state == 5) {
				nullTextView.setVisibility(VISIBLE);
				nullTextView.setText(activity.getString(R.string.no_network_click_text));
				nullLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadPage(1);

					}
				});
			} else {
				nullTextView.setVisibility(GONE);
				// Clears the retry listener's effect left by an earlier failure, so an empty
				// result is not clickable.
				nullLayout.setClickable(false);
			}
		} else {
			nullLayout.setVisibility(GONE);
		}
		loadingLayout.setVisibility(GONE);
		footer.setState(4);
	}

	/**
	 * Builds the POST parameters and sends the member request with this view as the callback. The
	 * response arrives in onResult or onError2.
	 */
	private void getDateToServer() {
		Map<String, String> postParams = new HashMap<String, String>();
		// If the previous merge dropped exactly 10 duplicates, the request moves one page further.
		// For example, loadPage(3) then sends page 4, and onResult records 4 as currentPage.
		if (duplicateCount == 10) {
			page++;
			postParams.put("page", String.valueOf(page));
		} else {
			postParams.put("page", String.valueOf(page));
		}
		if (male)
			postParams.put("sex", "1");
		else
			postParams.put("sex", "0");
		postParams.put("cert", "1");
		postParams.put("type", "1");
		postParams.put("version", context.getText(R.string.version).toString());
		postParams.put("hd", "" + app.getNetworkType());
		// Stays false until a callback runs, which blocks the scroll listener from loading again.
		canLoadMore = false;
		RequestManager.getInstance().sendRequest(context, true, postParams, false, ServerConfig.allMemberSincereAction, ServerConfig.sincereUrl, this, false);
	}

	/**
	 * Entry point for the first load, pull-to-refresh, retry taps and the next page. The view
	 * fields it uses are set by initViews, so it must not be called before that.
	 */
	public void loadPage(int page) {
		if (!RegionHelper.isNetworkConnected(app)) {
			// With no connection, no request is sent; the view goes straight to the failure state
			// and marks the activity's page for reset.
			FreeActivity.needResetPage = true;
			state = 5;
			Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
			updateEmptyView(state);
		} else {
			canLoadMore = true;
			// The loading layout is used only while the list has nothing to show; otherwise the
			// pull header or footer indicates progress.
			if (users.size() > 0) {
				loadingLayout.setVisibility(GONE);
			} else if (users.size() == 0 && !showLoading) {
				loadingLayout.setVisibility(VISIBLE);
				showLoading = true;
			}

			this.page = page;
			getDateToServer();
		}
	}

	@Override
	public void onError2(String url, VolleyError error, Map<String, String> params,
			boolean cache, Object tag) {

		// The hosting activity gets the error first; the view then updates its own state.
		activity.onError2(url, error, params, cache, tag);

		try {
			canLoadMore = true;
			// currentPage takes the page number that failed. A missing or non-numeric page throws,
			// and the catch then skips the empty-view update as well.
			int p = Integer.valueOf(params.get("page"));
			currentPage = p;
			state = 5;
			updateEmptyView(state);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResultWithCode(String url, JSONObject result, String code,
			Map<String, String> params, boolean cache, Object tag) {
		// Only re-enables loading; the view does not otherwise handle coded results.
		canLoadMore = true;

	}

	@Override
	public void onResult(String url, JSONObject result, Map<String,String> params, boolean cache, Object tag) {

		// Every result goes to the activity first, but only responses for the member action are
		// parsed here.
		activity.onResult(url, result, params, cache, tag);

		if (url.equals(ServerConfig.allMemberSincereAction)) {

			try {
				JSONArray memberSincereJsonArr = new JSONArray(result.getString("list"));
				newComments = result.getBoolean("newcmts");
				leftMsgNew = Integer.valueOf(result.getString("leftmsgnew"));
				// The response sets listState. A page of 15 or more allows another request when
				// the list is scrolled to the end; a shorter page marks the end of the data.
				if (memberSincereJsonArr.length() < 15) {
					listState = 3;
				} else {
					listState = 1;
				}

				lastRefreshTime = System.currentTimeMillis();

				// currentPage comes from the page actually sent, which may be one more than the
				// page passed to loadPage; the next scroll load asks for currentPage + 1.
				int p = Integer.valueOf(params.get("page"));
				currentPage = p;
				if (page == 1) {
					users.clear();
				}
				newUsers.clear();
				for (int i = 0; i < memberSincereJsonArr.length(); i++) {
					FriendInfo friend = new FriendInfo();
					JSONObject friendJson = (JSONObject) memberSincereJsonArr
							.get(i);
					friend.setUid(friendJson.optString("uid"));
					friend.setFace160(friendJson.optString("face160"));
					friend.setSex(friendJson.optString("sex"));
					friend.setNickname(friendJson.optString("nickname"));
					friend.setAge(friendJson.optInt("age"));
					// Unlike the opt reads above, these getString calls throw when a field is
					// missing, which sends the whole response to the catch below as a failure.
					friend.setEducation(friendJson.getString("education"));
					friend.setVocation(friendJson.getString("vocation"));
					friend.setPlace(friendJson.getString("place"));
					friend.setStatus(friendJson.optInt("status"));
					friend.setHeight(friendJson.getString("height"));
					friend.setLat(friendJson.getString("lat"));
					friend.setLng(friendJson.getString("lng"));
					friend.setIsSincere(friendJson.getString("issincere"));
					friend.setFaceId(friendJson.getString("faceid"));
					newUsers.add(friend);
				}
				refreshList();
			} catch (Exception e) {
				e.printStackTrace();
				state = 5;
				Toast.makeText(context,context.getString(R.string.error), Toast.LENGTH_SHORT).show();
				updateEmptyView(state);
			}

		}

	}

	/**
	 * Must be called once after the layout is inflated. The pagetype argument is only stored.
	 */
	public void initViews(int pagetype) {
		pageType = pagetype;
		loadingLayout = (LinearLayout) findViewById(R.id.ll_pb);
		nullLayout = (LinearLayout) findViewById(R.id.ll_null_view);
		nullTextView = (TextView) findViewById(R.id.null_textview);
		app = (MyApplication) context.getApplicationContext();
		listView = (PullToRefreshListView) findViewById(R.id.authentication_xlistview);
		footer = new XListViewFooter(context);
		// The footer is a real list row, so getCount below includes it and reaching the last
		// position means the footer is visible.
		listView.addFooterView(footer);
		adapter = new MemberGridAdapter(activity, users,false);
		listView.setAdapter(adapter);
		AbsListView.OnScrollListener scrolListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Checked only when scrolling changes state; a further page is requested only when
				// the last row is visible, the last response was full and no request is pending.
				if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
					if (listState == 1 && canLoadMore) {
						footer.setState(1);
						loadPage(currentPage + 1);
					}
				}

			}

		};

		listView.setOnScrollListener(scrolListener);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1);
			}
		});

	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	/**
	 * Returns the same list object the adapter displays, so changes made by a caller show up on
	 * the next notifyDataSetChanged.
	 */
	public List<FriendInfo> getUsers() {
		return users;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	/**
	 * 不同页，设置当前显示男性还是女性
	 */
	public void setBoolPage(boolean isMale) {
		this.male = isMale;
	}

}
