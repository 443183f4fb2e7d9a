/*
 * Shows one of two paged lists of point records inside LoveDianAllActivity, picked by the type
 * given to init (0 or 1). refresh stores the page and requestPage posts it to
 * ApiConstants.pointUrl, with the answer coming back through the ResponseCallback methods
 * notifySuccess or notifyError. A good page is added to items, which is cleared first for page 1,
 * and then updatePoints writes the point total and header counts into the activity's static views
 * and sets the footer. init must run before refresh, because it creates the adapter, footer and
 * empty view that the handlers use.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garmemex.LoginActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.adapter.LoveDianAdapter;
import com.dallano.garmemex.userdefind.view.XListViewFooter;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.util.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListLoveDianView extends LinearLayout implements ResponseCallback {
	Context context;
	private LoveDianAdapter adapter;
	/**
	 * Set to true when a request goes out, and back to false once a page or an error has been
	 * handled.
	 */
	boolean loading;
	private ListView listView;
	/**
	 * Set from the size of the last page: 3 when it had fewer than 10 rows, 1 when it had 10 or
	 * more.
	 */
	int footerState;
	XListViewFooter footer;
	/**
	 * Read by LoveDianAllActivity.onPageSelected so that a tab loads page 1 only on its first
	 * selection.
	 */
	boolean hasRequested;
	MyApplication app;
	int type;
	LoveDianAllActivity activity;
	private boolean hasNewComments;
	private int leftMessages;
	private String points;
	private int resultCode;
	private TextView emptyView;
	/**
	 * Holds the JSONObject rows shown by the adapter, which is built on this same list in init.
	 */
	private ArrayList items = new ArrayList();
	int loadedPage = 1;
	private int pageIndex=1;

	public ListLoveDianView(Context context) {
		super(context);
		this.context = context;
		// The view must be created with a LoveDianAllActivity as its context, or this cast throws
		// ClassCastException.
		activity = (LoveDianAllActivity) context;
	}

	public ListLoveDianView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = (LoveDianAllActivity) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Called only after a successful page has been added to items.
	 */
	private void updatePoints() {
		try {

			LoveDianAllActivity.loveTitleView.setText("你有真心点："
					+ points + "个");
			// Parses the server string: "999" hides the exchange button and "1000" shows it; a
			// non-numeric value throws, which goes to the catch below.
			LoveDianAllActivity.points = Integer.valueOf(points);
			if (LoveDianAllActivity.points < 1000) {
				LoveDianAllActivity.exchangeButton.setVisibility(View.GONE);
			} else {
				LoveDianAllActivity.exchangeButton.setVisibility(View.VISIBLE);
			}

			// An empty message shows no toast; it sets the footer to state 4 and updates the empty
			// view, and the lines below then replace state 4 with 3 or 2.
			showFooterMessage("");
			if (footerState == 3) {
				footer.setState(3);
			} else if (footerState == 1) {
				footer.setState(2);
			}
			activity.updateHeaderViews(LoveDianAllActivity.thirdView,
					LoveDianAllActivity.sendCodeView, hasNewComments,
					String.valueOf(leftMessages),
					LoveDianAllActivity.firthView, app.getUnreadCount());

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
		}
		// Runs even after an exception, so a failed update still lets the next request through.
		loading = false;
	}

	private void showFooterMessage(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		footer.setState(4);
		loading = false;

		// Shows the empty text that matches the list type when no rows are loaded, for example
		// after the first page fails.
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (type == 0) {
				emptyView.setText(context.getResources().getString(
						R.string.get_dian_one_null));
			} else {
				emptyView.setText(context.getResources().getString(
						R.string.get_dian_two_null));
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
		loading = false;
	}

	/**
	 * Type 0 sends "type"="1" and type 1 sends "2"; any other type sends no type parameter. The
	 * tag includes the type, for example "ListLoveDianView1".
	 */
	private void requestPage(int page) {
		Map params = new HashMap();
		params.put("page", String.valueOf(page));
		if (type == 0)
			params.put("type", "1");
		else if (1 == type)
			params.put("type", "2");
		loading = true;
		RequestManager.getInstance().sendRequest(context, true, params, false,
				"ListLoveDianView"+type, ApiConstants.pointUrl, this, false);
	}

	public void init(int type) {
		this.type = type;
		app = (MyApplication) context.getApplicationContext();
		listView = (ListView) findViewById(R.id.getlove_listview);
		emptyView=(TextView) findViewById(R.id.text_null);
		TextView lovemsg_time = (TextView) findViewById(R.id.tab_title_frist);
		TextView send = (TextView) findViewById(R.id.tab_title_second);
		TextView why = (TextView) findViewById(R.id.tab_title_three);
		if (type == 0) {
			lovemsg_time.setText(context.getResources().getString(
					R.string.huozeng));
			send.setText(context.getResources().getString(R.string.huozeng_num));
			why.setText(context.getResources().getString(R.string.huozeng_why));
		} else {
			lovemsg_time.setText(context.getResources().getString(
					R.string.exchange_time));
			send.setText(context.getResources().getString(R.string.dian_num));
			why.setText(context.getResources().getString(
					R.string.exchange_dou_num));
		}
		if (type == 0) {
			adapter = new LoveDianAdapter(context, items, true);
		} else {
			adapter = new LoveDianAdapter(context, items, false);
		}
		 footer = new XListViewFooter(context);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		// The scroll listener is given this view.
		listView.setOnScrollListener(new ListLoveDianScrollListener(this));
	}

	@Override
	public void notifyError(String tag, VolleyError error, Map params,
			boolean isAction, Object cookies) {
		if (error instanceof TimeoutError) {
			showFooterMessage(context.getResources().getString(
					R.string.timeout));
		} else {
			showFooterMessage(context.getResources().getString(R.string.error));
		}
	}

	@Override
	public void notifySuccessWithCode(String tag, JSONObject obj, String code,
			Map params, boolean isAction, Object cookies) {
	}

	@Override
	public void notifySuccess(String tag, JSONObject obj, Map params,
			boolean isAction, Object cookies) {
		try {
			// All four fields are read before resultCode is checked, so a response missing any of
			// them fails into the catch, even one for a login redirect.
			resultCode = obj.getInt("isfalse");
			hasNewComments = obj.getBoolean("newcmts");
			leftMessages = obj.getInt("leftmsgnew");
			activity.setNewCmts(hasNewComments);
			activity.setLeftMsg(String.valueOf(leftMessages));
			points = obj.getString("points");

			// Code 1 closes the activity and opens LoginActivity with type "1", code 2 closes it
			// and opens RegisterThird, and any other code is handled as a page of data.
			if (1 == resultCode) {
				activity.finish();
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("type", "1");
				context.startActivity(intent);
			} else if (2 == resultCode) {
				activity.finish();
				Intent intent = new Intent(context, RegisterThird.class);
				context.startActivity(intent);
			} else {
				String list = obj.getString("list");

				// pageIndex was set by refresh, so loadedPage records the page this response was
				// for.
				loadedPage = pageIndex;
				if (pageIndex == 1)
					items.clear();
				JSONArray data = new JSONArray(list);

				// fewer than a full page means there is nothing more to load
				if (data.length() < 10)
					footerState = 3;
				else
					footerState = 1;

				// For example, a first page of 4 rows sets footerState to 3, and updatePoints then
				// puts the footer into state 3.
				for (int i = 0; i < data.length(); i++) {
					items.add(data.getJSONObject(i));
				}
				updatePoints();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
			// The generic error toast is followed by a second toast from showFooterMessage.
			showFooterMessage(context.getResources().getString(
					R.string.get_love_null_error));
		}
	}

	/**
	 * Marks the view as requested before sending, so onPageSelected will not ask again even if the
	 * request fails.
	 */
	public void refresh(int page) {
		hasRequested = true;
		pageIndex=page;
		requestPage(page);
	}
}
