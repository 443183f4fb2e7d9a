/*
 * Shows the comment list for one photo inside PhotoCommentActivity and loads it from the server
 * one page at a time. initList binds the child views, adapter, footer, data-set observer and
 * scroll listener, and must run before loadPage. loadPage checks the canLoadMore guard and
 * connectivity, then requestComments sends a request with this view as its callback. notifySuccess
 * copies header fields into the host activity and buffers the page in pendingComments, and
 * showLoadedComments merges that buffer into the shared comments list, skipping duplicate ids.
 * canLoadMore is cleared while a request is out and set again by updateLoadingState and
 * showLoadedComments, so a second load cannot start before the first one finishes.
 */
package com.dallano.garmemex.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.PhotoCommentAdapter;
import com.dallano.garmemex.bean.value.CountLabel;
import com.garmemex.MyApplication;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片评论列表页面
 * 
 */
public class ListPhotoCommentView extends LinearLayout implements
		ResponseCallback {
	/**
	 * The page passed to the last request; when a response arrives for page 1, the shown list is
	 * cleared before the new rows are merged.
	 */
	private int currentPage = 1;
	int loadedPage = 1;
	private Activity activity;
	LinearLayout emptyView;
	private TextView emptyText;
	private PhotoCommentActivity commentActivity;
	boolean canLoadMore = true;
	/**
	 * The adapter is built over this same list object in initList, so it must be changed in place
	 * and never reassigned, or the list view stops showing it.
	 */
	public List<JSONObject> comments = new ArrayList<JSONObject>();
	/**
	 * Holds the rows of the latest response until showLoadedComments filters out ids already shown
	 * and appends the rest.
	 */
	private List<JSONObject> pendingComments = new ArrayList<JSONObject>();
	public PhotoCommentAdapter adapter;
	public PullToRefreshListView listView;
	private String sid;
	private int isSincere;
	private boolean hasNewComments;
	private String leftMsgNew;
	private int commentCount;
	private int replyCount;
	private int sumNum;
	XListViewFooter footer;
	/**
	 * LOADING means the server may still have more rows; COMPLETED means the last page was
	 * reached.
	 */
	int loadState = 1;
	private final int COMPLETED = 3;
	private final int LOADING = 1;
	public Handler handler = new ScrollToTopHandler(this);

	/**
	 * The context must be a PhotoCommentActivity, because the cast throws ClassCastException for
	 * any other context.
	 */
	public ListPhotoCommentView(Context context) {
		super(context);
		activity = (Activity) context;
		commentActivity = (PhotoCommentActivity) context;

	}

	public ListPhotoCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		commentActivity = (PhotoCommentActivity) context;

	}

	/**
	 * Hides the progress view, shows the empty view only when no comments are shown, and makes
	 * that view clickable to reload when uiState is 5. That is the value the error and no-network
	 * paths set. It also reopens canLoadMore.
	 */
	private void updateLoadingState(int uiState) {
		loadingProgress.setVisibility(View.GONE);
		if (loadState == LOADING) {
			footer.setState(4);
		}
		if (comments.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (uiState == 5) {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(commentActivity
						.getString(R.string.no_network_click_text));
				emptyView.setOnClickListener(new ReloadClickListener(this));
			} else {
				emptyText.setVisibility(View.GONE);
				emptyView.setClickable(false);
			}
		} else {
			emptyView.setVisibility(View.GONE);

		}
		canLoadMore = true;
	}

	public boolean requested;

	/**
	 * A top request sends istop as "0"; a follow-up request sends lastTopId, the istop value of
	 * the last row received, so the server continues after it.
	 */
	private void requestComments(int page, boolean isTop) {
		currentPage = page;
		/** 加载数据 */

		Map<String, String> temp = new HashMap<String, String>();
		temp.put("sid", sid);
		temp.put("page", "0");
		temp.put("photoid", photoId);
		if (isTop) {
			temp.put("istop", "0");
		} else {
			temp.put("istop", "" + lastTopId);
		}
		temp.put("reply", "" + replyType);
		// Blocks further loadPage calls until a response or error resets this flag.
		canLoadMore = false;
		RequestManager.getInstance().sendRequest(this.activity, false, temp,
				false, ServerConfig.photoCommentAction + replyType,
				ServerConfig.zoneCommentUrl, this, false);

	}

	/**
	 * Runs after a successful response: updates the counts in the host activity, sets the footer
	 * from loadState, merges the pending rows and refreshes the adapter.
	 */
	public void showLoadedComments() {
		loadingProgress.setVisibility(View.GONE);
		commentActivity.commentRelative.setVisibility(View.VISIBLE);

		uiState = 4;

		commentActivity.updateCommentCounts(commentCount, replyCount);

		if (loadState == COMPLETED) {
			footer.setState(3);
		} else if (loadState == LOADING) {
			footer.setState(2);
		}
		// Drops every pending row whose id matches a row already shown. If reading an id throws,
		// the exception is printed and the remaining pending rows are appended without filtering.
		try {
			Iterator<JSONObject> pending = pendingComments.iterator();
			while (pending.hasNext()) {
				JSONObject candidate = pending.next();
				for (JSONObject shown : comments) {
					String shownId = shown.getString("id");
					String candidateId = candidate.getString("id");
					if (!TextUtils.isEmpty(shownId) && shownId.equals(candidateId)) {
						pending.remove();
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		comments.addAll(pendingComments);
		pendingComments.clear();
		adapter.notifyDataSetChanged();

		updateLoadingState(uiState);
		canLoadMore = true;
	}

	MyApplication app;

	public int replyType;
	private LinearLayout loadingProgress;
	private String photoId;

	/**
	 * Must be called once after the layout is inflated, because every view field used by the
	 * loading methods is looked up here.
	 */
	public void initList(int replyType, String sid, String photoId) {
		this.replyType = replyType;
		this.sid = sid;
		this.photoId = photoId;
		app = (MyApplication) activity.getApplicationContext();

		emptyView = (LinearLayout) findViewById(R.id.tt_notification_textview);
		emptyText = (TextView) findViewById(R.id.null_textview);

		loadingProgress = (LinearLayout) findViewById(R.id.ll_pb);

		listView = (PullToRefreshListView) findViewById(R.id.chat_xlistview_friend);
		listView.setFadingEdgeLength(0);
		adapter = new PhotoCommentAdapter(commentActivity, comments, false,
				app, this);

		footer = new XListViewFooter(activity);
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		adapter.registerDataSetObserver(new EmptyStateObserver(this));

		listView.setOnScrollListener(new LoadMoreScrollListener(this));

		listView.init();
	}

	public PhotoCommentActivity getChatFriendList() {
		return commentActivity;
	}

	private int uiState;

	String lastTopId = "0";

	/**
	 * Returns at once while a request is outstanding. Without a network connection it shows the
	 * error state without sending anything.
	 */
	public void loadPage(int page, boolean isTop) {
		if (!requested) {
			requested = true;
		}
		if (!canLoadMore) {
			return;
		} else {
			if (!RegionHelper.isNetworkConnected(this.activity)) {
				uiState = 5;
				Toast.makeText(this.activity,
						this.activity.getString(R.string.netstate_notavaible),
						100).show();
				updateLoadingState(uiState);
				footer.setState(4);

			} else {
				if (comments.size() > 0) {
					loadingProgress.setVisibility(View.GONE);

				} else if (comments.size() == 0) {
				}
				requestComments(page, isTop);

			}

		}
	}

	@Override
	public void notifyError(String url, VolleyError error,
			Map<String, String> params, boolean isCache, Object responseArg) {
		// Any network error uses the same reload state as having no connection, and it reopens
		// canLoadMore.
		uiState = 5;
		Toast.makeText(this.activity,
				this.activity.getString(R.string.error), 100).show();
		updateLoadingState(uiState);

	}

	@Override
	public void notifySuccessWithCode(String url, JSONObject results, String code,
			Map<String, String> params, boolean isCache, Object responseArg) {

	}

	@Override
	public void notifySuccess(String url, JSONObject results,
			Map<String, String> params, boolean isCache, Object responseArg) {

		try {

			// Only responses whose key equals the action string built in requestComments are
			// handled; any other url is ignored.
			if (url.equals(ServerConfig.photoCommentAction + replyType)) {
				int isfalse = results.getInt("isfalse");
				this.commentActivity.blockStatus = isfalse;
				// Values 5 and 9 open RestrickActivity, passing 2 or 4 respectively, then remove
				// this activity from the stack and finish it, skipping the list update. Value 10
				// posts a CountLabel event and then continues normally.
				if (isfalse == 5 || isfalse == 9) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(this.activity,
							RestrickActivity.class);
					intent.putExtra("isOther", true);
					if (isfalse == 9) {
						intent.putExtra("isfalse", 4);
					} else {
						intent.putExtra("isfalse", 2);
					}
					activity.startActivity(intent);
					PhotoCommentActivity.activityStack
							.remove(this.commentActivity);
					commentActivity.finish();

					return;
				} else if (isfalse == 10) {
					EventBus.getDefault().post(new CountLabel(2, photoId));
				}

				// This local array shadows the field of the same name, so the shown list is
				// reached only through this.comments in this method.
				JSONArray comments = new JSONArray(results.getString("list"));
				this.commentActivity.sex = (results.getString("sex"));
				this.commentActivity.name = results.getString("nickname");
				this.commentActivity.chatMode = (results.getInt("ischat"));
				this.commentActivity.verifyPrompt = (results
						.getString("sinceremsg"));
				this.commentActivity.showPrompt = results
						.getString("sincerecmt");
				isSincere = results.getInt("issincere");
				hasNewComments = results.getBoolean("newcmts");
				commentCount = results.getInt("comments");
				replyCount = results.getInt("replies");
				sumNum = results.getInt("sumnum");
				leftMsgNew = results.getString("leftmsgnew");
				this.commentActivity.setNewCmts(hasNewComments);
				this.commentActivity.setLeftMsg(leftMsgNew);
				this.commentActivity.setCurrentTab(results.getInt("answer"));
				this.commentActivity.setPosition(results
						.getInt("extension"));
				if (results.getInt("islogin") == 0) {
					app.setLoggedIn(false);
				} else {
					app.setLoggedIn(true);
				}

				loadedPage = currentPage;
				if (1 == currentPage) {
					this.comments.clear();
				}
				// More pages are expected only when a full page of at least 10 rows arrived and
				// fewer than sumNum rows were shown before this page. For example, 10 rows with 0
				// shown and sumNum 25 gives LOADING, while 7 rows gives COMPLETED.
				if (comments.length() >= 10
						&& this.comments.size() < sumNum) {
					loadState = LOADING;
				} else {
					loadState = COMPLETED;
				}
				for (int i = 0; i < comments.length(); i++) {
					pendingComments.add(comments.getJSONObject(i));
					// The last row's istop becomes the cursor for the next non-top request.
					if (i == comments.length() - 1) {
						lastTopId = comments.getJSONObject(i).getString(
								"istop");
					}
				}
				results.getString("lat");
				results.getString("lng");
				showLoadedComments();
			}
		} catch (Exception e) {

			e.printStackTrace();
			// Any missing or mistyped JSON field ends up here, showing the error toast and the
			// reload state.
			uiState = 5;
			Toast.makeText(this.activity,
					this.activity.getString(R.string.error), 100).show();
			updateLoadingState(uiState);

		}

	}


}
