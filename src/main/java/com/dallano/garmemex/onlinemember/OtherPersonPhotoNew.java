/*
 * Shows another member's photos in a swipeable pager, with a profile card, a comment count and a
 * bottom tab bar. onCreate reads the target uid, photo id and delete flag from the intent, then
 * calls loadProfile, which sends the lookPhotoAction request with this activity as the callback.
 * notifySuccess parses the reply into fields and photoList, then showPhotoContent fills the card
 * and showUpgradeDialog builds the pager at currentIndex. The isRight flag gates the comment, chat
 * and author clicks until a non-empty photo list has been parsed. EventBus delivers
 * updateCommentsNum between the register call in onCreate and the unregister call in onDestroy.
 */
package com.dallano.garmemex.onlinemember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.message.MessageRequester;
import com.dallano.garmemex.bean.ActivityTarget;
import com.dallano.garmemex.bean.AddressInfo;
import com.dallano.garmemex.bean.value.CodeValue;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.userdefind.view.InfinitePagerAdapter;
import com.dallano.garmemex.userdefind.view.InfiniteViewPager;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照片墙附件得用户的照片页面
 */
public class OtherPersonPhotoNew extends BaseActivity implements View.OnClickListener{
	/**
	 * Starts as the "uid" intent extra and is overwritten by the reply's "sid", so later requests
	 * and extras use the server's value.
	 */
	private String ownerId;
	/**
	 * Registered in activityTargets in onCreate under ownerId as key, and removed again in
	 * onDestroy.
	 */
	private ActivityTarget photoHelper;
	private boolean isRight;// 返回的包是否完好

	/**
	 * Index into photoList of the photo matching the incoming photo id; it drives the comment
	 * count, currentPhotoId, the pager's start page and updateCommentsNum.
	 */
	int currentIndex = 0;//当前图片下标
	/**
	 * Photo id of the entry at currentIndex, set in showPhotoContent and sent as "photoid" to
	 * PhotoCommentActivity.
	 */
	String currentPhotoId = "";//当前图片id

	public TextView thirdView;
	private String faceUrl;
	private String nickname;
	private String sex;
	private String education;
	TextView commentCountText;
	private String age;
	private String district;
	private String isSincere;
	private String ownerSex;
	ImageView commentIcon;
	private boolean hasNewComments;
	private String leftMsgNew;
	private String salary;
	private int certState; // 0 没认证 1 已认证
	private int photoCount; // 条数
	private boolean isCurrentPhoto;
	private String height;
	private int status;
	private String placeText;
	private String vocation;
	private TextView nicknameView;
	private TextView educationView;
	private TextView secondLineView;

	private TextView authorView;
	private TextView qualificationView;
	private TextView sayHelloView;
	private TextView worksView;
	private TextView sendCodeText;
	private TextView fourthView;
	private ImageView certBadge;
	private Button chatButton;
	RelativeLayout commentLayout;
	private LinearLayout sendCommentLayout;
	ProgressBar progressBar;
	private InfiniteViewPager photoPager;
	private LinearLayout commentClickLayout;
	private View headCard;
	TextView descriptionView;
	TextView reportView;
	private String otherName;
	private String otherIsSincere;
	private String otherFace;
	private String sincereCmt;
	private String sincereMsg;
	/**
	 * Reply's "ischat" value; "0" makes the chat button send a chat request, and onNewMessage
	 * flips it to "1".
	 */
	private String chatState;
	/**
	 * Reply's "isblack" value; checkBlocked treats 1, 2 and 3 as blocked.
	 */
	private int blackState;
	private String photoId;
	private TextView heightView;
	/**
	 * Reply's "isfalse" value; 3 or 4 sends the user to RestrickActivity instead of the photo
	 * page.
	 */
	private int isFalse;
	/**
	 * "flaggotophotodel" intent extra, 0 when absent; with 1, a requested photo missing from the
	 * reply closes this page.
	 */
	int delFlag;
	boolean requesting;
	/**
	 * AddressInfo fields hold photo data here: city is "pathsrc", district is "imgDescrip",
	 * distance is the comment count and address is the photo id.
	 */
	List<AddressInfo> photoList = new ArrayList<AddressInfo>();
	/**
	 * Network state is read once per click; some tabs and actions only proceed when connected or
	 * logged in, and otherwise show the network dialog or the login page.
	 */
	public void onClick(View v) {
		boolean hasLogin = app.isLoggedIn();
		boolean flag = RegionHelper.isNetworkConnected(this);
		switch (v.getId()) {
		case R.id.relative_first:
			
			if (flag) {
				app.setPhotoFlag(false);
				app.setTabActive(true);//设置tab是否点击
				switchTab(0);
			} else {
				showNetworkErrorDialog(this);
			}

			break;
		case R.id.relative_sencode:
			
			if (flag) {
				if (!hasLogin) {
					Intent intent=new Intent(this, LoginActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
		
					app.setPhotoFlag(false);
					app.setTabActive(true);
					switchTab(1);
					
				}
			} else {
				showNetworkErrorDialog(this);
			}

			break;
		case R.id.relative_third:
			
		if (flag) {
			if (!hasLogin) {
				Intent intent=new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			} else {
				app.setPhotoFlag(false);
				app.setTabActive(true);
				switchTab(3);
			}
		} else {
			showNetworkErrorDialog(this);
		}
			break;
		case R.id.relative_four:
			// Only this tab clears the photos and resets isRight before switching, so gated clicks
			// ignore the stale data.
			if (flag) {
				app.setNetworkType(2);
				photoList.clear();
				// photoPager is only assigned once showUpgradeDialog runs, so it may still be null
				// here.
				if (photoPager != null && photoPager.getAdapter() != null) {
					photoPager.getAdapter().notifyDataSetChanged();
				}
				isRight = false;
				switchTab(2);
			} else {
				showNetworkErrorDialog(this);
			}
			break;

		case R.id.relative_firth:
			switchTab(4);
			break;
		case R.id.qtrz:
			// Opens the author page only after photos loaded and when the owner is both sincere
			// ("1") and certified (certState 1); logged-out users go to login.
			if (isRight && "1".equals(isSincere) && 1 == certState) {
				if (!app.isLoggedIn()) {
					goToLogin();
				} else {
					if (!"1".equals(isSincere)) {
						Toast.makeText(getApplicationContext(),
								getText(R.string.not_author_hint),
								Toast.LENGTH_SHORT).show();
					} else {
						MessageRequester.openAuthorPage(this,
								ownerId, ownerSex, app);
					}
				}
			}
			break;
		case R.id.jubao:
			if (app.isLoggedIn()) {

				// Reporting needs login and a face flag of "1"; without the flag the user is sent
				// to RegisterThird first.
				if (!"1".equals(app.getFaceFlag())) {
					startActivity(new Intent(this, RegisterThird.class));
					return;
				}
				// Disabled so repeated taps cannot start several report screens; onResume enables
				// it again.
				reportView.setClickable(false);
				Intent intent = new Intent(
						getApplicationContext(), SecondBlackUtils.class);
				intent.putExtra("malili", ownerId);
				startActivity(intent);
			} else {
				goToLogin();
			}
			break;
		case R.id.photo_photo_pinglun_ll:
		case R.id.photo_photo_pinglun:
				if (isRight) {
					// 判断：是否有评论，如果有评论，则进入评论展示页，如果没评论，则进入评论发送页。
					handleComment(hasLogin);
				}
			break;
		case R.id.send_photo_photo_pinglun:
			if (isRight) {
				if (!hasLogin) {
					goToLogin();
				} else {

					// The checks run in order: login, own photo, block state, face flag, sincerity
					// requirement, and only then the send screen.
					if (!TextUtils.isEmpty(app.getUid())
							&& !TextUtils.isEmpty(ownerId)
							&& app.getUid().equals(ownerId)) {
						Toast.makeText(getApplicationContext(), "不能评论自己的照片哦", Toast.LENGTH_SHORT).show();
					} else {
						boolean isBlacked=checkBlocked(blackState, R.string.comment_black);
						if (!isBlacked) {
							if (!"1".equals(app.getFaceFlag()))
							{
								startActivity(new Intent(
										this, RegisterThird.class));
								return;
							}

							// When the owner requires sincerity for comments ("sincerecmt" is "1")
							// and the viewer lacks it, a dialog is shown instead.
							if ("1".equals(sincereCmt)
									&& !"1".equals(app.getSincerity())) {
								showCommentDialog(false);
								return;
							}
							// 增加滑动判断
							app.setPhotoFlag(false);
							Intent intent = new Intent(this,
									CommentSendActivity.class);
							Bundle bd = new Bundle();
							// Positional payload for CommentSendActivity: owner id, id of the
							// photo at pickIndex, viewer uid, then the source tag.
							ArrayList<String> dataList = new ArrayList<String>();
							dataList.add(0, ownerId);
							dataList.add(
									1,
									((AddressInfo) photoList.get(pickIndex))
											.getAddress());
							dataList.add(2, app.getUid());
							dataList.add(3, "OtherPersonPhoto");// 类型添加
							bd.putStringArrayList("data", dataList);
							intent.putExtras(bd);
							startActivity(intent);
						}
					}
				}

			}
			break;
		case R.id.other_person_siliao:
			if (isRight) {
	        	//开始聊天
				StatService.onEvent(this, "photo_click_chat", "pass", 1); 
				if (!hasLogin) {
					Intent intent=new Intent(this, LoginActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}else{
					// The viewer's sex code maps "0" to "女" and anything else to "男", then is
					// compared with the owner's "sex" string; for example, viewer "0" and owner
					// "女" gets the same-sex toast and no chat.
					String mySex=app.getSex();
					mySex=("0".equals(mySex)?"女":"男");
					if(mySex.equals(ownerSex)){

						Toast.makeText(this, this.getResources().getString(R.string.sex_tishi), Toast.LENGTH_SHORT).show();
						
					}else{
						if (!"1".equals(app.getFaceFlag()))
						{
							startActivity(new Intent(
									this, RegisterThird.class));
							return;
						}
						boolean isBlacked=checkBlocked(blackState, R.string.comment_black);
						if (!isBlacked) {
							// Same sincerity rule as for comments, but keyed on "sinceremsg", and
							// the dialog is shown in its chat form.
							if ("1".equals(sincereMsg)
									&& !"1".equals(app.getSincerity())) {
								showCommentDialog(true);
								return;
							}
					        // chatState "0" sends a chat request through MessageRequester tagged
					        // with the current photo id. Any other value, including the "1" set by
					        // onNewMessage, opens ChatActivity directly.
					        if ("0".equals(chatState)) {
					        	// Photo id of the entry at pickIndex, trimmed, tags the chat
					        	// request.
					        	AddressInfo ai = (AddressInfo) photoList.get(pickIndex);
					        	String addrId = ai.getAddress().toString().trim();
					        	
								MessageRequester.getInstance().requestChat(this, app, ownerId, nickname, ownerSex, status,addrId);
							}else{
								Intent i=new Intent(this, ChatActivity.class);
								i.putExtra("uid", ownerId);
								i.putExtra("issincere", otherIsSincere);
								i.putExtra("othername", otherName);
								i.putExtra("otherface", otherFace);
								startActivity(i);
							}
						}
						
					}
					
				}
			}

			break;

		default:
			break;
		}
	}
	/**
	 * Decides between writing and reading comments by comparing the count label with the "no
	 * comments" string, which showPhotoContent and updateCommentsNum set when the count is 0. An
	 * equal label runs the same checks as the send button before opening CommentSendActivity. Any
	 * other label opens PhotoCommentActivity.
	 */
	private void handleComment(boolean isLogin) {
		if(getText(R.string.photo_q_s_f).toString().trim().equals(commentCountText.getText().toString().trim())){
			if (!isLogin) {//没登录调转 登录页面 
				goToLogin();
			} else {
				//用户登录
				if (!TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(ownerId) && app.getUid().equals(ownerId)) {
					//判断是否是 自己
					Toast.makeText(getApplicationContext(), "不能评论自己的照片哦", Toast.LENGTH_SHORT).show();
				} else {
					//判断用户是否注册可以请求接口
					if (!"1".equals(app.getFaceFlag())) {
						startActivity(new Intent(this, RegisterThird.class));
					} else {
						//判断是否是黑名单用户
						boolean isBlacked=checkBlocked(blackState, R.string.comment_black);
						if (!isBlacked) {
							if ("1".equals(sincereCmt) && !"1".equals(app.getSincerity())) {
								//show 提示对话框
								showCommentDialog(false);
							} else {
								// 增加滑动判断
								app.setPhotoFlag(false);
								Intent intent = new Intent(this,CommentSendActivity.class);
								Bundle bd = new Bundle();
								ArrayList<String> dataList = new ArrayList<String>();
								dataList.add(0, ownerId);
								dataList.add(1,((AddressInfo) photoList.get(pickIndex)).getAddress());
								dataList.add(2, app.getUid());
								dataList.add(3, "OtherPersonPhoto");// 类型添加
								bd.putStringArrayList("data", dataList);
								intent.putExtras(bd);
								startActivity(intent);
							}
						}
					}
				}
			}
		}else{
			Intent intent = new Intent(this, PhotoCommentActivity.class);
			intent.putExtra("sid", ownerId);
			// The position is 1-based; currentIndex 2 is sent as "3".
			intent.putExtra("position", String.valueOf(currentIndex+1));
			intent.putExtra("photoid", currentPhotoId);
			startActivity(intent);
		}
	}

	/**
	 * Hides the description and comment area and shows the spinner until notifySuccess or
	 * notifyError hides it again. An empty uid still sends a request, with "uid" mapped to "".
	 */
	private void loadProfile(String uid,String url)
	{
		descriptionView.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		requesting = false;
		Map map = new HashMap();
		map.put("uid", uid);
		RequestManager
		.getInstance()
		.sendRequest(
				appContext,false, map,false,
				ApiConstants.lookPhotoAction, url, OtherPersonPhotoNew.this,true);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registrations made in onCreate: the activity target and the EventBus
		// subscription.
		activityTargets.remove(photoHelper);
		BaseActivity.finishActivity(this);
		startPushIfNeeded();
		EventBus.getDefault().unregister(this);
		System.gc();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
		// Undoes the click lock set when the report screen was opened.
		if (reportView != null)
		{
			reportView.setClickable(true);
		}
		updateHeaderViews(thirdView, sendCodeText, app.isLocked(),
				app.getNewChatFriend(), fourthView, getCurrentTab());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// An open image preview is closed so it does not outlive the paused screen.
		if (ImagePreviewManager.getInstance().isShowing()) {
			ImagePreviewManager.getInstance().dismiss();
		}
		StatService.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherperson_photo_main);
		// When the stack already holds ApiConstants.connectTimeout or more activities, the oldest
		// is finished before this one is added.
		if (activityStack.size() >= ApiConstants.connectTimeout) {
			finishFirstActivity();
		}
		activityStack.add(this);
		app.setPhotoLoaded(false);
			// getExtras() is dereferenced directly, so the intent must carry extras.
			ownerId = getIntent().getExtras().getString("uid");
		photoHelper = new ActivityTarget();
		photoHelper.setKey(ownerId);
		photoHelper.setActivity(this);
		activityTargets.add(photoHelper);
		
		photoId = getIntent().getStringExtra("photoid");// 接收界面传值进行比较，请求接口后显示
		delFlag = getIntent().getExtras().getInt("flaggotophotodel");
		// Views must be bound before loadProfile, because loadProfile and the response handlers
		// touch them.
		bindViews();
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		// With no network, no request is sent and the page keeps the bound views without data.
		if (RegionHelper.isNetworkConnected(this)) {
			if (ownerId != null && !"".equals(ownerId)) {
				System.out.println("oncreate uid");
				app.setTabActive(false);
				loadProfile(ownerId, ApiConstants.zoneIndexUrl);
			} else {
				loadProfile("", ApiConstants.zoneIndexUrl);
				app.setTabActive(false);
			}
			
		}
		// Subscribes updateCommentsNum for CodeValue events; onDestroy unregisters it.
		EventBus.getDefault().register(this, "updateCommentsNum", CodeValue.class);
	}
	
	private void bindViews()
	{
		descriptionView = (TextView) findViewById(R.id.photo_desiption);
		// An alpha of 125 out of 255 makes the description background about half transparent.
		descriptionView.getBackground().setAlpha(125);
		commentIcon = (ImageView) findViewById(R.id.sha_fa_iv);
		commentLayout = (RelativeLayout) findViewById(R.id.ll_pinglun);
		
		headCard = findViewById(R.id.other_head_card);
		commentCountText = (TextView) findViewById(R.id.photo_photo_pinglun);
		LinearLayout footLayout = (LinearLayout) findViewById(R.id.tab_button_id);
		footLayout.setVisibility(View.VISIBLE);
		commentClickLayout = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ll);
		commentClickLayout.setOnClickListener(this);
		sendCommentLayout = (LinearLayout) (findViewById(R.id.send_photo_photo_pinglun));
		sendCommentLayout.setOnClickListener(this);
		commentCountText.setOnClickListener(this);

		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		sendCodeText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdView = (TextView) findViewById(R.id.third_base_image_view_new);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		nicknameView = (TextView) findViewById(R.id.nickname_temps);
		educationView = (TextView) findViewById(R.id.tv_educational);
		secondLineView = (TextView) findViewById(R.id.card_second_line);
		authorView = (TextView) findViewById(R.id.author_temps);
		qualificationView = (TextView) findViewById(R.id.qtrz);
		qualificationView.setOnClickListener(this);
		sayHelloView = (TextView) findViewById(R.id.sayhello);
		sayHelloView.setOnClickListener(this);
		
		// The greeting and works views stay hidden on this page, and the top tab bar is hidden at
		// the end of this method.
		sayHelloView.setVisibility(View.GONE);
		chatButton=(Button) findViewById(R.id.other_person_siliao);
		chatButton.setOnClickListener(this);
		worksView = (TextView) findViewById(R.id.works_temps);
		worksView.setVisibility(View.GONE);
		certBadge = (ImageView) findViewById(R.id.renzheng_card);
		RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);

		fourthView = (TextView) findViewById(R.id.firth_base_image_view_new);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reportView = (TextView)findViewById(R.id.jubao);
		reportView.setOnClickListener(this);
		heightView = (TextView) findViewById(R.id.new_height_tv);
		
		firthLayout.setOnClickListener(this);
		RelativeLayout tabTopRelative = (RelativeLayout) findViewById(R.id.tab_top_relative);
		tabTopRelative.setVisibility(View.GONE);
		
	}
	
	private void goToLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", "1");
		startActivity(intent);
	}
	
	/**
	 * On failure the spinner is hidden; the isRight flag and photo list keep their previous
	 * values.
	 */
	@Override
	public void notifyError(String action, VolleyError error,
			  Map params, boolean isPost, Object item)
	{
		super.notifyError(action, error, params, isPost, item);
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void notifySuccessWithCode(String action, JSONObject response,
			  String code, Map params, boolean isPost, Object item)
	{
		super.notifySuccessWithCode(action, response, code, params, isPost, item);

	}
	
	/**
	 * Only lookPhotoAction replies are handled. Each JSON getter throws on a missing key, which
	 * jumps to the catch, shows the error toast and leaves later fields at their previous values.
	 */
	@Override
	public void notifySuccess(String action, JSONObject response,
			  Map params, boolean isPost, Object item)
	{
		super.notifySuccess(action, response, params, isPost, item);
		progressBar.setVisibility(View.GONE);
		boolean isLookPhoto = action.equals(ApiConstants.lookPhotoAction);
		try
		{
			if (isLookPhoto)
			{				
				isFalse = response.getInt("isfalse");
				System.out.println("isfalse:" + isFalse);
				// For 3 or 4 no other field is parsed; showPhotoContent then redirects.
				if (isFalse == 3 || isFalse == 4)
				{
					showPhotoContent();
					
				}
				else
				{						
					JSONArray array = new JSONArray(response.getString("list"));
					faceUrl = response.getString("face_160");
					nickname = response.getString("nickname").trim();
					sex = response.getString("sex");
					education = response.getString("education");
					salary = response.getString("salary");
					ownerSex = sex;
					ownerId = response.getString("sid");
					age = response.getString("age");
					district = response.getString("place");
					certState = response.getInt("iscert");
					isSincere = response.getString("issincere");
					hasNewComments = response.getBoolean("newcmts");
					leftMsgNew = response.getString("leftmsgnew");
					setNewCmts(hasNewComments);
					setLeftMsg(leftMsgNew);
					int tabTo = response.getInt("answer");
					setCurrentTab(tabTo);
					int postion = response.getInt("extension");
					setPosition(postion);
					height = response.getString("height");
					status = response.getInt("status");
					placeText = response.getString("place");
					vocation = response.getString("vocation");
					blackState = response.getInt("isblack");
					chatState = response.getString("ischat");
					sincereCmt = response.getString("sincerecmt");
					sincereMsg = response.getString("sinceremsg");
					
					// These values are discarded, but a missing key still throws and takes the
					// error path.
					response.getString("lat");
					response.getString("lng");
					response.getInt("islogin");

					// An empty list keeps the old photos and isRight, shows a toast and fills only
					// the profile card.
					if (array.length() != 0) {
						photoList.clear();
						currentIndex = 0;
						for (int i = 0; i < array.length(); i++) {
							JSONObject eachJson = array.getJSONObject(i);
							AddressInfo message = new AddressInfo();
							message.setCity(eachJson.getString("pathsrc"));
							message.setDistrict(eachJson.getString("imgDescrip"));
							message.setDistance(eachJson.getInt("comments"));
							message.setAddress(eachJson.getString("photoid"));
							photoList.add(message);
							
								// Photo id "0" selects the first photo. Otherwise the matching id
								// wins: for ids ["5","17","9"] and photoId "17", currentIndex
								// becomes 1. With no match, currentIndex stays 0 and
								// isCurrentPhoto is not set to true.
								if ("0".equals(photoId)) {
									currentIndex = 0;
									isCurrentPhoto = false;
								} else {
									String s = array.getJSONObject(i).getString("photoid");
									if (s.equals(photoId)) {
										currentIndex = i;
										isCurrentPhoto = true;
									}
								}
						}
						// Set only after the whole list parsed, which enables the gated clicks.
						isRight = true;
						showPhotoContent();
						
					} else {
						Toast.makeText(getApplicationContext(), "该用户没有上传照片", Toast.LENGTH_SHORT).show();
						showProfile();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检查是否是黑名单用户
	 * @param blackState
	 * @param showBlockView
	 */
	private boolean checkBlocked(int blackState, int showBlockView) {
		Logger.info("TAG", "isfalse = "+ isFalse);
		boolean isBlacked=true;
		if(1 == blackState) {
			Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT).show();
		}else
			if(2 == blackState) {
			Toast.makeText(this, R.string.comment_blakced, Toast.LENGTH_SHORT).show();
		}else
			if(3 == blackState) {
			Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT).show();
		}else{
			isBlacked=false;
		}
			return isBlacked;
	}

	/**
	 * 个人头像信息展现
	 */
	private void showProfile()
	{
		try
		{
			headCard.setVisibility(View.VISIBLE);
			// Status 1 colours the nickname as online; other values use the offline colour.
			if (1 == status)
			{
				nicknameView.setTextColor(getResources().getColor(
						R.color.online_textred));

				nicknameView.setText(nickname);
			}
			else
			{
				nicknameView.setTextColor(getResources().getColor(
						R.color.unonline_text_color));
				nicknameView.setText(nickname);
				
			}
			secondLineView.setVisibility(View.VISIBLE);

			secondLineView.setText(placeText + "  |  " + "职业:"
					+ vocation);
			educationView.setText(height);
			heightView.setVisibility(View.VISIBLE);

			worksView.setVisibility(View.GONE);
			// The last character of age is dropped before "岁" is appended; an empty age throws,
			// and the catch leaves the rest of the card unchanged.
			heightView.setText(sex + "  |  "
					+ age.subSequence(0, age.length() - 1) + "岁" + "  |  "
					+ height + "  |  " + education);
			authorView.setTextColor(getResources().getColor(
					R.color.new_coffer_color));
			if ("1".equals(isSincere))
			{
				authorView.setText(R.string.author_member);
			}
			else
			{
				authorView.setText(R.string.author_nomember);
				qualificationView.setVisibility(View.GONE);
				
			}
			certBadge.setVisibility(View.VISIBLE);
			String Isgenuine = isSincere;
			// A null isSincere throws here and is caught; "0" gets one badge and every other value
			// the certified badge.
			if (Isgenuine.equals("0"))
			{
				certBadge.setBackgroundResource(R.drawable.jingshi);
			}
			else
			{
				certBadge.setBackgroundResource(R.drawable.renzheng);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Photo index read by the comment-send and chat-request paths; this class assigns it nothing
	 * but its initial 0.
	 */
	int pickIndex=0;
	
	private void showPhotoContent()
	{
		// Restricted profiles open RestrickActivity and close this page without touching the
		// views.
		if (isFalse == 3 || isFalse == 4) {
			Intent intent = new Intent(getApplicationContext(), RestrickActivity.class);
			intent.putExtra("isOther", true);
			intent.putExtra("isfalse", isFalse);
			startActivity(intent);
			finish();
		} else {
			photoCount = photoList.size();
			if (photoCount <= 0) {
				Toast.makeText(getApplicationContext(), getText(R.string.user_zero_photo).toString(), Toast.LENGTH_SHORT).show();
			}
			
			// Reached when the page was opened for a deleted photo the reply no longer lists.
			// CountLabel(2, photoId) is posted, and the member page is opened. finish() does not
			// return, so the view setup below still runs.
			if (!isCurrentPhoto && 1==delFlag) {//如果是从照片墙点击进来，并且是删除的照片，关闭照片浏览页面，刷新照片墙页面
				EventBus.getDefault().post(new CountLabel(2, photoId));
				finish();
				openBlackMember(nickname, isSincere.equals("1") , age, education , district +"  |  职业:" + vocation, faceUrl, ownerId, hasNewComments, leftMsgNew, status==1, false, 1, height, sex);
			}
			
			// A count of 0 shows the sofa icon and the "no comments" text that handleComment tests
			// for.
			if (((AddressInfo) photoList.get(currentIndex)).getDistance() == 0) {
				commentCountText.setText(getText(R.string.photo_q_s_f));
				commentIcon.setBackgroundResource(R.drawable.shafa);
			} else {
				commentIcon.setBackgroundResource(R.drawable.pinglunnum);
				commentCountText.setText(((AddressInfo) photoList.get(currentIndex)).getDistance()+ "");
			}
			currentPhotoId = ((AddressInfo) photoList.get(currentIndex)).getAddress().toString();
			showProfile();
			
			// 设置Footerview
			updateHeaderViews(thirdView, sendCodeText, hasNewComments, leftMsgNew,	fourthView, getCurrentTab());
			if (photoList.size() > 0) {
				// Built from photo 0, not currentIndex: three photos give "(1/3)" followed by the
				// first photo's description.
				descriptionView.setText("(" + (1) + "/" + photoList.size()+ ")" + "  "+ ((AddressInfo) photoList.get(0)).getDistrict().trim());
			}
			
			chatButton.setVisibility(View.VISIBLE);
			// The pager is built last, after the card and footer views are filled.
			showUpgradeDialog();
		}
	}
	PagerAdapter pagerAdapter;
	public void startPushIfNeeded(){}
	/**
	 * Builds the pager only when photos exist. The pager gets an InfinitePagerAdapter around a
	 * PhotoNewPagerAdapter plus a page listener, and opens at currentIndex. Any exception is
	 * printed and the pager is left as it was.
	 */
	public void showUpgradeDialog()
	{
		try{
			photoPager = (InfiniteViewPager) findViewById(R.id.otherPhoto);

			if (photoList.size() > 0) {
			photoPager.setAdapter(new PhotoNewPagerAdapter(this));
			pagerAdapter = new InfinitePagerAdapter(new PhotoNewPagerAdapter(this));
			photoPager.setAdapter(pagerAdapter);
			photoPager.setOnPageChangeListener(new PhotoNewPageChangeListener(this));
			photoPager.setCurrentItem(currentIndex);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// After recreation photoList is a new empty list, so isRight stays false until data loads
		// again; otherwise the gated clicks would index an empty list.
		isRight = savedInstanceState.getBoolean("isRight") && !photoList.isEmpty();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("isRight", isRight);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// An open preview consumes the key and is dismissed instead of the activity handling it.
		if(ImagePreviewManager.getInstance().isShowing()){
			ImagePreviewManager.getInstance().dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. 202 rebuilds the pager and jumps to the
		// returned "position"; a null photoPager throws and is caught.
		switch (resultCode) {

		case 202:
			if (data != null) {
				try {
					int index = data.getExtras().getInt("position");
					PagerAdapter adapter = new InfinitePagerAdapter(
							new PhotoNewPagerAdapter(OtherPersonPhotoNew.this));
					photoPager.setAdapter(adapter);
					photoPager
							.setOnPageChangeListener(new PhotoNewPageChangeListener(
									OtherPersonPhotoNew.this));
					photoPager.setCurrentItem(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}
	public void onNewMessage(String uid){
		// ownerId must be non-null here. A new message from the owner makes the next chat tap open
		// ChatActivity directly.
		if(ownerId.equals(uid)){
			chatState = "1";
		}
	}

	/**
	 * Parses the event code as the new comment count for the photo at currentIndex; a non-numeric
	 * code throws NumberFormatException. For code "4" the count becomes 4 and the label shows "4".
	 * For 0 or less, the sofa icon and "no comments" text return.
	 */
	public void updateCommentsNum(CodeValue codeValue){
		if (Integer.parseInt(codeValue.getCode())>0) {
			((AddressInfo) photoList.get(currentIndex)).setDistance(Integer.parseInt(codeValue.getCode()));
			commentCountText.setText(codeValue.getCode() + "");
			commentIcon.setBackgroundResource(R.drawable.pinglunnum);
		} else {
			((AddressInfo) photoList.get(currentIndex)).setDistance(Integer.parseInt(codeValue.getCode()));
			commentCountText.setText(getText(R.string.photo_q_s_f));
			commentIcon.setBackgroundResource(R.drawable.shafa);
		}
	}
}
