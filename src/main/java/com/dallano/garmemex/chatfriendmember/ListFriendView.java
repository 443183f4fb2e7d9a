/*
 * Shows a pageable list of chat friends that it fetches from the server. It also handles
 * long-press actions on an entry: star, delete and block. loadFriends starts a request only while
 * canLoad is true, and requestFriends sends it with this view as the callback. notifySuccess
 * parses the page into pendingFriends, and mergePendingFriends folds that into the friends list
 * the adapter displays, then shows the load state. Star, delete and block replies arrive in the
 * same notifySuccess and are told apart by action url, after each response has been forwarded to
 * ChatFriendList. The hosting Context must be a ChatFriendList activity, and init must run before
 * any loading.
 */
package com.dallano.garmemex.chatfriendmember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.UserListAdapter;
import com.dallano.garmemex.model.FriendInfo;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ChatFriendDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.garmemex.LoginActivity;
import com.garmemex.RegisterThird;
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

public class ListFriendView extends LinearLayout implements AdapterView.OnItemLongClickListener,
		 ResponseCallback {
	Context activity;
	private LinearLayout loadingView;
	public UserListAdapter friendAdapter;
	public ChatFriendDialog itemDialog;
	public PullToRefreshListView listView;
	/**
	 * The adapter is built over this same list object, so every change here must be followed by
	 * notifyDataSetChanged to show up.
	 */
	public List<FriendInfo> friends = new ArrayList<FriendInfo>();
	/**
	 * Holds one parsed page until mergePendingFriends deduplicates it into friends; it is emptied
	 * after each merge.
	 */
	private List<FriendInfo> pendingFriends = new ArrayList<FriendInfo>();
	/**
	 * Set by init; 0 sends request type "2" and 1 sends "0", and it is appended to
	 * friendListAction to form the url that notifySuccess matches.
	 */
	public int friendType;
	public boolean hasLoaded;
	boolean itemMenuShowing;
	/**
	 * Cleared by requestFriends while a list request is in flight and set again by every response
	 * path, so loadFriends calls in between are ignored.
	 */
	boolean canLoad = true;
	TextView emptyText;
	/*
	 * 是否是刚进入的loading, 显出小人在转, 而不是底部的圈圈在转
	 */
	private boolean loadingShown;
	/**
	 * Filled from the response's "sinceremsg"; 0 and 1 pick the two authority texts, and other
	 * values leave the text unchanged.
	 */
	int authorityLevel;
	private ChatFriendList chatFriendList;
	private int responseCode;
	private boolean hasNewComments;
	private String leftMsgNew;
	private int newMsgCount;
	private String newCommentCount;
	boolean refreshing;
	XListViewFooter footer;
	boolean touchDown;
	LinearLayout emptyLayout;
	TextView authorityText;
	public PopupWindow popupWindow;
	private MyApplication app;
	Handler handler = new FriendHandler(this);
	/**
	 * 4 marks a successful merge and 5 a failure; showLoadState only treats 5 specially, by
	 * offering tap-to-retry on an empty list.
	 */
	private int loadState = 5;
	String pendingAuthority;
	private boolean showDeleted = false;
	public int pageMode = 1;// 1 loadmore 3没有更多数据
	private int requestStage = 1;

	public ListFriendView(Context context) {
		super(context);
		// Both casts require the context to be a ChatFriendList activity; any other context fails
		// here with a ClassCastException.
		this.activity = (Activity) context;
		chatFriendList = (ChatFriendList) context;
	}

	public ListFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		chatFriendList = (ChatFriendList) context;
	}

	/**
	 * 修改星标好友或取消星标的时候，显示不同的新星，依据response的类型
	 */
	private void showOperationError(String optionType, String targetUid) {
		// Codes 4 to 8 get specific messages, and code 8 also marks the chat status as 2. Any
		// other nonzero code falls back to a generic failure, where optionType "0" means a mark
		// attempt.
		int code = Integer.parseInt(resultCode);
		if (code == 4 || code == 6) {// 你已将TA拉黑
			Toast.makeText(activity, "你已将TA拉黑", Toast.LENGTH_SHORT).show();
		} else if (code == 5) {// TA已将TA拉黑
			Toast.makeText(activity, "TA已将TA拉黑", Toast.LENGTH_SHORT).show();
		} else if (code == 7) {//屏蔽
			Toast.makeText(activity, "TA已经被屏蔽", Toast.LENGTH_SHORT).show();
		} else if(code==8){//注销了
			Toast.makeText(activity, "该用户已经被注销", Toast.LENGTH_SHORT).show();
			chatFriendList.updateChatStatus(targetUid, 2);
		}else if ("0".equals(optionType)) {
			Toast.makeText(activity, R.string.chatfriend_mark_star_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.chatfriend_cancel_star_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendStarRequest(String optionType, String targetUid,
			FriendInfo userInfo, int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", optionType); // 0 变为星标好友 ，1 取消
		params.put("sid", targetUid); // 目标用户
		// userInfo travels as the request tag, so notifySuccess can flip the asterisk on that
		// exact FriendInfo object.
		RequestManager.getInstance().sendRequest(activity, true, params, userInfo,
				ServerConfig.setHeartAction, ServerConfig.setAsteriskUrl, this, true);
	}

	/**
	 * Holds "isfalse" from the latest star response; notifySuccess sets it right before
	 * showOperationError parses it.
	 */
	private String resultCode;

	private void showLoadState(int state) {
		// Runs after every finished or failed attempt, so it re-enables loading and stamps the
		// refresh time.
		canLoad = true;
		updateLastRefreshTime();
		if (pageMode == 1) {
			footer.setState(4);
		}
		loadingView.setVisibility(View.GONE);
		// With no entries, failure (state 5) turns the empty area into a retry button; otherwise
		// the empty area is shown without text or click.
		if (friends.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (state == 5) {// 失败
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(chatFriendList
						.getString(R.string.no_network_click_text));
				emptyLayout.setOnClickListener(new RefreshClickListener(this));
			} else {
				emptyText.setVisibility(View.GONE);
				emptyLayout.setClickable(false);
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param showMore  为 true 时从第一条重新加载，否则从已有条数之后加载
	 */
	private void requestFriends(boolean showMore) {
		canLoad = false;
		HashMap<String, String> params = new HashMap<String, String>();
		// true restarts paging at offset 0; false continues after the loaded rows, e.g. 20 friends
		// gives offset "20".
		if (showMore) {
			params.put("offset", "0");
		} else {
			params.put("offset", friends.size() + "");
		}
		params.put("isdel", showDeleted + "");
		if (friendType == 0) {
			params.put("type", "2");
		} else if (1 == friendType) {
			params.put("type", "0");
		}
		// isnew is "1" only when the badge exists and is visible and "0" only when the badge is
		// null; a hidden badge sends no isnew at all.
		if (BaseActivity.thirdTabBadge != null) {
			if (BaseActivity.thirdTabBadge.getVisibility() == VISIBLE) {
				params.put("isnew", "1");
			}
		} else {
			params.put("isnew", "0");
		}
		// The action carries friendType as a suffix, e.g. friendListAction + "1", which is the
		// string notifySuccess compares against.
		RequestManager.getInstance().sendRequest(activity, true, params, false,
				ServerConfig.friendListAction + friendType, ServerConfig.messageIndexUrl, this, false);
	}
	

	private void updateAuthorityIfReady() {
		if (authorityText != null) {
			updateAuthorityText();
		}
	}
	
	/**
	 * 对查询的数据进行合并
	 */
	private void mergePendingFriends(){
		// Runs only for a normal list response, after pageMode has been set from the page size.
		loadState = 4;
		chatFriendList.updateBadgeVisibility(newMsgCount, newCommentCount);
		if (pageMode == 3) {
			footer.setState(3);
		} else if (pageMode == 1) {
			footer.setState(2);
		}
		// A refresh request used offset 0, so the old rows are dropped and the new page replaces
		// them.
		if (refreshing) {
			friends.clear();
		}
	
		// 去重
		Iterator<FriendInfo> iter = pendingFriends.iterator();
		while (iter.hasNext()) {
			FriendInfo friendInfo = iter.next();
			for (FriendInfo f : friends) {
				if (friendInfo.getUid() != null && friendInfo.getUid().equals(f.getUid())) {
					f.setFace160(friendInfo.getFace160());
					iter.remove();
					Log.e("sampleapp", "去重 = " + f.getUid());
				}
			}
		}
		friends.addAll(pendingFriends);
		pendingFriends.clear();
		friendAdapter.notifyDataSetChanged();
		showLoadState(loadState);
		chatFriendList.updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(),
				hasNewComments, leftMsgNew,app.getUnreadBadge(),
				app.getUnreadCount());
		updateAuthorityIfReady();
		canLoad = true;
	}


	void updateAuthorityText() {
		if (authorityLevel == 0) {
			authorityText.setText(activity.getResources().getString(R.string.authority1_show));
		} else if (1 == authorityLevel) {
			authorityText.setText(activity.getResources().getString(R.string.authority2_show));
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastRefreshTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String dateStr = sdf.format(curDate);
		// Cutting the first five characters drops "yyyy-", leaving "MM-dd HH:mm:ss".
		String time = dateStr.substring(5);
		listView.setLastUpdated("最后更新时间： " + time);
	}
	
	@SuppressLint("CutPasteId")
	private void initListView() {
		footer = new XListViewFooter(activity);
		listView = (PullToRefreshListView) findViewById(R.id.chat_xlistview_friend);
		// The adapter receives the friends list itself plus the handler and this view, so it
		// shares state with this class.
		friendAdapter = new UserListAdapter(app, chatFriendList, friends, handler, this);
		listView.setAdapter(friendAdapter);
		listView.setOnItemLongClickListener(ListFriendView.this);
		friendAdapter.registerDataSetObserver(new EmptyStateObserver(this));
		listView.init();
		// The footer is added as a non-selectable item after init; its states are driven by
		// loadMore, mergePendingFriends and showLoadState.
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(new FriendScrollListener(this));

		// Covers short lists of 1 to 4 friends whose last row is already visible. The first MOVE
		// after a DOWN calls loadMore, and resetting touchDown limits this to once per gesture.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDown = true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (touchDown) {
							touchDown = false;
							boolean end = false;
							try {
								if (friends.size() > 0
										&& friends.size() <= 4
										&& listView.getLastVisiblePosition() == listView
												.getCount() - 1) {
									end = true;
								}
							} catch (Exception e) {
							}
							if (end && canLoad && pageMode == 1) {

								loadMore();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning false lets the list still handle the touch itself.
				return false;
			}
		});
	}

	
	private void initViews() {
		// initListView must run first because it creates footer and listView, which the load-state
		// methods use.
		initListView();
		emptyLayout = (LinearLayout) findViewById(R.id.tt_notification_textview);
		loadingView = (LinearLayout) findViewById(R.id.ll_pb);
		emptyText = (TextView) findViewById(R.id.null_textview);

		LinearLayout authority = (LinearLayout) findViewById(R.id.authority);
		// The authority panel is hidden for friendType 0 and shown for every other type.
		if (friendType == 0) {
			authority.setVisibility(View.GONE);
		} else {
			authority.setVisibility(View.VISIBLE);
		}
		authorityText = (TextView) findViewById(R.id.authority_title);
		authority.setOnClickListener(new ReloadClickListener(this));
	}

	void showAuthorityDialog() {
		LayoutInflater lInflater = LayoutInflater.from(activity);
		View textEntryView = lInflater.inflate(R.layout.modified_friend_condition, null);
		TextView title = (TextView) textEntryView
				.findViewById(R.id.text_top_title);
		TextView text_first = (TextView) textEntryView
				.findViewById(R.id.text_first);
		TextView text_second = (TextView) textEntryView
				.findViewById(R.id.text_second);
		TextView cancel = (TextView) textEntryView.findViewById(R.id.cancel);
		text_first.setText(getResources().getString(R.string.authority1));
		text_second.setText(getResources().getString(R.string.authority2));
		title.setText(getResources().getString(R.string.authority_chat_setting));

		popupWindow = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// The negative y offset of the strip's height moves the popup up so its top lines up with
		// the top of the tab strip rather than below it.
		popupWindow.showAsDropDown(chatFriendList.tabStrip, 0, -chatFriendList.tabStrip.getHeight());

		text_first.setOnClickListener(new SendMsgZeroListener(this));
		text_second.setOnClickListener(new SendMsgOneListener(this));
		cancel.setOnClickListener(new DismissPopupListener(this));
	}

	public void loadMore() {
		// Sets the footer's loading state, then appends from offset friends.size(); loadFriends
		// does nothing if a request is already running.
		footer.setState(1);
		loadFriends(false);
		requestStage = 2;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Sets friendType and app before building views; mergePendingFriends reads app, so init must
	 * run before any load completes.
	 */
	public void init(int friendModel) {
		this.friendType = friendModel;
		app = (MyApplication) activity.getApplicationContext();
		initViews();
		Logger.debug("ATAG","onCreate....   创建时获取数据......");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		try {
			// Positions past the data, such as the footer, open no menu.
			if (position == 0 && friends.size() == 0) {
				return false;
			}
			if (position >= friends.size()) {
				return false;
			}
			// Blocks a second dialog while one is open; the early-return paths and the catch clear
			// the flag.
			if (itemMenuShowing)
				return false;
			itemMenuShowing = true;
			itemDialog = new ChatFriendDialog(chatFriendList, R.style.flowerdialog);
			itemDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.xb_round_bg);
			itemDialog.show();

			Button xingbiaoButton = (Button) itemDialog.findViewById(R.id.bj_xb_button);
			Button quxiaoButton = (Button) itemDialog.findViewById(R.id.gb_button_button);
			Button deleteButton = (Button) itemDialog.findViewById(R.id.delete);
			Button blockButton = (Button) itemDialog.findViewById(R.id.lahei);
			// isChat "3" is the value updateFriendState sets when a friend is blocked, so blocking
			// is not offered again.
			if ("3".equals(friends.get(position).getIsChat())) {
				blockButton.setVisibility(View.GONE);
			} else {
				blockButton.setVisibility(View.VISIBLE);
			}
			// Asterisk "0" means not starred, so the button offers marking; any other value offers
			// cancelling.
			if ("0".equals(friends.get(position).getAsterisk())) {
				xingbiaoButton.setText(R.string.chatfriend_star_mark);
			} else {
				xingbiaoButton.setText(R.string.chatfriend_cancel_star);
			}

			quxiaoButton.setOnClickListener(new DismissDialogListener(this));

			xingbiaoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemDialog.dismiss();
					// The list can shrink while the dialog is open (removeFriend,
					// updateFriendState), so the captured position is checked again.
					if (position >= friends.size()) {
						itemDialog.dismiss();
						itemMenuShowing = false;
						return;
					}
					if ("0".equals(friends.get(position).getAsterisk())) {
						// Type "0" asks to mark and "1" to cancel; notifySuccess flips the stored
						// asterisk only when the server answers "0".
						sendStarRequest("0",
								friends.get(position).getUid(),
								friends.get(position), position);
					} else {
						sendStarRequest("1",
								friends.get(position).getUid(),
								friends.get(position), position);
					}
				}
			});

			deleteButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (position >= friends.size()) {
						itemDialog.dismiss();
						itemMenuShowing = false;
						return;
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("sid", friends.get(position).getUid());
					// The FriendInfo is the tag so the delete reply can be broadcast for that
					// friend; the row itself is not removed here.
					RequestManager.getInstance().sendRequest(chatFriendList.getApplicationContext(),
							true, params, friends.get(position),
							ServerConfig.deleteFriendListAction,
							ServerConfig.deleteChatterUrl, ListFriendView.this,
							true);
					itemDialog.dismiss();
				}

			});
			blockButton.setOnClickListener(new BlacklistConfirmListener(this, position));
			itemDialog.setOnDismissListener(new DialogDismissListener(this));
		} catch (Exception e) {
			itemDialog.dismiss();
			itemMenuShowing = false;
			e.printStackTrace();
		}
		// Always returns false, so the long press is never reported as consumed.
		return false;
	}

	public void blockFriend(int position, ChatFriendDialog dialog) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", friends.get(position).getUid());
		// sex is "1" only when the friend's sex equals the man_val string resource, and "0"
		// otherwise; type "1" asks to add to the blacklist.
		if (activity.getResources().getText(R.string.man_val).equals(friends.get(position).getSex())) {
			params.put("sex", "1");
		} else {
			params.put("sex", "0");
		}
		params.put("type", "1");
		RequestManager.getInstance().sendRequest(activity, true, params, false,
				ServerConfig.isBlackAction, ServerConfig.blackListUrl, this, true);
		dialog.dismiss();
	}

	/**
	 * 刪除聊天的一個朋友,需要刪除列表中的一條
	 */
	public void removeFriend(FriendInfo friendInfo){

		if(friends!=null&&friendAdapter!=null){
			Iterator<FriendInfo> iter = friends.iterator();
			while (iter.hasNext()) {
				FriendInfo f = iter.next();
				// Only the first entry with a matching uid is removed.
				if(f.getUid().equals(friendInfo.getUid())){
					iter.remove();
					break;
				}
			}
		}
		friendAdapter.notifyDataSetChanged();
		// With fewer than 6 entries left and more pages available, the list reloads from offset 0.
		if(friends.size()<6){//五條以内主动拉取新列表
			if(pageMode == 1){
				loadFriends(true);
			}

		}
	}
	
	/**
	 * 聊天界面的广播接收到了，已读，附加消息，被删除
	 */
	public void updateFriendState(String cid,int stateVal){
			if(friends!=null&&friendAdapter!=null){
				for(int i=0;i<friends.size();i++){
					if(cid.equals(friends.get(i).getUid())){
						// chatNum must be numeric here, or parseInt throws a
						// NumberFormatException.
						int newMsg = Integer.parseInt(friends.get(i).getChatNum());
						// stateVal 0 clears unread counts, lowering the badge count only when
						// there were unread messages. 1 marks the friend blocked, 2 removes the
						// entry, 6 sets sincereMsg, and any other value is stored as isChat.
						if(0 == stateVal){
							if(newMsg>0){
								friends.get(i).setChatNum("0");
								friends.get(i).setUnreadNum("0");
								newMsgCount--;
								chatFriendList.updateBadgeVisibility(newMsgCount, newCommentCount);
							}
						}else if(1 == stateVal){
							friends.get(i).setIsChat("3");
							friends.get(i).setIsBlack(1);
						}else if(2 == stateVal){
							friends.remove(i);
						}else if(6 == stateVal){
							friends.get(i).setSincereMsg("1");
						}else{
							friends.get(i).setIsChat(String.valueOf(stateVal));
						}
						friendAdapter.notifyDataSetChanged();
						// Stopping at the first match also keeps removal by index inside the loop
						// from skipping entries.
						break;
					}
				}
			}
	}

	@Override
	public void notifyError(String url, VolleyError error,
			Map<String, String> params, boolean showTips, Object userTag) {
		// Every failure, whatever its request, marks the list load as failed and re-enables
		// loading.
		chatFriendList.notifyError(url, error, params, showTips, userTag);
		canLoad = true;
		loadState = 5;
		showLoadState(loadState);
	}

	@Override
	public void notifySuccessWithCode(String url, JSONObject json,String code, Map<String, String> params, boolean showTips, Object userTag) {
		canLoad = true;
		chatFriendList.notifySuccessWithCode(url, json,code, params, showTips, userTag);
	}

	@Override
	public void notifySuccess(String url, JSONObject json,
			Map<String, String> params, boolean showTips, Object userTag) {
		chatFriendList.notifySuccess(url, json, params, showTips, userTag);
		// Only the list reply for this view's friendType is parsed here; other list types go only
		// to ChatFriendList.
		if ((ServerConfig.friendListAction +friendType).equals(url)) {
			try {
				canLoad = true;
				hasNewComments = json.getBoolean("newcmts");
				leftMsgNew = json.getString("leftmsgnew");
				app.setNewChatFriend(leftMsgNew);
				app.setLocked(hasNewComments);
				authorityLevel = json.getInt("sinceremsg");
				app.setUnreadCount(json.getInt("answer"));
				app.setRetryCount(json.getInt("extension"));
				// isfalse 1 opens login and 2 opens the profile form (once, guarded by an app
				// flag); any other value is parsed as a normal page.
				responseCode = json.getInt("isfalse");
				newMsgCount = json.getInt("newmsgnum"); // 有未读新消息的好友个数
				newCommentCount = json.getString("newcmtnum");
				// The list is read before branching, so a reply missing "list" goes to the catch
				// even for codes 1 and 2.
				JSONArray array = new JSONArray(json.getString("list"));
				if (1 == responseCode) {
					app.setVideoOn(false);
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", "wodeliaoyou");
					activity.startActivity(intent);
				} else if (2 == responseCode) {// 缺少个人信息，请填写
					if (!app.isNotificationShown()) {
						app.setFaceFlag("0");
						app.setNotificationShown(true);
						app.setVipFlag(true);
						Intent intent = new Intent(activity, RegisterThird.class);
						activity.startActivity(intent);
					}

				} else {// 正常
					pendingFriends.clear();
					for (int i = 0; i < array.length(); i++) {
						FriendInfo chatFriend = new FriendInfo();
						JSONObject object = (JSONObject) array.get(i);
						chatFriend.setUid(object.optString("uid"));
						chatFriend.setFace160(object.optString("face160"));
						chatFriend.setFaceId(object.optString("faceid"));
						chatFriend.setSex(object.optString("sex"));
						chatFriend.setNickname(object.optString("nickname")); // nickName
						chatFriend.setAge(object.optInt("age"));// age
						chatFriend.setVocation(object.optString("vocation"));
						// Fields read with getString or getInt throw when absent and fail the
						// whole page through the catch, unlike the optString fields, which
						// default.
						chatFriend.setEducation(object.getString("education"));
						chatFriend.setPlace(object.getString("place"));
						chatFriend.setChecked(false);
						chatFriend.setStatus(object.optInt("status"));
						chatFriend.setIsSincere(object.getString("issincere"));
						chatFriend.setChatNum(object.getString("chatnum"));
						chatFriend.setHeight(object.getString("height"));
						chatFriend.setFlower(object.getString("flower"));
						chatFriend.setAsterisk(object.getString("asterisk"));
						chatFriend.setLat(object.getString("lat"));
						chatFriend.setLng(object.getString("lng"));
						chatFriend.setIsChat(object.getString("ischat"));
						chatFriend.setSalary(object.getString("salary"));
						chatFriend.setIsBlack(object.getInt("isblack"));
						chatFriend.setSincereMsg(object.getString("sinceremsg"));
						pendingFriends.add(chatFriend);
					}
					
					// A short page means the end was reached, e.g. 7 items sets pageMode 3 and the
					// footer shows no more data; 10 or more keeps paging.
					if (pendingFriends.size() < 10) {
						pageMode = 3;
					} else {
						pageMode = 1;
					}
					mergePendingFriends();

				}
			} catch (Exception e) {
				e.printStackTrace();
				loadState = 5;
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT)
						.show();
				showLoadState(loadState);
			}
		} else if (ServerConfig.setHeartAction.equals(url)) {
			final String type = params.get("type");
			final String sid = params.get("sid");
			FriendInfo userInfo = (FriendInfo) userTag;
			try {
				resultCode = json.getString("isfalse");
				if ("0".equals(resultCode)) {
					// A successful mark ("0") leaves the friend starred with "1", and a cancel
					// leaves "0".
					if ("0".equals(type)) {
						userInfo.setAsterisk("1");
					} else {
						userInfo.setAsterisk("0");
					}
					chatFriendList.updateFriendItem(userInfo);
				} else {
					showOperationError(type, sid);
				}
			} catch (Exception e) {
				Toast.makeText(activity, "0".equals(type) ? R.string.chatfriend_mark_star_failed
						: R.string.chatfriend_cancel_star_failed, Toast.LENGTH_SHORT).show();
			}
		} else if (ServerConfig.deleteFriendListAction.equals(url)) {
			FriendInfo userInfo = (FriendInfo) userTag;
			chatFriendList.broadcastFriendUpdate(userInfo);
		}else if (ServerConfig.isBlackAction.equals(url)){
			// A confirmed block updates the uid to chat status 1, the state updateFriendState
			// turns into isChat "3".
			chatFriendList.updateChatStatus(params.get("uid"), 1);
		}
	}


	public void loadFriends(boolean refresh) {
		// This is recorded only when canLoad lets a new request start, so it decides how that
		// request gets merged.
		if (!hasLoaded) {
			hasLoaded = true;
		}
		// While canLoad is false, the call does nothing, so a refresh during an in-flight request
		// is dropped rather than queued.
		if (canLoad) {
			// Recorded only when a request starts, because mergePendingFriends reads it to decide
			// whether to clear the old rows.
			refreshing = refresh;
			if (!RegionHelper.isNetworkConnected(chatFriendList)) {
				loadState = 5;
				Toast.makeText(activity,
						activity.getString(R.string.netstate_notavaible), 100)
						.show();
				showLoadState(loadState);
				footer.setState(4);
			} else {
				// The full loading indicator appears only for the first load into an empty list;
				// later loads rely on the footer.
				if (friends.size() > 0) {
					loadingView.setVisibility(View.GONE);
				} else if (friends.size() == 0 && !loadingShown) {
					loadingView.setVisibility(View.VISIBLE);
					loadingShown = true;
				}
				requestFriends(refresh);
			}

		}
	}

	public void bindAuthority() {
		// Also refreshes the text right away if the views already exist.
		authorityText.setOnClickListener(new RetryClickListener(this));
		updateAuthorityIfReady();
	}

	public ChatFriendList getChatFriendList() {
		return chatFriendList;
	}
	
}
