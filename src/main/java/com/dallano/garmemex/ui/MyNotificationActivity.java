/*
 * Shows the user's notifications as a paged list loaded from the server, lets a long press delete
 * one after a confirmation dialog, and wires a bottom tab bar to other screens. onCreate requests
 * the first page, and scrolling to the footer requests the next. onResult parses each page into
 * UserDetail rows appended to items, which the adapter renders. The loading flag is cleared
 * whenever a list or delete request is sent and set again in onResult or onError2. deletePosition
 * is recorded before a delete request so that a successful response knows which row to drop.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.NotificationAdapter;
import com.dallano.garmemex.model.ChatMessage;
import com.dallano.garmemex.model.UserDetail;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.userdefind.view.MessageToast;
import com.dallano.garmemex.userdefind.view.XListViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNotificationActivity extends BaseActivity implements
		OnClickListener, ResponseCallback {
	private Button backButton;
	private LinearLayout progressLayout;
	private LinearLayout emptyView;
	private TextView titleView;
	private ListView listView;
	private NotificationAdapter adapter;
	/**
	 * Last page number that was parsed successfully; only onResult advances it, copying nextPage.
	 */
	private int loadedPage = 1;
	/**
	 * Page number of the most recent list request.
	 */
	private int nextPage = 1;
	/**
	 * Rows handed to the adapter; onResult appends to it and removeItem removes from it, each
	 * change followed by notifyDataSetChanged.
	 */
	private List<UserDetail> items = new ArrayList<UserDetail>();
	private Integer[] emojiIds = { R.drawable.emo01, R.drawable.emo02,
			R.drawable.emo03, R.drawable.emo04, R.drawable.emo05,
			R.drawable.emo06, R.drawable.emo07, R.drawable.emo08,
			R.drawable.emo09 };
	/**
	 * True when no request is pending. Delete requests are ignored while it is false, and the
	 * scroll listener waits for it before loading another page.
	 */
	private boolean loading = true;
	// 1: more pages may follow, 3: the last page (fewer than 10 items) was loaded
	private int footerState = 1;
	private XListViewFooter footer;
	private boolean hasNewComments;
	private TextView sendCodeBadge, thirdBadge, firthBadge;
	private String leftMsgNew;
	/**
	 * Sends the delete request for the given cid value, but only when no other request is pending,
	 * so repeated confirms cannot send it twice. The loading dialog shown here is hidden in the
	 * delete branch of onResult.
	 */
	private void deleteNotification(String cids) {
		if (loading) {
			loading = false;
			LoadingDialog.showLoading(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cids", cids);
			RequestManager.getInstance().sendRequest(appContext, true, params,
					false, ServerConfig.deleteNotificationAction,
					ServerConfig.deleteZoneUrl, this, true);
		}
	}

	/**
	 * The type argument is not read. Page choice: with no rows the request is for page 1,
	 * otherwise loadedPage + 1. After pages 1 and 2 have loaded it asks for page 3; after a failed
	 * request loadedPage is unchanged, so the same page is asked for again.
	 */
	private void loadNotifications(String type) {
		nextPage = items.isEmpty() ? 1 : loadedPage + 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(nextPage));
		params.put("channel", ServerConfig.platformId);
		loading = false;
		RequestManager.getInstance().sendRequest(appContext, true, params,
				false, ServerConfig.newsAction, ServerConfig.newsUrl, this,
				false);
	}

	/**
	 * Called after a failed request: hides the progress bar, sets footer state 4 and refreshes the
	 * list. It does not finish the activity.
	 */
	private void closeActivity() {
		progressLayout.setVisibility(View.GONE);
		footer.setState(4);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the row recorded by confirmDelete. If that empties the list while more pages may
	 * exist, it reloads, and because items is now empty the request is for page 1.
	 */
	private void removeItem() {
		items.remove(deletePosition);
		if (items.size() == 0 && footerState == 1) {
			loadNotifications(ServerConfig.newsUrl);
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		titleView = (TextView) this.findViewById(R.id.tab_title);
		titleView.setText("通知");
		emptyView = (LinearLayout) findViewById(R.id.tt_notification_textview);
		progressLayout = (LinearLayout) findViewById(R.id.ll_pb);
		listView = (ListView) findViewById(R.id.notification_listview);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		footer = new XListViewFooter(this);
		// The footer is added as a non-selectable footer and is always the last list position,
		// which the scroll listener uses to detect the bottom.
		listView.addFooterView(footer, null, false);
		// Build.VERSION.SDK is a string, so it is parsed before comparing; over-scroll is turned
		// off only above API level 9.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		backButton.setOnClickListener(this);
		adapter = new NotificationAdapter(this, items, emojiIds);
		listView.setAdapter(adapter);
		titleView.setText("通知");
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		sendCodeBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdBadge = (TextView) findViewById(R.id.third_base_image_view_new);
		firthBadge = (TextView) findViewById(R.id.firth_base_image_view_new);
		firthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		RelativeLayout my_notification_main = (RelativeLayout) findViewById(R.id.my_notification_main);
		my_notification_main.setBackgroundColor(getResources().getColor(R.color.white));
		final TextView head_notification=(TextView)findViewById(R.id.head_notification);
		// The header text is parsed as HTML and the whole span is made clickable through
		// ActionClickSpan. LinkMovementMethod is needed for the span to receive taps.
		Spanned msgSpan = Html.fromHtml(head_notification.getText().toString().trim());
		SpannableString msp=new SpannableString(msgSpan);
		msp.setSpan(new ActionClickSpan(MyNotificationActivity.this, "12", "1", "1", "", new ChatMessage()), 0, head_notification.getText().toString().trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		head_notification.setText(msp);
		head_notification.setMovementMethod(LinkMovementMethod.getInstance());
	}
    /**
     * Index into items of the row awaiting deletion, kept until the delete response arrives.
     */
    int deletePosition;
	/**
	 * Called by the long-click listener with the row position and the row's cid value (stored
	 * through setHometown).
	 */
	public void confirmDelete(int position, final String notificationId) {
		this.deletePosition = position;
		final PublicAlertDialog dialog = new PublicAlertDialog(this,
				R.style.flowerdialog);
		dialog.show();
		dialog.setTitleText("提示");
		dialog.setMessageText("你确定要删除该通知吗？");
		dialog.setPositiveText("确定");
		dialog.setNegativeText("取消");
		Button dialog_button_ok = (Button) dialog
				.findViewById(R.id.public_dialog_button_ok);
		Button dialog_button_cancel = (Button) dialog
				.findViewById(R.id.public_dialog_button_cancel);
		dialog_button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteNotification(notificationId);
			}

		});
		dialog_button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Restores the loading flag so later requests can run, then resets the progress bar and
	 * footer.
	 */
	@Override
	public void onError2(String action, VolleyError error,
			Map<String, String> params, boolean isSilence, Object object) {
		super.onError2(action, error, params, isSilence, object);
		loading = true;
		closeActivity();
	}

	@Override
	public void onResult(String action, JSONObject results,
			Map<String, String> params, boolean isSilence, Object object) {
		// Restored for both actions before parsing, so a failed parse still allows the next
		// request.
		loading = true;
		if (action.equals(ServerConfig.newsAction)) {
			try {
				// isfalse 1 opens LoginActivity with type "1", 2 opens RegisterThird, and any
				// other value is treated as success. newcmts and leftmsgnew are read first, so the
				// badges update even before a redirect; if either key is missing the catch below
				// shows the error toast and no rows are parsed.
				int errorCode = results.getInt("isfalse");
				hasNewComments = results.getBoolean("newcmts");
				setNewComments(hasNewComments);
				leftMsgNew = results.getString("leftmsgnew");
				setLeftMsg(leftMsgNew);
				if (errorCode == 1) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
					finish();
				} else if (errorCode == 2) {
					Intent intent = new Intent(this, RegisterThird.class);
					startActivity(intent);
					finish();
				} else {
					loadedPage = nextPage;
					String details = results.getString("list");
					JSONArray array = new JSONArray(details);
					// A page with fewer than 10 rows is taken as the last one. For example, 7 rows
					// set footerState to 3 and stop scroll loading, while exactly 10 rows keep it
					// at 1, so another page is requested even if it comes back empty.
					if (array.length() < 10) {
						footerState = 3;
					} else {
						footerState = 1;
					}
					JSONObject userJson;
					UserDetail detail;
					// Each server field is stored through a UserDetail setter whose name does not
					// match it; for example cid goes to hometown, which the long-click listener
					// later reads as the id to delete.
					for (int i = 0; i < array.length(); i++) {
						detail = new UserDetail();
						userJson = (JSONObject) array.get(i);
						detail.setRealName(userJson.getString("photosrc"));
						detail.setSignature(userJson.getString("sid"));
						detail.setAddress(userJson.getString("ctype"));
						String topComment=userJson.getString("content");
						// Marked pinned only when istop is positive and the content is not the
						// deleted-content placeholder text.
						if(userJson.getInt("istop")>0&&!topComment.equals("内容已删除")){
							detail.setHasCar(true);
						}else{
							detail.setHasCar(false);
						}
						detail.setEducation(userJson.getString("isprivate"));
						detail.setWorkplace(topComment);
						detail.setIncome(userJson.getString("sendtime"));
						detail.setCompany(userJson.getString("sids"));
						detail.setLanguage(userJson.getString("nickname"));
						detail.setHobby(userJson.getString("isread"));
						detail.setNation(userJson.getString("content_q"));
						detail.setBirthday(userJson.getString("atime"));
						detail.setZodiac(userJson.getString("sex"));
						detail.setHometown(userJson.getString("cid"));
						detail.setSchool(userJson.getString("content_c"));
						detail.setSmoking(userJson.getString("mysex"));
						detail.setDrinking(userJson.getString("photoid"));
						detail.setAge(userJson.getInt("status"));						
						// Only the value 1 counts as true.
						detail.setMarried(1==userJson.getInt("issincere"));
						detail.setIndustry(userJson.getString("keyname"));
						detail.setPosition(userJson.getString("keyurl"));
						detail.setWeight(userJson.getString("package"));
						detail.setSalary(userJson.getString("md5apk"));
						items.add(detail);
					}
					openAuthorPage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MessageToast.makeText(appContext,
						appContext.getResources().getString(R.string.error))
						.show();
			}
		} else if (action.equals(ServerConfig.deleteNotificationAction)) {
			LoadingDialog.hideLoading();			
			try {
				int errorCode = results.getInt("isfalse");
				// Only code 0 drops the row locally; any other code or a parse exception leaves it
				// and shows the failure toast.
				if (errorCode == 0) {
					removeItem();
				} else {
					Toast.makeText(getApplicationContext(), "删除通知失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "删除通知失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps footerState to the footer's display state (3 stays 3, 1 becomes 2), refreshes the tab
	 * badges and redraws the list.
	 */
	public void openAuthorPage() {
		progressLayout.setVisibility(View.GONE);
		if (footerState == 3) {
			footer.setState(3);
		} else if (footerState == 1) {
			footer.setState(2);
		}
		setBadgeVisibility(thirdBadge,sendCodeBadge, app.getThirdBadgeState(), app.getSecondBadgeState(),
				firthBadge, getMessageCount());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The third tab navigates with index 3 and the fourth tab with index 2; the other tabs use
		// 0, 1 and 4.
		switch (v.getId()) {
		case R.id.relative_first:	
			navigateTo(0);
			break;
		case R.id.relative_sencode:
			navigateTo(1);
			break;
		case R.id.relative_third:
			navigateTo(3);
			break;
		case R.id.relative_four:
			navigateTo(2);
			break;
		case R.id.relative_firth:
			navigateTo(4);
			break;
		case R.id.tab_top_left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynotification_main);
		initViews();
		subActivities.add(this);
		// items is still empty here, so this requests page 1.
		loadNotifications(ServerConfig.newsUrl);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when no request is pending and more pages may exist.
				if (loading&&footerState != 3) {
					boolean isBottom = false;
					try {
						// The list is at its bottom when the footer is the last visible position;
						// any exception leaves isBottom false and no load starts.
						if(view.getPositionForView(footer)==view.getLastVisiblePosition())
						{
							isBottom=true;
						}
					} catch (Exception e) {
						
					}
					if (footerState == 1
							&&isBottom) {
						loadNotifications(ServerConfig.newsUrl);
						// Footer state 1 is shown while the next page loads.
						footer.setState(1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long presses on the footer are ignored. The position matches an index in items
				// because no header views are added.
				if (!(view instanceof XListViewFooter)) {
					UserDetail detail = items.get(position);
					String sid = detail.getHometown();
					confirmDelete(position, sid);
				}
				// Returning false leaves the long-click event unconsumed.
				return false;
			}
		});
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// Runs on every notifyDataSetChanged, so the empty view follows loads, deletes and
				// errors alike.
				if (adapter.isEmpty() && items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

		});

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
		// Records activity type 3 on every resume and refreshes the tab badges from the
		// application's stored badge states.
		app.setActivityType(3);
		Logger.debug("TAG", MyNotificationActivity.class.getName() + "  ：  "
				+ app.getSecondBadgeState());
		setBadgeVisibility(thirdBadge,sendCodeBadge, app.getThirdBadgeState(), app.getSecondBadgeState(),
				firthBadge, getMessageCount());
	}
}
