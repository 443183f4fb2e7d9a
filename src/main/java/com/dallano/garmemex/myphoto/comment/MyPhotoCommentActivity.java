/*
 * Hosts two ListMyPhotoCommentView pages in a ViewPager for one photo. Page 0 is set up with
 * commentType 0 and page 1 with commentType 1, both using the sid and photoid extras. The tab
 * labels, the pager and currentTab are kept in step, and selecting a page loads it unless it
 * already holds entries. The pages call back through updateCounts, openAuthorPage, removeReplies
 * and onUserBlocked. This activity in turn edits their comments lists directly and notifies their
 * adapters, keeping commentTotal and replyTotal in step with the tab labels. Swipe-back is toggled
 * by drag direction and the current tab.
 */
package com.dallano.garmemex.myphoto.comment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.garmemex.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPhotoCommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,ResponseCallback{

	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	
	/**
	 * Index of the shown page, first read from the "whichview" extra and updated in
	 * onPageSelected; it is passed as which to updateCounts.
	 */
	int currentTab;
	
	TextView commentTab;

	TextView replyTab;

	private TextView thirdCountView;
	private TextView firthCountView;

	/**
	 * Last counts shown on the tabs; commentTotal is returned as the "comment" extra when the
	 * screen closes through the return button or back key.
	 */
	private int commentTotal;
	private int replyTotal;

	private String sid;
	
	/**
	 * X position of the last ACTION_DOWN, compared with move events to tell a right drag from a
	 * left one.
	 */
	float downX;
	
	/**
	 * Builds the screen: it creates the pages and tabs, wires the return button and the five
	 * bottom layouts to onClick, and hides the top tab bar.
	 */
	@SuppressLint("NewApi")
	private void closeActivity() {
		

		initTabs();
		Button btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
		
		firstLayout=(RelativeLayout)findViewById(R.id.relative_first);
		secondLayout=(RelativeLayout)findViewById(R.id.relative_sencode);
		thirdLayout=(RelativeLayout)findViewById(R.id.relative_third);
		fourthLayout=(RelativeLayout)findViewById(R.id.relative_four);
		RelativeLayout fifthLayout=(RelativeLayout)findViewById(R.id.relative_firth);
		secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdCountView = (TextView)findViewById(R.id.third_base_image_view_new);
		firthCountView = (TextView)findViewById(R.id.firth_base_image_view_new);
		
		fifthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		RelativeLayout tabTopLayout = (RelativeLayout) findViewById(
						R.id.tab_top_relative);

		tabTopLayout.setVisibility(View.GONE);
	}

	/**
	 * Each page is inflated and set up with its index as commentType, so sid and photoId must
	 * already be read, as onCreate does. Tab 0 is loaded directly and marked selected; any other
	 * tab goes through setCurrentItem, whose page-change callback does the loading.
	 */
	private void initTabs() {

		commentTab = (TextView) findViewById(R.id.tab_one);
		
		replyTab = (TextView) findViewById(R.id.tab_two);
		
		pager = (ViewPager) findViewById(R.id.viewpager);

		for (int i = 0; i < 2; i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.list_my_photo_comment_main, null);
			
			// pages keeps the inflated root, and later casts of pages entries rely on that root
			// being this ListMyPhotoCommentView itself.
			ListMyPhotoCommentView photoMainListView = (ListMyPhotoCommentView) view.findViewById(R.id.photo_comment_main);
			
			photoMainListView.setup(i, sid, photoId);
			
			pages.add(view);
		}
		
		pagerAdapter = new ViewPagerAdapter(pages);

		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(this);
		
		if(currentTab == 0){
			
			showDeviceError(currentTab);
			commentTab.setSelected(true);
		}
		else{
			pager.setCurrentItem(currentTab);
		}

		commentTab.setOnClickListener(this);
		replyTab.setOnClickListener(this);
	}
	
	public List<View> pages = new ArrayList<View>();
	
	/**
	 * Negative counts become 0. When which is 1 and the comment count differs from commentTotal,
	 * page 0 is reloaded from the start and scrolled to the top. For example, which 1, comments 5
	 * and commentTotal 4 trigger the reload. Then both totals and tab labels are overwritten.
	 */
	public void updateCounts(int which, int comments, int replies){
		
		if(comments < 0){
			comments = 0;
		}
		
		if(replies < 0){
			replies = 0;
		}
		
		System.out.println("which = " + which + "  this.comments = " + commentTotal);
		System.out.println("comments = " + comments);
		
		if(which == 1){
			
			if(comments != commentTotal){
				
				ListMyPhotoCommentView listView = (ListMyPhotoCommentView)pages.get(0);
				
		    	listView.loadPage(1, true);
		    	listView.listView.setSelection(0);
			}
		}
		
		commentTotal = comments;
		replyTotal = replies;
		
		commentTab.setText(getString(R.string.photo_pinglun)+ comments);
		replyTab.setText(getString(R.string.comment_huifu) + replies);
	}
	
	/**
	 * The extras are read before closeActivity because initTabs passes sid and photoId to each
	 * page's setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_comment);
		
		otherActivities.add(this);
		sid = this.getIntent().getExtras().getString("sid");
		
		photoId = this.getIntent().getExtras().getString("photoid");
		
		userId= this.getIntent().getExtras().getString("uid");
		
		goBackFrom = this.getIntent().getExtras().getString("goback");
		currentTab = this.getIntent().getExtras().getInt("whichview", 0);
		
		closeActivity();

		onScrollToClose(null);
	}
	
	/**
	 * Static, so all instances share one value and each onCreate overwrites it.
	 */
	public 	static String photoId;
	
	public 	static String userId;
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		RequestManager.getInstance().saveUuid(ServerConfig.photoCommentAction);
	}
	
	@Override
	public void notifyError(String action, VolleyError error, Map<String, String> params, boolean isSaveCache, Object extres) {
	
		super.notifyError(action, error, params, isSaveCache, extres);
	}
	
	@Override
	public void notifySuccess(String action, JSONObject response, Map<String, String> params, boolean isSaveCache, Object extres) {
		
	}

	/**
	 * Inserts the reply after the last page-0 entry whose parent matches. For example, parents
	 * [7,7,9] with parentCommentId 7 give index 1 and an insert at 2. If that entry is a comment
	 * (ctype 0), it and the reply are copied to the top of page 1. Otherwise, including when no
	 * match exists, the reply goes after the last page-1 entry with that parent. The reply count
	 * rises by one even when no page receives the reply.
	 */
	public void insertReply(JSONObject replyComment, int parentCommentId) {

		try {
			
			ListMyPhotoCommentView commentsView = (ListMyPhotoCommentView)pages.get(0);
			
			List<JSONObject> comments = commentsView.comments;
			
			int firstCommentIndex = -1;
			
			//首先按添加的的父评论ID 查找第一级评论
			for (int i = 0; i < comments.size(); i++) {

				firstCommentIndex = parentCommentId == comments.get(i).getInt("parent") ? i : firstCommentIndex;
			}
			
			//找到就插入第一级评论的后面
			if(firstCommentIndex != -1){
				
				comments.add(firstCommentIndex + 1, replyComment);
				
				commentsView.adapter.notifyDataSetChanged();
			}
			
			ListMyPhotoCommentView repliesView = (ListMyPhotoCommentView)pages.get(1);
			
			List<JSONObject> replies = repliesView.comments;
			
			int ctype = 1;
			
			if(comments.size() > 0){
				
				//首先看第一级评论的类型
				if(firstCommentIndex != -1){
	
					ctype = comments.get(firstCommentIndex).getInt("ctype");
				}
			}
			
			//如果是评论，连同该评论一起插到回复列表顶部
			if(ctype == 0 && firstCommentIndex != -1){
				
				replies.add(0, comments.get(firstCommentIndex));
				
				replies.add(1, replyComment);
			
				repliesView.adapter.notifyDataSetChanged();
				
			}else{

				int index = -1;
				//否则按父评论ID 查找回复列表中的位置
				for(int i = 0; i < replies.size(); i ++){
					
					index = parentCommentId == replies.get(i).getInt("parent") ? i : index;
				}
				
				if(index != -1){
					
					replies.add(index + 1, replyComment);
					repliesView.adapter.notifyDataSetChanged();
				}
			}
			
			//刷新计数
			updateCounts(currentTab, commentTotal, replyTotal + 1);
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the chat friend with status 1 and sets isblack to "1" on every entry of both pages
	 * from that uid. org.json's getInt parses the string, so onItemLongClick then reads 1 and
	 * stops offering the block dialog.
	 */
	public void onUserBlocked(String uid){
		
		if(app.getChatFriendList() != null){
			app.getChatFriendList().updateChatStatus(uid,1);
		}
		
		try{
			
			for(View v : pages){
				
				ListMyPhotoCommentView mainView =((ListMyPhotoCommentView)v);
				
				Iterator<JSONObject> list = mainView.comments.iterator();
				
				while(list.hasNext()){
	
					JSONObject o = list.next();
					
					if(!TextUtils.isEmpty(uid) && uid.equals(o.getString("uid"))){
	
						o.put("isblack", "1");
					}
				}
				
				mainView.adapter.notifyDataSetChanged();
			}	
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A drag to the right on tab 0 enables swipe-back. A drag left, or with no horizontal change,
	 * disables it unless a swipe is under way. The event is always passed on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		try{	
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				downX = ev.getX();
			}
			else if(ev.getAction() == MotionEvent.ACTION_MOVE){
				
				if(ev.getX() > downX){
	
					if(currentTab == 0 && !swipeEnabled){
		
						SwipeBackHelper.setSwipeBackEnable(this, true);
						swipeEnabled = true;
					}
				}else{
	
					if(swipeEnabled && !isSwiping){
						SwipeBackHelper.setSwipeBackEnable(this, false);
		
						swipeEnabled = false;
					}
				}
			}
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Mirrors the last value this class gave SwipeBackHelper, so the enable and disable calls are
	 * made only on a change.
	 */
	boolean swipeEnabled = true;
	
	/**
	 * Loads the first page with a cleared cursor and scrolls to the top unless the page was loaded
	 * and still holds entries; an empty page is reloaded every time it is shown.
	 */
	public void showDeviceError(int page_index){
		
		if(page_index == 0){
			
			ListMyPhotoCommentView listView = (ListMyPhotoCommentView)pages.get(0);
			
	    	if(listView.loaded && listView.comments.size() > 0){
	    		
	    	}else{
	    		
		    	listView.loadPage(1, true);
		    	listView.listView.setSelection(0);	    		
	    	}

		}else if(1 == page_index){

			ListMyPhotoCommentView listView = (ListMyPhotoCommentView)pages.get(1);
			
	    	if(listView.comments.size() > 0 && listView.loaded){
	    		
	    	}else{

		    	listView.loadPage(1, true);
		    	listView.listView.setSelection(0);	    		
	    	}
		}
	}

	/**
	 * On both pages, removes every entry whose parent matches, counting ctype 0 as comments and
	 * others as replies. Page 0 lowers commentTotal by at least 1, and page 1 lowers replyTotal by
	 * its removed replies. Page 1's update sees page 0's new totals. A page left with fewer than 6
	 * entries while pageMode is 1 is reloaded.
	 */
	public void removeReplies(int parent){

		for(int i = 0; i < 2; i ++){

			ListMyPhotoCommentView listView = (ListMyPhotoCommentView)pages.get(i);

			int removedComments = 0;

			int removedReplies = 0;

			try{

				Iterator<JSONObject> it = listView.comments.iterator();

				while(it.hasNext()){

					JSONObject comment = it.next();

					if(parent == comment.getInt("parent")){

						it.remove();

						if(comment.getInt("ctype") == 0){
							removedComments ++;
						}else{
							removedReplies ++;
						}

						listView.adapter.notifyDataSetChanged();
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}

			if(i == 0){

				//至少减去一条评论
				if(removedComments == 0){
					removedComments = 1;
				}

				updateCounts(currentTab, commentTotal - removedComments, replyTotal);
			}else{

				updateCounts(currentTab, commentTotal, replyTotal - removedReplies);
			}

			if(listView.comments.size() < 6 && listView.pageMode == 1){
				listView.loadPage(1, true);
			}
		}
	}

	/**
	 * Refreshes the header badges from the application's locked flag and new chat friend value;
	 * pages call it after each merge, and onResume makes the same call.
	 */
	public void openAuthorPage(){

		updateHeaderViews(thirdCountView,secondTabBadge,app.isLocked(),app.getNewChatFriend(),firthCountView,getCurrentTab());
	}
	
	@Override
	public void onPageScrollStateChanged(int paramInt) {
		
		
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat,
			int paramInt2) {}

	
	/**
	 * Loads the newly shown page if needed and swaps the tab highlight. Swipe-back is enabled on
	 * tab 0 and disabled elsewhere unless a swipe is in progress.
	 */
	@Override
	public void onPageSelected(int page_index) {
		
		currentTab = page_index;
		
		showDeviceError(page_index);
		
		if (page_index==0) {
			
			commentTab.setSelected(true);
			replyTab.setSelected(false);
			
		} else if (1 == page_index) {
			
			replyTab.setSelected(true);
			commentTab.setSelected(false);
		}
		
		if(currentTab == 0 && !swipeEnabled){

			SwipeBackHelper.setSwipeBackEnable(this, true);
 
			swipeEnabled = true;
		}
		else if(currentTab != 0 && swipeEnabled && !isSwiping){

			SwipeBackHelper.setSwipeBackEnable(this, false);
 
			swipeEnabled = false;
		}
	}

	

	/**
	 * Result code 201 carries a new reply as JSON. Its cid and black are copied to id and isblack,
	 * the keys that list entries use, and the reply is inserted under the "parent" extra. Any
	 * failure while doing so finishes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (resultCode) {
		
		case 201:
			try{
				if (null != intent) {
					int comment = intent.getExtras().getInt("parent");
					
					String jsonStr = intent.getExtras().getString("content");
		
					JSONObject reply = new JSONObject(jsonStr);
					
					reply.put("id", reply.getString("cid"));
					
					reply.put("isblack", reply.getInt("black"));
					
					this.insertReply(reply, comment);
				}
			}catch(Exception e){
				
				this.finish();
			}
			break;
			
		default:
			break;
		}
	}
	private String goBackFrom = "";
	
	/**
	 * The bottom layouts map to switchTab indexes, with third mapped to 3 and four to 2. The
	 * return button sends result 100 with commentTotal. The two tab labels switch pages and scroll
	 * to the top. The top-right button requires a network connection and opens either this screen
	 * again or the login screen, passing sid, photoId and the user id.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.relative_first:
				
				switchTab(0);
				
				break;
			case R.id.relative_sencode:
				switchTab(1);
				break;
			case R.id.relative_third:
				switchTab(3);
				
				break;
			case R.id.relative_four:
				switchTab(2);
				
				break;
			case R.id.relative_firth:
				switchTab(4);
				
				break;
			case R.id.btn_return:
				
				Intent intent = new Intent();
				intent.putExtra("comment", commentTotal);
				setResult(100, intent);
				finish();
				
				break;
				
			case R.id.tab_one:
				
				pager.setCurrentItem(0);
				
				ListMyPhotoCommentView listView = (ListMyPhotoCommentView)pages.get(0);
				
				if(listView.listView != null){
					listView.listView.setSelection(0);
				}
				
				break;
			case R.id.tab_two:
				
				pager.setCurrentItem(1);
				
				ListMyPhotoCommentView repliesView = (ListMyPhotoCommentView)pages.get(1);
				
				if(repliesView.listView != null){
					repliesView.listView.setSelection(0);
				}
				
				break;
					
			
			case R.id.tab_top_right_button:
				
				boolean islogin = app.isLoggedIn();
			
				if(RegionHelper.isNetworkConnected(this)){
						
					if(islogin){
					
						
						Intent commentIntent = new Intent(MyPhotoCommentActivity.this,
								MyPhotoCommentActivity.class);
			
						Bundle bundle = new Bundle();
			
						ArrayList<String> postions=new ArrayList<String>();
						postions.add(0, sid);
						postions.add(1, photoId);
						postions.add(2, app.getUid());
						
						bundle.putStringArrayList("data", postions);
						commentIntent.putExtras(bundle);
						startActivity(commentIntent);
					}
					else{
						
						Intent loginIntent = new Intent(MyPhotoCommentActivity.this,
								LoginActivity.class);
			
						Bundle bundle = new Bundle();
			
						ArrayList<String> postions=new ArrayList<String>();
						postions.add(0, sid);
						postions.add(1, photoId);
						
						postions.add(2, app.getUid());
						
						bundle.putString("type", "photo_comment");
						bundle.putStringArrayList("data", postions);
						loginIntent.putExtras(bundle);
						startActivity(loginIntent);
					}
				}
			
				break;
				
			default:
				break;
		}
	}
	/**
	 * Only when the screen was opened with goback "photomanager" does the back key return result
	 * 100 with commentTotal, the same as the return button; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
	
		if (paramInt == KeyEvent.KEYCODE_BACK
				&& "photomanager".equals(goBackFrom)) {
			
			Intent intent = new Intent();
			intent.putExtra("comment", commentTotal);
			setResult(100, intent);
			finish();
			return false;
		}
	   
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	/**
	 * Dismisses any block dialog a page still holds, so it does not stay open while the activity
	 * is paused.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPause(this);
		
		for(View v : pages){
			
			ListMyPhotoCommentView mainView =((ListMyPhotoCommentView)v);
			
			PublicAlertDialog dialog= mainView.getDialogs();
			if (null != dialog) {
				dialog.dismiss();
			}
		}		
	}

	/**
	 * Repeats openAuthorPage's header refresh so badges changed on other screens are shown on
	 * return.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		StatService.onResume(this);
		
		boolean isfriendrequestnew = app.isLocked();			 
		
		String leftmsgnew = app.getNewChatFriend();
		
		updateHeaderViews(thirdCountView,secondTabBadge,isfriendrequestnew,leftmsgnew,firthCountView,getCurrentTab());
	}
}
