/*
 * A paged comment list that fetches comments from the server ten rows at a time, merges each page
 * into one shared list and drives the empty, spinner and footer states around it. The hosting
 * Context must be a ChatFriendList, which receives every network result first and is told about
 * badge and block changes. loadData or loadMore picks a page and calls loadPage, which sends the
 * request with this view as callback; notifySuccess parses rows into pendingItems, and
 * onLoadComplete drops duplicates and appends the rest to items. The canLoad flag is cleared while
 * a request is in flight, so overlapping loads are ignored.
 */
package com.dallano.garmemex.chatfriendmember;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.CommentListAdapter;
import com.garmemex.MyApplication;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.RegionHelper;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentView extends LinearLayout implements
		ResponseCallback {

	/**
	 * 空数据的界面
	 */
	LinearLayout emptyView;
	/**
	 * 正在加载圆圈
	 */
	LinearLayout progressLayout;
	/**
	 * Cast to ChatFriendList in both constructors, so any other Context type throws on
	 * construction.
	 */
	Context context;
	/**
	 * 列表
	 */
	PullToRefreshListView listView;
	/**
	 * 适配器
	 */
	public CommentListAdapter adapter;
	/**
	 * 正在加载得底部布局
	 */
	XListViewFooter footerView;

	/**
	 * 空数据提示文字
	 */
	TextView nullTextView;
	MyApplication app;

	/**
	 * 1 还有更多数据 3 已加载全部数据
	 */
	int listState = 1;
	/**
	 * 4 加载完成 5 加载失败，点击重试
	 */

	private int footerState = 5;
	/**
	 * 已加载的页
	 */
	private int currentPage = 1;
	/**
	 * 请求的页
	 */
	private int pageNumber = 1;
	/**
	 * 当前列表内的数据
	 */
	public List<CommentItem> items = new ArrayList<CommentItem>();
	/**
	 * 装将要加载的数据
	 */
	private List<CommentItem> pendingItems = new ArrayList<CommentItem>();

	/**
	 * Set false by loadPage and back to true by each result path (showLoadState, onLoadComplete,
	 * notifySuccessWithCode and the login branch); while false, loadData does nothing.
	 */
	boolean canLoad = true;

	/**
	 * Copied from the response's "sincerecmt"; refreshAuthorityLabel turns it into a string, and
	 * only 0 and 1 change the label.
	 */
	int sincereComment;

	/**
	 * 权限修改标签
	 */
	TextView authorityTitle;
	/**
	 * 权限选择弹窗
	 */
	PopupWindow popupWindow;

	/**
	 * Set once the spinner has been shown for an empty list, so later empty loads in this view do
	 * not show it again.
	 */
	private boolean progressShown;
	ChatFriendList chatFriendList;

	/**
	 * 是否已开始加载
	 */
	public boolean loadStarted;
	Handler messageHandler = new CommentHandler(this);
	/**
	 * 记录待保存的选择
	 */
	String selectedValue;
	/**
	 * This and the next two fields come from each list response and are passed on to
	 * chatFriendList after a page is merged.
	 */
	int firstVisiblePosition;
	int newMsgNum;
	boolean newComments;
	String leftMsg;

	/**
	 * Used when inflated from XML; onFinishInflate then calls init once the children exist.
	 */
	public ListCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		chatFriendList=(ChatFriendList) context;
	}

	public ListCommentView(Context context) {
		// Built in code, the view has no children yet, so init waits until its owner has added them.
		super(context);
		this.context = context;
		chatFriendList=(ChatFriendList) context;
	}

	/**
	 * Looks up children by id, so it must run after they are in place. The adapter is built on the
	 * same items list this class edits, so every change to items shows only after
	 * notifyDataSetChanged.
	 */
	public void init() {
		app = (MyApplication) context.getApplicationContext();
		nullTextView = (TextView) findViewById(R.id.null_textview);
		emptyView = (LinearLayout) findViewById(R.id.myphoto_notification_textview);
		progressLayout = (LinearLayout) findViewById(R.id.ll_pb);
		LinearLayout authority_lin=(LinearLayout) findViewById(R.id.authority);
		authorityTitle = (TextView) authority_lin
				.findViewById(R.id.authority_title);
		authority_lin.setOnClickListener(new CommentClickListener(this));
		listView = (PullToRefreshListView) findViewById(R.id.right_listview);
		footerView = new XListViewFooter(context);
		adapter = new CommentListAdapter(chatFriendList,items, app,this);
		listView.setAdapter(adapter);
		adapter.registerDataSetObserver(new CommentDataObserver(this));
		listView.init();
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new CommentScrollListener(this));
	}

	/**
	 * Puts the footer back to state 4, re-enables loading, stamps the refresh time and hides the
	 * spinner. The empty view shows only when items is empty, and state 5 turns it into a
	 * tap-to-retry area.
	 */
	private void showLoadState(int state) {
		footerView.setState(4);
		canLoad = true;
		updateLastRefreshTime();
		progressLayout.setVisibility(View.GONE);
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (state == 5) {
				nullTextView.setVisibility(View.VISIBLE);
				nullTextView.setText(chatFriendList.getString(R.string.no_network_click_text));
				emptyView.setOnClickListener(new CommentLoadClickListener(this));
			} else {
				nullTextView.setVisibility(View.GONE);
				emptyView.setClickable(false);
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新数据
	 */
	public void updateBadgeVisibility(int userState, String cid) {
		// userState 1 removes every row with this cid; if more pages remain and fewer than 6 rows
		// are left, it reloads from page 1. Any other state only shows the block toast.
		if (1 == userState) {
			Toast.makeText(context,
					context.getString(R.string.del_photo_pinglun_seccess),
					Toast.LENGTH_SHORT).show();
			Iterator<CommentItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				if (cid.equals(iterator.next().getCid())) {
					iterator.remove();
				}
			}
			adapter.notifyDataSetChanged();
			if (listState == 1 && items.size() < 6) {
				loadData(true);
			}
		} else {
			Toast.makeText(context,"拉黑成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flags every row sent by touid as blocked, then reports status 1 for that user to
	 * chatFriendList.
	 */
	public void onBlockResult(String touid) {
		for (CommentItem item : items) {
			if (item.getSid().equals(touid)) {
				item.setBlack(1);
			}
		}
		Toast.makeText(context, "拉黑成功",
				Toast.LENGTH_SHORT).show();
		adapter.notifyDataSetChanged();
		chatFriendList.updateChatStatus(touid, 1);
	}

	/**
	 * Type 1 flags rows where userID is either pid or sid as blocked; type 2 resets to "0" the
	 * photo id of rows whose photo id equals userID.
	 */
	public void updateAuthority(String userID, int type) {
		if (1 == type) {
			if (null != items && null != adapter && 0 < items.size()) {
				for (CommentItem item : items) {
					if (userID.equals(item.getPid())
							|| userID.equals(item.getSid())) {
						item.setBlack(1);
					}
				}

				adapter.notifyDataSetChanged();
			}
		} else if (2 == type) {
			if (null != items && null != adapter) {
				for (int i = 0; i < items.size(); i++) {
					if (userID.equals(items.get(i).getPhotoId())) {
						items.get(i).setPhotoId("0");
					}

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 加载失败
	 */
	@Override
	public void notifyError(String urlPath, VolleyError error,
			Map<String, String> params2, boolean Tishi, Object o) {
		// The activity handles the error first; footer state 5 then makes an empty list tappable
		// to retry.
		chatFriendList.notifyError(urlPath, error, params2,
				Tishi, o);
		footerState = 5;
		showLoadState(footerState);
	}

	/**
	 * Only re-enables loading and forwards the result; the list is left unchanged.
	 */
	@Override
	public void notifySuccessWithCode(String urlPath, JSONObject object,
			String strResult, Map<String, String> params2, boolean Tishi,
			Object o) {
		canLoad = true;
		chatFriendList.notifySuccessWithCode(urlPath, object,
				strResult, params2, Tishi, o);
	}

	@Override
	public void notifySuccess(String summary, JSONObject object,
			Map<String, String> params2, boolean Tishi, Object o) {
		chatFriendList.notifySuccess(summary, object,
				params2, Tishi, o);
		try {
			// isfalse equal to 1 asks the activity to open login and leaves the list as it is.
			if (object.getInt("isfalse") == 1) {
				chatFriendList.openLoginIfNeeded(true);
				progressLayout.setVisibility(View.GONE);
				canLoad = true;
			} else {
				JSONArray array = new JSONArray(object.getString("list"));
				newComments=object.getBoolean("newcmts");
				leftMsg=object.getString("leftmsgnew");
				chatFriendList.setNewCmts(newComments);
				chatFriendList.setLeftMsg(leftMsg);
				newMsgNum = object.getInt("newmsgnum");
				sincereComment=object.getInt("sincerecmt");
				// Pages hold ten rows, so a shorter page means the last one (state 3); a full page
				// means more may follow (state 1).
				if (array.length() < 10) {
					listState = 3;
				} else {
					listState = 1;
				}
				currentPage = pageNumber;
				// A page-1 response replaces the list; items is cleared before merging, so
				// duplicates are checked only against older pages.
				if (pageNumber == 1) {
					items.clear();
				}
				Log.e("wzzn", "currentPage = " + currentPage + " object  = "
						+ object);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					CommentItem item = new CommentItem();
					item.setFaceId(obj.getString("sfaceid"));
					item.setPhotoId(obj.getString("photoid"));
					item.setPath160(obj.getString("path160"));
					item.setDescription(obj.getString("descrip"));
					item.setCid(obj.getString("cid"));
					item.setParent(obj.getString("parent"));
					item.setType(obj.getString("type"));
					item.setSid(obj.getString("sid"));
					item.setPid(obj.getString("pid"));
					item.setNickname(obj.getString("snickname"));
					item.setFaceUrl(obj.getString("sface80"));
					item.setSex(obj.getString("ssex"));
					item.setPhotoSex(obj.getString("psex"));
					item.setAge(obj.getString("sage"));
					item.setPlace(obj.getString("splace"));
					item.setContent(obj.getString("content"));
					item.setIsMy(obj.getString("ismy"));
					item.setAddTime(obj.getString("atime"));
					item.setBlack(obj.getInt("black"));
					item.setSincere(obj.getInt("sissincere"));
					// floor is optional and left unset when null or absent.
					if(!obj.isNull("floor")){
						item.setFloor(obj.getString("floor"));
					}
					pendingItems.add(item);
				}
				onLoadComplete();
			}
		} catch (Exception error) {
			// A missing key or wrong type stops parsing this response and shows the retry state
			// with a toast.
			error.printStackTrace();
			footerState = 5;
			Toast.makeText(context, context.getString(R.string.error),
					Toast.LENGTH_SHORT).show();
			showLoadState(footerState);
		}
	}

	/**
	 * 计算请求动态，回来之后的重复值
	 */
	int duplicateCount = 1;

	/**
	 * A pending row counts as a duplicate when its pid and description both equal those of a
	 * loaded row; it is removed and counted. If all ten rows of a page are duplicates,
	 * duplicateCount reaches 10 and the next loadMore skips one page.
	 */
	private void onLoadComplete() {
		duplicateCount = 0;
		footerState = 4;
		Iterator<CommentItem> iterator = pendingItems.iterator();
		while (iterator.hasNext()) {
			CommentItem pendingItem = iterator.next();
			for (CommentItem loadedItem : items) {
				if (pendingItem.getPid() != null && pendingItem.getDescription() != null
						&& pendingItem.getPid().equals(loadedItem.getPid())
						&& pendingItem.getDescription().equals(loadedItem.getDescription())) {
					iterator.remove();
					duplicateCount++;
					break;
				}
			}
		}
		items.addAll(pendingItems);
		pendingItems.clear();
		adapter.notifyDataSetChanged();
		showLoadState(footerState);
		// Runs after showLoadState, which has just set the footer to 4, so the footer ends up
		// showing either "all loaded" (3) or "more" (2).
		if (listState == 3) {
			footerView.setState(3);
		} else if (listState == 1) {
			footerView.setState(2);
		}
		refreshAuthorityLabel();
		chatFriendList.updateBadgeVisibility(newMsgNum, app.getNewChatFriend());
		chatFriendList.updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), newComments, leftMsg,app.getUnreadBadge(),app.getUnreadCount());
		canLoad = true;
	}

	/**
	 * true refreshes from page 1; false asks for the next page from the row count, e.g. 23 rows
	 * gives 23/10 + 1 = 3, or 4 when duplicateCount is 10.
	 */
	public void loadData(boolean showProgressBar) {
		if (!loadStarted) {
			loadStarted = true;
		}
		if (canLoad) {
			// Offline, no request is sent and canLoad stays true, so a later call can try again.
			if (!RegionHelper.isNetworkConnected(chatFriendList)) {
				footerState = 5;
				showLoadState(footerState);
				footerView.setState(4);
				Toast.makeText(
						context,
						context.getString(R.string.netstate_notavaible),
						100).show();
			} else {
				chatFriendList.openAuthorPage().setVisibility(View.GONE);
				if (showProgressBar) {
					pageNumber = 1;
				} else {
					pageNumber = (items.size() / 10) + 1;
					if (duplicateCount == 10) {
						pageNumber++;
					}
				}
				// The spinner is for an empty list only; a refresh over existing rows relies on
				// the list's own header.
				if (pageNumber == 1 && items.size() > 0) {
					progressLayout.setVisibility(View.GONE);
				} else if (items.size() == 0 && !progressShown) {
					progressLayout.setVisibility(View.VISIBLE);
					progressShown = true;
				}
				loadPage(pageNumber);
			}
		}
	}

	/**
	 * Footer state 1 is set even when a request is already in flight; loadData then returns
	 * without sending another.
	 */
	public void loadMore() {
		footerView.setState(1);
		loadData(false);
	}

	/**
	 * The response returns through this object's notifySuccess or notifyError, and canLoad stays
	 * false until one of them runs.
	 */
	private void loadPage(int page) {
		canLoad = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		RequestManager.getInstance().sendRequest(context, true, params,
				Boolean.valueOf(false), ServerConfig.newCommentsAction,
				ServerConfig.commentListUrl, this, false);
	}

	/**
	 * position is the index of the comment being replied to. The loop skips rows whose parent is
	 * not "0" and inserts before the next top-level row, e.g. [A, r1, r2, B] with position 0
	 * inserts at index 3. If no top-level row follows, or position is the last index, the reply is
	 * appended. Parse errors are only logged.
	 */
	public void insertReply(int position, String jsonstring) {
		try {
			JSONObject object = new JSONObject(jsonstring);
			if (null != items) {
				if (position + 1 != items.size()) {
					for (int i = position + 1; i < items.size(); i++) {
						if ("0".equals(items.get(i).getParent())) {
							items.add(i, parseItem(object, false));
							notifyAdapter();
							break;
						} else {
							if (i + 1 == items.size()) {
								parseItem(object, true);
								notifyAdapter();
								break;
							} else {
								continue;
							}
						}
					}
				} else {
					parseItem(object, true);
					notifyAdapter();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reply JSON uses other keys than list rows (faceid, ctype, nickname, face50). With addToLast
	 * false the caller inserts the returned item itself.
	 */
	private CommentItem parseItem(JSONObject object, boolean addToLast)
			throws JSONException {
		CommentItem item = new CommentItem();
		item.setPhotoId(object.getString("photoid"));
		item.setFaceId(object.getString("faceid"));
		item.setPath160(object.getString("path160"));
		item.setDescription(object.getString("descrip"));
		item.setCid(object.getString("cid"));
		item.setParent(object.getString("parent"));
		item.setPid(object.getString("pid"));
		item.setType(object.getString("ctype"));
		item.setSid(object.getString("sid"));
		item.setNickname(object.getString("nickname"));
		item.setFaceUrl(object.getString("face50"));
		item.setSex(object.getString("sex"));
		item.setAge(object.getString("age"));
		item.setPlace(object.getString("place"));
		item.setContent(object.getString("content"));
		item.setAddTime(object.getString("atime"));
		item.setBlack(object.getInt("black"));
		item.setIsMy("1");
		if (addToLast) {
			items.add(item);
		}
		return item;
	}

	/**
	 * 权限选择框
	 */
	public void bindAuthorityClick() {
		authorityTitle.setOnClickListener(new CommentRefreshClickListener(this));
	}

	/*
	 * 根据评论权限展示title
	 */
	void updateAuthorityLabel(String sincerecomment) {
		if ("0".equals(sincerecomment)) {
			String sincerecommentText = context.getResources().getString(
					R.string.authority_pinlun_1);
			if (sincerecommentText.contains(":")) {
				authorityTitle.setText(sincerecommentText.split(":")[1]);
			} else {
				authorityTitle.setText(sincerecommentText);
			}
		} else if ("1".equals(sincerecomment)) {
			String sincerecommentText2 = context.getResources().getString(
					R.string.authority_pinlun_2);
			if (sincerecommentText2.contains(":")) {
				authorityTitle.setText(sincerecommentText2.split(":")[1]);
			} else {
				authorityTitle.setText(sincerecommentText2);
			}
		}
	}

	/**
	 * authorityTitle is null until init has run, so earlier calls do nothing.
	 */
	private void refreshAuthorityLabel() {
		if (null != authorityTitle) {
			updateAuthorityLabel(sincereComment + "");
		} else {
			return;
		}
	}

	public List<CommentItem> getPhotoCommentUser() {
		return items;
	}

	/**
	 * 刷新列表的时间
	 */
	private void updateLastRefreshTime() {
		String timePattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(timePattern);
		String timeFormat = formatter.format(new java.util.Date());
		timeFormat = timeFormat.substring(5);
		listView.setLastUpdated("最后更新时间： " + timeFormat);
	}

	/**
	 * The popup is full width and focusable. Its y offset of minus the tab strip's height places
	 * it over the strip rather than below it, and the background drawable lets touches outside
	 * close it.
	 */
	void showAuthorityDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.modified_friend_condition, null);
		TextView title = (TextView) view.findViewById(R.id.text_top_title);
		TextView textFirst = (TextView) view.findViewById(R.id.text_first);
		TextView textSecond = (TextView) view.findViewById(R.id.text_second);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		textFirst.setText(getResources().getString(R.string.authority_pinlun_1));
		textSecond.setText(getResources().getString(R.string.authority_pinlun_2));
		title.setText(getResources().getString(
				R.string.authority_pinglun_setting));

		popupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(
				chatFriendList.tabStrip,
				0,
				-chatFriendList.tabStrip.getHeight());
		textFirst.setOnClickListener(new CommentStarClickListener(this));
		textSecond.setOnClickListener(new CommentCancelClickListener(this));
		cancel.setOnClickListener(new CommentDismissClickListener(this));
	}

	/**
	 * Children exist only from here, so init can find them by id.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

}
