/*
 * Shows one paged list of photo comments, loads it from the server through RequestManager and
 * handles the replies as its ResponseCallback. setup must run first: it finds the child views,
 * builds the adapter over the shared comments list, adds the footer and attaches listeners.
 * loadPage checks the busy flag and connectivity, then requestComments sends the request.
 * notifySuccess parses the response and stages entries in pendingComments, and mergePending
 * appends the ones not already listed, updates the footer and the parent activity's counts, then
 * calls showState. canLoad works as a busy flag: it is cleared when a load, delete or block
 * request goes out and set again when a response or error is handled.
 */
package com.dallano.garmemex.myphoto.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.PhotoCommentAdapter;
import com.garmemex.MyApplication;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.userdefind.view.PullToRefreshListView;
import com.dallano.garmemex.userdefind.view.XListViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMyPhotoCommentView extends LinearLayout implements OnItemLongClickListener, ResponseCallback{
	

	private Activity activity;

	/**
	 * Public because the hosting activity scrolls it to the top with setSelection.
	 */
	public PullToRefreshListView listView;

	/**
	 * Public because the hosting activity edits comments directly and must then call
	 * notifyDataSetChanged on this adapter.
	 */
	public PhotoCommentAdapter adapter;

	LinearLayout emptyLayout;
	
	private TextView emptyText;
	private LinearLayout loadingLayout;
	XListViewFooter footer;
	/**
	 * Page of the request in flight; notifySuccess copies it into currentPage and clears the list
	 * when it is 1.
	 */
	private int requestPage = 1;
	int currentPage = 1;
	/**
	 * Busy flag: loadPage and deleteComment do nothing while it is false.
	 */
	boolean canLoad = true;
	
	/**
	 * Set to 3 when the last response held fewer than 10 entries and to 1 otherwise; it picks the
	 * footer state, and the activity reloads a list that drops below 6 entries while this is 1.
	 */
	public int pageMode = 1;
	/**
	 * Backing list of the adapter; the activity inserts, removes and edits entries here directly.
	 */
	public List<JSONObject> comments = new ArrayList<JSONObject>();
    /**
     * Staging list filled by notifySuccess and emptied by mergePending once its entries are
     * appended.
     */
    private List<JSONObject> pendingComments = new ArrayList<JSONObject>();

	/**
	 * 5 marks a failed load (offline or error) and 4 a successful merge; showState only tests for
	 * 5.
	 */
	private int state;

	/**
	 * Stays -1 until the first response; updateCounts clamps negative values to 0.
	 */
	private int commentCount = -1;
	private int replies;

	private String photoOwnerId;

	private String photoId;

	private MyPhotoCommentActivity parentActivity;

	/**
	 * The "istop" value of the last entry of the latest page, sent back as istop unless the load
	 * clears the list.
	 */
	String topId = "0";

	/**
	 * Set by the first loadPage; the activity's showDeviceError skips reloading a list that is
	 * loaded and non-empty.
	 */
	public boolean loaded;

	MyApplication application;

	/**
	 * The page index given by the activity (0 or 1); it is sent as "reply" and appended to the
	 * action name, so each page's responses come back under a distinct action.
	 */
	public int commentType;

	PublicAlertDialog dialog;
	
	/**
	 * Both constructors cast the context to MyPhotoCommentActivity, so inflating this view under
	 * any other host throws ClassCastException.
	 */
	public ListMyPhotoCommentView(Context context) {
		super(context);
		this.activity = (Activity) context;

		this.parentActivity = (MyPhotoCommentActivity) context;
	}

	public ListMyPhotoCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;

		this.parentActivity = (MyPhotoCommentActivity) context;
	}
	

	/**
	 * Hides the spinner and sets footer state 4 in pageMode 1. When the list is empty it shows the
	 * empty layout, with retry text and a click listener only for state 5. With comments present
	 * it hides the empty layout. It always re-enables loading.
	 */
	private void showState(int state){

		loadingLayout.setVisibility(View.GONE);
		
		if(pageMode == 1){
			footer.setState(4);
		}
		
		if(comments.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			if(state == 5){
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(parentActivity.getString(R.string.no_network_click_text));
				emptyLayout.setOnClickListener(new RetryClickListener(this));
			}else{
				emptyText.setVisibility(View.GONE);
				emptyLayout.setClickable(false);
			}
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
		
		canLoad = true;
	}


	/**
	 * Sends a block request for uid. sex is "1" only when detailSex matches the man_val string and
	 * is "0" otherwise. The result arrives in notifySuccess under isBlackAction, which sets
	 * canLoad back to true.
	 */
	void blockUser(String uid,String detailSex) {
		canLoad = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		
		String sex = "0";
		
		if(parentActivity.getText(R.string.man_val).equals(detailSex)){
			sex = "1";
		}
		
		map.put("sex", sex);
		map.put("type", "1");
		
		
		RequestManager.getInstance().sendRequest(activity, true, map, false, ServerConfig.isBlackAction, ServerConfig.blackListUrl, this, true);
	}

	/**
	 * page is only recorded in requestPage; the request itself carries istop, which is "0" when
	 * isClear is true and topId otherwise.
	 */
	private void requestComments(int page, boolean isClear){
		
		requestPage = page;
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("sid", photoOwnerId);
		map.put("page", "0");
		map.put("photoid", photoId);
		
		if(isClear){
			map.put("istop", "0");
		}else{
			map.put("istop", topId + "");
		}
		
		map.put("reply", commentType + "");

		canLoad = false;
		RequestManager.getInstance().sendRequest(activity, false, map, false, ServerConfig.photoCommentAction + commentType, ServerConfig.zoneCommentUrl, this, false);
	}
	
	/**
	 * Pushes the counts to the activity and refreshes its header, then moves staged entries into
	 * comments. An entry is dropped when a listed comment has the same non-empty id. For example,
	 * a pending id "12" that is already listed is removed and not appended twice. If an entry
	 * lacks "id", getString throws and deduplication stops, but every remaining pending entry is
	 * still appended.
	 */
	public void mergePending(){
		
		loadingLayout.setVisibility(View.GONE);
		
		state = 4;
		
		parentActivity.updateCounts(commentType, commentCount, replies);
		
		parentActivity.openAuthorPage();
		 
		try{
	 
			Iterator<JSONObject> it = pendingComments.iterator();
			
			while (it.hasNext()){
				
				JSONObject pendingComment = it.next();
				
				for(JSONObject comment: comments){
					
					String id = comment.getString("id");
					
					String pendingId = pendingComment.getString("id");
					
					if(!TextUtils.isEmpty(id) && id.equals(pendingId)){
						
						it.remove();
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		comments.addAll(pendingComments);
		pendingComments.clear();
		adapter.notifyDataSetChanged();
		
		// Footer state 3 marks the last page (fewer than 10 entries) and 2 the other pages;
		// showState runs afterwards and sets state 4 in pageMode 1.
		if(pageMode == 3){
			footer.setState(3);
		}else if(pageMode == 1){
			footer.setState(2);
		}

		
		showState(state);

		canLoad = true;
	}

	/**
	 * Must be called before loadPage, showState or mergePending, because they use the views
	 * assigned here; the activity calls it with its page index as commentType.
	 */
	public void setup(int commentType, String photoOwnerId, String photoId) {

		this.commentType = commentType;
		
		this.photoOwnerId = photoOwnerId;
		this.photoId = photoId;

		application = (MyApplication) activity.getApplicationContext();
		
		emptyLayout = (LinearLayout) this.findViewById(R.id.tt_notification_textview);

		emptyText = (TextView) this.findViewById(R.id.null_textview);
		
		loadingLayout = (LinearLayout) this.findViewById(R.id.ll_pb);
		
		this.listView = (PullToRefreshListView) this.findViewById(R.id.chat_xlistview_friend);

		this.listView.setFadingEdgeLength(0);

		listView.setCacheColorHint(0);
		
		adapter = new PhotoCommentAdapter(parentActivity, comments, true,application, this);
		
		footer = new XListViewFooter(activity);
		
		// The footer is added before setAdapter, which older ListView versions require, and it is
		// passed as not selectable.
		this.listView.addFooterView(footer, null, false);
		
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		
		adapter.registerDataSetObserver(new EmptyViewObserver(this));

		this.listView.setOnScrollListener(new LoadMoreScrollListener(this));
		
		listView.init();
	}

	/**
	 * 
	 * loading method
	 * 
	 * @param page
	 *            页码
	 */
	public void loadPage(int page, boolean isClear) {
		
		if(!loaded){
			loaded = true;
		}
		
		System.out.println("refresh doNetWork = " + canLoad + "  isClear = " + isClear);
		
		// While a request is pending nothing happens. When offline, the view enters state 5 and
		// shows a toast and the empty or retry state without sending anything. Otherwise the
		// spinner is hidden if entries are already shown, and the request is sent.
		if(canLoad){

			if (!RegionHelper.isNetworkConnected(activity)) {

				state = 5;
				
				Toast.makeText(activity, activity.getString(R.string.netstate_notavaible), 100).show();
				this.showState(state);
				footer.setState(4);

				
			} else {

				if(comments.size() > 0){

					loadingLayout.setVisibility(View.GONE);
					
				} else if(comments.size() == 0){

				
				}
				requestComments(page, isClear);
			}
		}
		
	}

	/**
	 * Runs only when idle. The parent id is passed as the request's extra object, which comes back
	 * as paramInt in notifySuccess so the activity can drop the matching entries on both pages.
	 */
	public void deleteComment(String id, int parent) {
		
		if(canLoad){
			
			canLoad = false;
		
			Map<String, String> params = new HashMap<String, String>();

			params.put("id", id);
	
			RequestManager.getInstance().sendRequest(activity, true, params, parent, ServerConfig.deletePhotoCommentsAction,ServerConfig.deleteCommentUrl, this, true);
		}
	}
	
	/**
	 * Handles a failure of any action (load, delete or block) the same way: it sets state 5, shows
	 * a toast and calls showState, which re-enables loading and offers a retry when the list is
	 * empty.
	 */
	@Override
	public void notifyError(String action, VolleyError error, Map<String, String> params,
			boolean isSaveCache, Object paramInt) {

		state = 5;

		Toast.makeText(activity, activity.getString(R.string.error), 100).show();
		
		this.showState(state);
	}

	@Override
	public void notifySuccessWithCode(String url, JSONObject response, String code,
			Map<String, String> params, boolean cacheFile, Object paramInt) {

	}

	/**
	 * Dispatches on the action name. A load response updates the application's flags and the
	 * counts and sets pageMode. For example, 10 entries give pageMode 1 and 7 give pageMode 3.
	 * Page 1 replaces the list. The entries are staged, topId is taken from the last one, and
	 * mergePending runs. Any parse exception outside the inner try blocks falls to the outer catch
	 * and is shown as an error state.
	 */
	@Override
	public void notifySuccess(String action, JSONObject response,
			Map<String, String> params, boolean cacheFile, Object paramInt) {
			
		try {

			if (action.equals(ServerConfig.photoCommentAction + commentType)) {

				boolean newcmts = response.getBoolean("newcmts");
				final String leftmsgnew = response.getString("leftmsgnew");
				application.setLocked(newcmts);
				application.setNewChatFriend(leftmsgnew);
				
				commentCount = response.getInt("comments");
				
				replies = response.getInt("replies");
				
				JSONArray array = new JSONArray(response.getString("list"));
				
				if(array.length() < 10){
					pageMode = 3;
				}else{
					pageMode = 1;
				}			
				currentPage = requestPage;
				
				if(requestPage == 1){
					comments.clear();
				}
				
				Log.e("wzzn", "currentPage = " + currentPage + " array.length()  = " + array.length());
				
				for(int i = 0; i < array.length(); i ++){
					
					pendingComments.add(array.getJSONObject(i));

					if(i == array.length() - 1){
						topId = array.getJSONObject(i).getString("istop");
					}
				}
				
				mergePending();
			
			} else if (action.equals(ServerConfig.deletePhotoCommentsAction)) {
				canLoad = true;
				try {

					// isfalse 0 means the delete succeeded; a missing field or a non-integer
					// paramInt lands in the catch and shows a failure toast.
					int isfalse = response.getInt("isfalse");
					
					int parent = (Integer) paramInt;

					if (isfalse == 0) {

						parentActivity.removeReplies(parent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(activity, "删除评论失败", Toast.LENGTH_SHORT).show();
				}

			} else if (action.equals(ServerConfig.isBlackAction)) {
				
				canLoad = true;
				try {

					int isfalse = response.getInt("isfalse");

					if (isfalse == 0) {

						Toast.makeText(activity, "拉黑成功", Toast.LENGTH_SHORT).show();
						
						// The uid is read back from the parameters that blockUser sent, so it
						// matches the blocked user exactly.
						String uid = params.get("uid");
						
						parentActivity.onUserBlocked(uid);
					}
					else{
						Toast.makeText(activity, "拉黑失败", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(activity, "拉黑失败", Toast.LENGTH_SHORT).show();
				}

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			state = 5;
			Toast.makeText(activity, activity.getString(R.string.error), 100).show();
			this.showState(state);
		}
	}

	public PublicAlertDialog getDialogs(){
		return dialog;
	}
	
	/**
	 * Offers blocking only for entries whose ctype is not 1, whose uid differs from the logged-in
	 * user, and whose isblack is 0. The dialog is kept in a field so the activity can dismiss it
	 * in onPause. Returning false leaves the long press unconsumed. A missing key throws and is
	 * caught, so no dialog appears.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if(comments.get(position).getInt("ctype")!=1){
				//1回复我的  0评论我的
			comments.get(position).getString("id");
			final String uid=comments.get(position).getString("uid");
			final String sex=comments.get(position).getString("sex");
			
			int isblack=comments.get(position).getInt("isblack");
			
			comments.get(position).getInt("parent");
				if (this.application.getUid()!=null && this.application.getUid().equals(uid)) {
				} else {
					if(0==isblack){
		            dialog = new PublicAlertDialog(activity, R.style.flowerdialog);
					dialog.show();
					dialog.setTitleText("你确定要拉黑TA吗？");
					dialog.setMessageText(activity.getResources().getString(R.string.black_content_tishi));
					dialog.setPositiveText("确定");
					dialog.setNegativeText("取消");
					Button okbtn = (Button) dialog
							.findViewById(R.id.public_dialog_button_ok);
					Button cancelBtn = (Button) dialog
							.findViewById(R.id.public_dialog_button_cancel);
					 
					okbtn.setOnClickListener(new BlockConfirmListener(this, uid, sex));
					cancelBtn.setOnClickListener(new DismissClickListener(this));
			    }
				   
				}		
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
