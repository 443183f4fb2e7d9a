/*
 * Shows another user's photos as swipeable pages, with that user's profile card, a comment count
 * for the current photo, and a bottom tab bar. onCreate reads the target uid, photo id and a flag
 * from the intent, then asks the server for the profile and photo list through loadUserInfo.
 * onResult parses the reply into fields and the shared photos list, picks the starting index, and
 * calls showPhotos to build the pager and fill the card. Page changes keep currentPosition and
 * currentIndex on the visible photo. Click handlers then use those indices to comment, chat,
 * report or open the author page, each gated on login, registration, block and sincerity checks.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallano.garmemex.R;
import com.dallano.garmemex.event.CommentCountEvent;
import com.dallano.garmemex.event.CommentEvent;
import com.dallano.garmemex.model.ActivityRecord;
import com.dallano.garmemex.model.PhotoItem;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.chat.ChatRequestHelper;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.userdefind.view.CustomImageView;
import com.dallano.garmemex.userdefind.view.InfinitePagerAdapter;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherPersonPhotoNew extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled only by onResult from the reply's "list" array and emptied by the fourth tab; the
	 * pager count, the comment label and every photo id sent to other screens are read from it by
	 * index.
	 */
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();

	boolean isLoading;
	TextView descriptionView;
	private TextView commentView;
	ProgressBar progressBar;
	TextView jubaoView;
	private LinearLayout commentLayout;
	RelativeLayout commentContainer;
	private ViewPager viewPager;
	PagerAdapter pagerAdapter;
	/**
	 * Index of the photo on screen; onResult seeds it from the requested photo id, onPageSelected
	 * moves it, and updateCommentsNum and the swipe-back logic read it.
	 */
	private int currentIndex = 0;
	/**
	 * Id of the page last selected, passed to PhotoCommentActivity when the photo already has
	 * comments.
	 */
	private String currentPhotoId = "";
	/**
	 * Set to the same value as currentIndex on page selection; used to pick the photo id handed to
	 * the comment and chat screens.
	 */
	private int currentPosition = 0;
	/**
	 * Server value "isfalse"; 3 or 4 sends the user to RestrickActivity instead of showing photos.
	 */
	private int isFalse;
	private String uid;
	private String photoId;
	private int photoCount;
	/**
	 * True once a list entry's id matched the requested photo id; stays false when the request
	 * asked for "0".
	 */
	private boolean hasPhotoId;
	private boolean newComments;
	/**
	 * Mirrors the last value given to SwipeBackHelper, so enable and disable are only called on a
	 * change.
	 */
	boolean swipeEnabled = true;
	private String leftMsgNew;
	private ActivityRecord photoRequest;
	public TextView thirdBaseView;
	private TextView sendCodeView;
	private TextView firthBaseView;
	private View headCard;
	private TextView nicknameView;
	private TextView authorView;
	private TextView sayHelloView;
	private Button siliaoButton;
	private LinearLayout sendCommentLayout;
	private TextView worksView;
	private ImageView renzhengIcon;
	private String nickname;
	private String sex;
	private String education;
	private String salary;
	private String genderText;
	private int isCert;
	private String sincere;
	private String face160;
	/**
	 * Intent extra "flaggotophotodel"; when it is 1 and the requested photo is not in the list,
	 * showPhotos posts a CommentEvent and leaves.
	 */
	int flagToPhotoDel;
	private String age;
	private String place;
	private String height;
	private String placeText;
	private TextView educationView;
	private TextView cardSecondLineView;
	private TextView qtrzView;
	private String vocation;
	private int status;
	/**
	 * Gate for commenting, chatting and the certification link; onResult sets it only after a
	 * non-empty photo list, and the fourth tab clears it together with photos, so
	 * photos.get(currentPosition) is reached only with a list present.
	 */
	private boolean isRight;
	/**
	 * Server "isblack" value; 1, 2 or 3 stops comments and chat through handleBlackStatus.
	 */
	private int isBlack;
	/**
	 * "0" routes chat through ChatRequestHelper.startChat, any other value opens ChatActivity
	 * directly; markChatAllowed sets it to "1".
	 */
	private String isChat;
	private String otherIssincere;
	private String otherName;
	private String otherFace;
	private ImageView shaFaIcon;
	private String sincereCmt;
	private String sincereMsg;
	private TextView heightView;

	/**
	 * Hides the description and comment bar and shows the spinner until onResult or onError2 hides
	 * it; the reply comes back to this activity tagged with lookPhotoAction, which is the only
	 * action onResult handles.
	 */
	private void loadUserInfo(String sid, String str) {
		descriptionView.setVisibility(View.GONE);
		commentContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		isLoading = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", sid);
		RequestManager.getInstance().sendRequest(appContext, false, map,Boolean.valueOf(false), ServerConfig.lookPhotoAction, str, this,true);
	}

	/**
	 * 黑名单，互删，对方退出聊天操作
	 * 
	 * @param mIsBlack
	 * @param resId
	 * @return true：是以上运营状态，false:不是运营状态
	 */
	private boolean handleBlackStatus(int mIsBlack, int resId) {
		// Returns true after a toast for 1, 2 or 3, and 1 and 3 show the same message; for example
		// isBlack 2 shows comment_blakced and the caller stops, while 0 returns false and lets the
		// action continue.
		boolean isHandled = true;
		Logger.log("TAG", "isfalse = " + isFalse);
		if (1 == mIsBlack) {
			Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT)
					.show();
		} else if (2 == mIsBlack) {
			Toast.makeText(this, R.string.comment_blakced, Toast.LENGTH_SHORT)
					.show();
		} else if (3 == mIsBlack) {
			Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT)
					.show();
		} else {
			isHandled = false;
		}

		return isHandled;
	}

	/**
	 * Checks run in a fixed order: photos loaded, logged in, registration done, then sincerity.
	 * The comment label then decides the target, because it shows the photo_q_s_f text only when
	 * the current photo has zero comments. Zero comments open CommentSendActivity to write the
	 * first one; any other label opens PhotoCommentActivity with the existing list.
	 */
	private void openComment(boolean islogin) {
		if (isRight) {
			if (!islogin) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}
			if (!"1".equals(app.getRegisterStatus())) {
				startActivity(new Intent(OtherPersonPhotoNew.this,
						RegisterThird.class));
				return;
			}

			if ("1".equals(sincereCmt) && !"1".equals(app.getSincereStatus())) {
				showCommentDialog(3);
				return;
			}

			// Compares the label text rather than the stored count, so it depends on
			// onPageSelected and updateCommentsNum keeping the label in step with the photo.
			if (getText(R.string.photo_q_s_f).toString().trim()
					.equals(commentView.getText().toString().trim())) {
				// Users may not comment on their own photos; both ids must be non-empty for the
				// check to apply.
				if (!TextUtils.isEmpty(app.getUid())
						&& !TextUtils.isEmpty(uid)
						&& app.getUid().equals(uid)) {
					Toast.makeText(getApplicationContext(), "不能评论自己的照片哦",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (handleBlackStatus(isBlack, R.string.comment_black)) {
					return;
				}
				app.setNeedRefresh(false);
				Intent intent = new Intent(this,
						CommentSendActivity.class);
				Bundle date = new Bundle();
				// Values are placed by index: 0 the photo owner's uid, 1 the current photo id, 2
				// the viewer's uid, 3 a source tag.
				ArrayList<String> photoCode = new ArrayList<String>();
				photoCode.add(0, uid);
				photoCode.add(1, photos.get(currentPosition)
						.getPhotoId());
				photoCode.add(2, app.getUid());
				photoCode.add(3, "OtherPersonPhoto");
				date.putStringArrayList("data", photoCode);
				intent.putExtras(date);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						PhotoCommentActivity.class);
				intent.putExtra("sid", uid);
				// Sent as a 1-based string, so currentIndex 2 becomes "3".
				intent.putExtra("position", currentIndex + 1 + "");
				intent.putExtra("photoid", currentPhotoId);
				startActivity(intent);
			}
		}
	}
	/**
	 * Builds the card from fields filled in onResult; any exception is caught and printed, leaving
	 * the views after the failing step unchanged.
	 */
	private void fillHeadCard(){
		try {
			headCard.setVisibility(View.VISIBLE);
			// A status of 1 shows the nickname in the online colour; any other value shows the
			// offline colour.
			if (1 == status) {
				nicknameView.setTextColor(getResources().getColor(
						R.color.online_textred));
				nicknameView.setText(nickname);
			} else {
				nicknameView.setTextColor(getResources().getColor(
						R.color.unonline_text_color));
				nicknameView.setText(nickname);
			}
			cardSecondLineView.setVisibility(View.VISIBLE);
			cardSecondLineView.setText(placeText + "  |  职业:" + vocation);
			educationView.setText(height);
			heightView.setVisibility(View.VISIBLE);
			worksView.setVisibility(View.GONE);
			// Drops the last character of age before appending 岁; an empty age makes subSequence
			// throw, and the catch below stops the rest of the card from filling.
			heightView.setText(sex + "  |  "
					+ age.subSequence(0, age.length() - 1) + "岁  |  " + height
					+ "  |  " + education);
			authorView
					.setTextColor(getResources().getColor(R.color.new_coffer_color));
			// Only sincere "1" shows the member text; other values hide the certification link as
			// well.
			if ("1".equals(sincere)) {
				authorView.setText(R.string.author_member);
			} else {
				authorView.setText(R.string.author_nomember);
				qtrzView.setVisibility(View.GONE);
			}
			renzhengIcon.setVisibility(View.VISIBLE);

			if (sincere.equals("0")) {
				renzhengIcon.setBackgroundResource(R.drawable.jingshi);
			} else {
				renzhengIcon.setBackgroundResource(R.drawable.renzheng);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * isFalse 3 or 4 hands off to RestrickActivity and finishes. Otherwise the pager is built
	 * first, so the card and badges are filled even when the list is empty and only a toast is
	 * shown.
	 */
	private void showPhotos() {
		if (isFalse == 3 || isFalse == 4) {
			Intent intent = new Intent(getApplicationContext(),
					RestrickActivity.class);
			intent.putExtra("isOther", true);
			intent.putExtra("isfalse", isFalse);
			startActivity(intent);
			this.finish();
		} else {
			openAuthorPage();
			photoCount = photos.size();
			if (photoCount <= 0) {
				Toast.makeText(
						getApplicationContext(),
						getText(R.string.user_zero_photo)
								.toString(), Toast.LENGTH_SHORT).show();
			}
			// The requested photo was not found, or "0" was requested, and the flag asks for this
			// case to be reported: a CommentEvent with code 2 carries the photo id, then this
			// screen finishes and opens the member page with the profile just parsed.
			if (!hasPhotoId && 1 ==flagToPhotoDel ) {
				EventBus.getDefault().post(new CommentEvent(2, photoId));
				this.finish();
				openBlackMember(nickname,
						sincere.equals("1") ? true : false, age, education,
						place + "  |  职业:" + vocation, face160, uid, newComments,
						leftMsgNew, status == 1 ? true : false, false, 1,
						height, sex);
			}
			fillHeadCard();
			// Badge state comes from this reply here; onResume later refreshes it from app-wide
			// state.
			setBadgeVisibility(thirdBaseView, sendCodeView, newComments, leftMsgNew, firthBaseView, getMessageCount());
			siliaoButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before loadUserInfo, which touches descriptionView, commentContainer and
	 * progressBar found here.
	 */
	private void initViews() {
		descriptionView = (TextView) this.findViewById(R.id.photo_desiption);
		// Alpha 125 of 255 makes the description background about half transparent.
		descriptionView.getBackground().setAlpha(125);
		shaFaIcon = (ImageView) this
				.findViewById(R.id.sha_fa_iv);
		commentContainer = (RelativeLayout) this
				.findViewById(R.id.ll_pinglun);
		headCard = this.findViewById(R.id.other_head_card);
		commentView = (TextView) this
				.findViewById(R.id.photo_photo_pinglun);
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_button_id);
		layout.setVisibility(View.VISIBLE);
		commentLayout = (LinearLayout) this
				.findViewById(R.id.photo_photo_pinglun_ll);
		commentLayout.setOnClickListener(this);
		sendCommentLayout = (LinearLayout) this
				.findViewById(R.id.send_photo_photo_pinglun);
		sendCommentLayout.setOnClickListener(this);
		commentView.setOnClickListener(this);
		firstLayout = (RelativeLayout) this.findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) this
				.findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) this.findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) this.findViewById(R.id.relative_four);
		sendCodeView = (TextView) this
				.findViewById(R.id.sendcode_base_image_view_new);
		thirdBaseView = (TextView) this
				.findViewById(R.id.third_base_image_view_new);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		nicknameView = (TextView) this
				.findViewById(R.id.nickname_temps);
		educationView = (TextView) this
				.findViewById(R.id.tv_educational);
		cardSecondLineView = (TextView) this
				.findViewById(R.id.card_second_line);
		authorView = (TextView) this.findViewById(R.id.author_temps);
		qtrzView = (TextView) this.findViewById(R.id.qtrz);
		qtrzView.setOnClickListener(this);
		sayHelloView = (TextView) this.findViewById(R.id.sayhello);
		sayHelloView.setOnClickListener(this);
		sayHelloView.setVisibility(View.GONE);
		siliaoButton = (Button) this
				.findViewById(R.id.other_person_siliao);
		siliaoButton.setOnClickListener(this);
		worksView = (TextView) this.findViewById(R.id.works_temps);
		worksView.setVisibility(View.GONE);
		renzhengIcon = (ImageView) this
				.findViewById(R.id.renzheng_card);
		RelativeLayout relativeLayout = (RelativeLayout) this
				.findViewById(R.id.relative_firth);
		firthBaseView = (TextView) this
				.findViewById(R.id.firth_base_image_view_new);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		jubaoView = (TextView) this.findViewById(R.id.jubao);
		jubaoView.setOnClickListener(this);
		heightView = (TextView) this
				.findViewById(R.id.new_height_tv);
		relativeLayout.setOnClickListener(this);
		findViewById(R.id.tab_top_relative).setVisibility(View.GONE);
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	/**
	 * Does no work; onDestroy calls it.
	 */
	public void closeActivity() {
	}

	/**
	 * Hides the spinner shown by loadUserInfo so a failed request does not leave it running.
	 */
	@Override
	public void onError2(String action, VolleyError error,
			Map<String, String> prames, boolean isVolley, Object obj) {
		super.onError2(action, error, prames, isVolley,obj);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResultWithCode(String action, JSONObject obj, String code,
			Map<String, String> prames,boolean isFromCache,Object obj2) {
		super.onResultWithCode(action, obj, code, prames,isFromCache,obj2);
	}

	/**
	 * The spinner is hidden first for every action. For lookPhotoAction a missing key or wrong
	 * type throws, the catch shows an error toast, and any fields already assigned keep their new
	 * values.
	 */
	@Override
	public void onResult(String action, JSONObject data, Map<String, String> prames,boolean isFromCache,Object obj) {
		super.onResult(action, data, prames,isFromCache,obj);
		progressBar.setVisibility(View.GONE);
		// append people photo
		if (action.equals(ServerConfig.lookPhotoAction)) {
			try {
				isFalse = data.getInt("isfalse");
				System.out.println("isfalse:" + isFalse);
				if (isFalse == 3 || isFalse == 4) {
					showPhotos();
				} else {

					JSONArray array = new JSONArray(
							data.getString("list"));
					face160 = data.getString("face_160");
					nickname = data.getString("nickname").trim();
					sex = data.getString("sex");
					education = data
							.getString("education");
					salary = data
							.getString("salary");
					genderText = sex;
					uid = data.getString("sid");
					age = data
							.getString("age");
					place = data.getString("place");
					isCert = data.getInt("iscert");
					sincere = data.getString("issincere");
					newComments = data.getBoolean("newcmts");
					leftMsgNew = data.getString("leftmsgnew");
					setNewComments(newComments);
					setLeftMsg(leftMsgNew);
					setAppPosition(data.getInt("answer"));
					setAnswerCount(data.getInt("extension"));
					height = data.getString("height");
					status = data.getInt("status");
					placeText = data.getString("place");
					vocation = data.getString("vocation");
					isBlack = data.getInt("isblack");
					isChat = data.getString("ischat");
					sincereCmt = data.getString("sincerecmt");
					sincereMsg = data.getString("sinceremsg");
					// These three values are read and discarded, but a missing key still throws
					// and aborts the parse.
					data.getString("lat");
					data.getString("lng");
					data.getInt("islogin");
					// With no photos the card is filled and the method returns before showPhotos,
					// so the pager is not built and isRight is not set here.
					if (array.length() == 0) {
						Toast.makeText(getApplicationContext(),
								"该用户没有上传照片", Toast.LENGTH_SHORT).show();
						fillHeadCard();
						return;
					} else {
						// Cleared before refilling so a repeated reply does not duplicate pages.
						photos.clear();
						this.currentIndex = 0;
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = (JSONObject) array.get(i);
							PhotoItem photoItem = new PhotoItem();
							photoItem.setPath(jo.getString("pathsrc"));
							photoItem.setDescription(jo
									.getString("imgDescrip"));
							photoItem.setComments(jo.getInt("comments"));
							photoItem.setPhotoId(jo
									.getString("photoid"));

							photos.add(photoItem);
							// Picks the start page: with ids p3, p7, p9 and photoId "p7" the loop
							// sets currentIndex 1 and hasPhotoId true. With "0" it stays at 0 and
							// hasPhotoId false. A null photoId matches nothing, so the index stays
							// 0.
							if ("0".equals(photoId)) {
								currentIndex = 0;
								hasPhotoId = false;
							} else if (array.getJSONObject(i)
									.getString("photoid").equals(photoId)) {
								currentIndex = i;
								hasPhotoId = true;
							}

						}
						isRight = true;
					}
					showPhotos();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.error,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * uid must already be set; otherwise equals is called on null and throws.
	 */
	public void markChatAllowed(String sid) {
		if (this.uid.equals(sid)) {
			this.isChat = "1";
		}
	}

	float lastTouchX;

	/**
	 * A move to the right of the last touch-down while on the first photo re-enables swipe-back.
	 * Any other move disables it unless a swipe is already under way. For example, down at x=100
	 * then move to 140 on index 0 enables it, and a move to 60 disables it. The event is always
	 * passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchX = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (ev.getX() > lastTouchX) {
					if (currentIndex == 0 && !swipeEnabled) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(this, true);
						swipeEnabled = true;
					}
				} else {
					if (swipeEnabled && !isSwiping) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(this, false);
						swipeEnabled = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A new adapter and listener are created on each call. With a freshly set adapter the pager
	 * already sits at page 0, and setCurrentItem(0) would not trigger onPageSelected. For that
	 * reason onPageSelected(0) is called directly to fill the label and description.
	 */
	public void openAuthorPage() {
		try {
			
			viewPager = (ViewPager) findViewById(R.id.otherPhoto);
			pagerAdapter = new PhotoPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			PhotoPageChangeListener pageChangeListener = new PhotoPageChangeListener();
			viewPager.setOnPageChangeListener(pageChangeListener);
			if (currentIndex == 0) {
				pageChangeListener.onPageSelected(0);
			} else {
				viewPager.setCurrentItem(currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Result code 202 with a "position" extra rebuilds the pager and jumps to that page; a missing
	 * extras bundle throws and is caught, leaving the pager as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 202:
			if (data != null) {
				try {
					Bundle bundle = data.getExtras();
					int position = bundle.getInt("position");
					InfinitePagerAdapter adapter = new InfinitePagerAdapter(
							new PhotoPagerAdapter());
					viewPager.setAdapter(adapter);
					viewPager
							.setOnPageChangeListener(new PhotoPageChangeListener());
					viewPager.setCurrentItem(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Network state and login are read once per click; the tabs need a network connection, and the
	 * second and third tabs also need a login.
	 */
	@Override
	public void onClick(View view) {
		boolean isOK = RegionHelper
				.isNetworkConnected(OtherPersonPhotoNew.this);
		Intent intent = null;
		boolean islogin = app.isLogin();
		switch (view.getId()) {

		case R.id.relative_third:
			if (!isOK) {
				showNetworkDialog(this);
				return;
			}
			if (!islogin) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}
			app.setNeedRefresh(false);
			app.setFromTab(true);
			navigateTo(3);
			break;
		case R.id.relative_sencode:
			if (!isOK) {
				showNetworkDialog(this);
				return;
			}
			if (!islogin) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}
			app.setNeedRefresh(false);
			app.setFromTab(true);
			navigateTo(1);
			break;

		case R.id.relative_first:
			if (!isOK) {
				showNetworkDialog(this);
				return;
			}
			app.setNeedRefresh(false);
			app.setFromTab(true);
			navigateTo(0);
			break;

		case R.id.relative_four:
			if (!isOK) {
				showNetworkDialog(this);
				return;
			}
			app.setCurrentTab(2);
			// Emptying photos and notifying the adapter drops the pages, and clearing isRight
			// blocks the handlers below that index into photos.
			photos.clear();
			if (viewPager != null && viewPager.getAdapter() != null) {
				viewPager.getAdapter().notifyDataSetChanged();
			}
			isRight = false;
			navigateTo(2);
			break;
		case R.id.relative_firth:
			navigateTo(4);
			break;
		case R.id.qtrz:
			// The certification link works only after photos load and for a sincere, certified
			// user.
			if (!isRight || !"1".equals(sincere) || 1 != isCert) {
				return;
			}
			if (!app.isLogin()) {
				gotoLogin();
				return;
			}
			if (!"1".equals(sincere)) {
				Toast.makeText(getApplicationContext(),
						getText(R.string.not_author_hint), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ChatRequestHelper.openAuthorPage(this,uid, genderText, app);
			break;
		case R.id.jubao:
			if (!app.isLogin()) {
				intent = new Intent(OtherPersonPhotoNew.this,
						LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}

			if (!"1".equals(app.getRegisterStatus())) {
				startActivity(new Intent(OtherPersonPhotoNew.this,
						RegisterThird.class));
				return;
			}
			// Disabled so further taps do nothing while the report screen opens; onResume makes it
			// clickable again.
			jubaoView.setClickable(false);
			intent = new Intent(getApplicationContext(),
					SecondBlackUtils.class);
			intent.putExtra("malili", uid);
			startActivity(intent);

			break;
		// Same checks as openComment for a photo with no comments, but here the own-photo and
		// block checks run before the registration and sincerity checks, and a sincerity failure
		// shows dialog 2 instead of 3.
		case R.id.send_photo_photo_pinglun:
			if (!isRight) {
				return;
			}
			// 留言判断登录
			if (!islogin) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}
			if (!TextUtils.isEmpty(app.getUid())
					&& !TextUtils.isEmpty(uid)
					&& app.getUid().equals(uid)) {
				Toast.makeText(getApplicationContext(), "不能评论自己的照片哦",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (handleBlackStatus(isBlack, R.string.comment_black)) {
				return;
			}
			if (!"1".equals(app.getRegisterStatus())) {
				startActivity(new Intent(OtherPersonPhotoNew.this,
						RegisterThird.class));
				return;
			}
			if ("1".equals(sincereCmt) && !"1".equals(app.getSincereStatus())) {
				showCommentDialog(2);
				return;
			}

			// 留言
			app.setNeedRefresh(false);
			intent = new Intent(this, CommentSendActivity.class);
			Bundle date = new Bundle();
			ArrayList<String> photoCode = new ArrayList<String>();
			photoCode.add(0, uid);
			photoCode.add(1, photos.get(currentPosition).getPhotoId());
			photoCode.add(2, app.getUid());
			photoCode.add(3, "OtherPersonPhoto");
			date.putStringArrayList("data", photoCode);
			intent.putExtras(date);
			startActivity(intent);
			break;
		case R.id.other_person_siliao:
			if (!isRight) {
				return;
			}
			// Checks the network again here and shows a toast instead of the network dialog.
			if (!RegionHelper.isNetworkConnected(OtherPersonPhotoNew.this)) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.netstate_notavaible),
						Toast.LENGTH_SHORT).show();
				return;
			}
			StatService.onEvent(this, "photo_click_chat", "pass", 1);
			if (!app.isLogin()) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				return;
			}
			// Maps the viewer's sex code to the same text the server sends for the other user; for
			// example, viewer "0" becomes 女, and a 女 profile is refused with the sex_tishi toast.
			String gender = "0".equals(app.getSex()) ? "女" : "男";
			if (gender.equals(genderText)) {
				Toast.makeText(OtherPersonPhotoNew.this,
						getResources().getString(R.string.sex_tishi),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!"1".equals(app.getRegisterStatus())) {
				startActivity(new Intent(OtherPersonPhotoNew.this,
						RegisterThird.class));
				return;
			}

			if (handleBlackStatus(isBlack, R.string.comment_black)) {
				return;
			}

			if ("1".equals(sincereMsg) && !"1".equals(app.getSincereStatus())) {
				showCommentDialog(1);
				return;
			}
			// The current photo id goes along with a chat started through ChatRequestHelper; the
			// direct ChatActivity route passes profile data instead.
			if ("0".equals(isChat)) {
				ChatRequestHelper.getInstance().startChat(
						this, app, uid, nickname, genderText,
						status,
						photos.get(currentPosition).getPhotoId().toString().trim());
			} else {
				intent = new Intent(OtherPersonPhotoNew.this,
						ChatActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("issincere", sincere);
				intent.putExtra("othername", nickname);
				intent.putExtra("otherface", face160);
				startActivity(intent);
			}
			break;
		case R.id.photo_photo_pinglun_ll:
			openComment(islogin);
			break;
		case R.id.photo_photo_pinglun:
			openComment(islogin);
			break;
		default:
			break;
		}
	}

	/**
	 * When the activity stack already holds RETRY_COUNT or more entries, the oldest is finished
	 * before this one is added. The intent must carry extras, since getExtras() is dereferenced
	 * directly. The ActivityRecord added to adList here is removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherperson_photo_main);
		if (activityStack.size() >= ServerConfig.RETRY_COUNT) {
			finishFirstActivity();
		}
		activityStack.add(this);

		app.setInMainPage(false);
		uid = this.getIntent().getExtras().getString("uid");
		photoRequest = new ActivityRecord();
		photoRequest.setUid(uid);
		photoRequest.setActivity(this);
		adList.add(photoRequest);
		photoId = this.getIntent().getStringExtra("photoid");
		flagToPhotoDel = this.getIntent().getExtras()
				.getInt("flaggotophotodel");
		initViews();
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		if (RegionHelper.isNetworkConnected(OtherPersonPhotoNew.this)) {
			// A null or empty uid still sends the request, with an empty uid.
			if (!"".equals(uid) && uid != null) {
				System.out.println("oncreate uid");
				app.setFromTab(false);
				loadUserInfo(uid, ServerConfig.zoneIndexUrl);
			} else {
				loadUserInfo("", ServerConfig.zoneIndexUrl);
				app.setFromTab(false);
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.netstate_notavaible),
					Toast.LENGTH_SHORT).show();
		}
		onScrollToClose(null);
		// Registers updateCommentsNum for CommentCountEvent; onDestroy unregisters.
		EventBus.getDefault().register(this, "updateCommentsNum", CommentCountEvent.class);
	}

	/**
	 * Reads the outer photos list on each call, so page count and content follow whatever onResult
	 * or the fourth tab last left in it.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		private LayoutInflater layoutInflater;

		PhotoPagerAdapter() {
			layoutInflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return photos != null ? photos.size() : 0;
		}

		/**
		 * The page is added to the container only when its position has a photo; the image loader
		 * fills it asynchronously.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = layoutInflater.inflate(
					R.layout.item_pager_image, view, false);
			final CustomImageView image = (CustomImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			if (photos.size() != 0 && position < photos.size()) {
				ImageLoader.getInstance().displayImage(
						photos.get(position).getPath(),
						image,
						ImageLoaderUtil
								.buildDisplayOptions(1),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								loading.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								loading.setVisibility(View.GONE);
								// The description and comment bar hidden by loadUserInfo are
								// revealed once any page finishes loading, whether it succeeded or
								// failed.
								descriptionView.setVisibility(View.VISIBLE);
								commentContainer.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								loading.setVisibility(View.GONE);
								descriptionView.setVisibility(View.VISIBLE);
								commentContainer.setVisibility(View.VISIBLE);
								// The tap-to-preview listener is attached only after a successful
								// load, so a failed image cannot open the preview.
								image.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											if (position < photos.size()) {
												View mView = LayoutInflater
														.from(OtherPersonPhotoNew.this)
														.inflate(
																R.layout.image_show_main,
																null);
												// Opens only when no preview is showing, so repeated
												// taps do not stack popups.
												if (!ImagePreviewPopup.getInstance()
														.isShowing()) {
												ImagePreviewPopup.
													getInstance().show3(
															app,
															mView,
															photos.get(position)
																	.getPath(), false);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
				((ViewPager) view).addView(imageLayout, 0);
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	private class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int positionOffset, float arg1, int arg2) {

		}

		/**
		 * Updates both indices, the comment label and icon, and the counter text. For example,
		 * page 1 of 5 photos reads "(2/5)  " followed by the description. The first page
		 * re-enables swipe-back; other pages disable it unless a swipe is already under way.
		 */
		@Override
		public void onPageSelected(int xiabiao) {
			try {

				if (photos.size() > 0) {
					StatService.onEvent(OtherPersonPhotoNew.this,
							"next_person_photo", "pass", 1);
					currentPosition = xiabiao;
					currentIndex = xiabiao;
					Logger.log(
							"TAG",
							currentPosition
									+ "  =  currentPosition");
					PhotoItem item = photos.get(currentPosition);

					if (item.getComments() == 0) {
						commentView
								.setText(getText(R.string.photo_q_s_f));
						shaFaIcon
								.setBackgroundResource(R.drawable.shafa);
					} else {
						commentView.setText(item.getComments() + "");
						shaFaIcon
								.setBackgroundResource(R.drawable.pinglunnum);
					}
					currentPhotoId = photos.get(xiabiao).getPhotoId()
							.toString();
					if (photos.size() > 0) {
						descriptionView.setText("("
								+ (currentPosition + 1) + "/"
								+ photos.size() + ")  "
								+ photos.get(currentPosition).getDescription());
					}
					if (currentIndex == 0 && !swipeEnabled) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(OtherPersonPhotoNew.this,
								true);
						swipeEnabled = true;
					} else if (currentIndex != 0 && swipeEnabled
							&& !isSwiping) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(OtherPersonPhotoNew.this,
								false);
						swipeEnabled = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup mirrors onCreate: the ActivityRecord is removed from adList and the EventBus
		// registration is dropped.
		super.onDestroy();
		adList.remove(photoRequest);
		BaseActivity.finishActivity(OtherPersonPhotoNew.this);
		closeActivity();
		EventBus.getDefault().unregister(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the preview popup is showing, any key closes it and is consumed instead of
		// reaching the activity.
		if (ImagePreviewPopup.getInstance().isShowing()) {
			ImagePreviewPopup.getInstance().dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the preview so it does not stay open over another screen.
		if (ImagePreviewPopup.getInstance().isShowing()) {
			ImagePreviewPopup.getInstance().dismiss();
		}
		StatService.onPause(OtherPersonPhotoNew.this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only isRight is carried across recreation, and it holds only while photos are present.
		// The photo list is not saved; it is rebuilt by the request onCreate sends.
		isRight = savedInstanceState.getBoolean("isRight") && !photos.isEmpty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(OtherPersonPhotoNew.this);
		if (jubaoView != null) {
			// Undoes the disable done when the report screen was opened.
			jubaoView.setClickable(true);
		}
		setBadgeVisibility(thirdBaseView, sendCodeView, app.hasNewComments(), app.getLeftMsgNew(), firthBaseView, getMessageCount());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onRestoreInstanceState.
		outState.putBoolean("isRight", isRight);
	}

	// 更改评论数
	public void updateCommentsNum(CommentCountEvent event) {
		// The count must parse as an integer, or parseInt throws. currentIndex must index into
		// photos; with an empty list the event is ignored. A count of zero or less restores the
		// no-comments label that openComment checks for.
		if (photos.isEmpty()) {
			return;
		}
		// The count applies to the photo at currentIndex when the event arrives: "4" stores 4 and
		// shows "4", while "0" stores 0 and shows the no-comments label.
		if (Integer.parseInt(event.getCount()) > 0) {
			photos.get(currentIndex).setComments(
					Integer.parseInt(event.getCount()));
			commentView.setText("" + event.getCount());
			shaFaIcon.setBackgroundResource(R.drawable.pinglunnum);
		} else {
			photos.get(currentIndex).setComments(
					Integer.parseInt(event.getCount()));
			commentView.setText(getText(R.string.photo_q_s_f));
			shaFaIcon.setBackgroundResource(R.drawable.shafa);
		}
	}

}
