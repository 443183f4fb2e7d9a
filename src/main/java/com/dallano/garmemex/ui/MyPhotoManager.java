/*
 * Shows the signed-in user's photos in a swipeable pager and lets them set a face photo, delete a
 * photo, edit a photo's description and open its comments. onCreate reads the user id and start
 * position, and requestPhotoList posts a delayed message whose handler sends the list request.
 * onResult fills five parallel lists that share an index per photo, then selectStartPhoto picks
 * the start index and openAuthorPage attaches the adapter. Page swipes, deletes and returning
 * screens all update currentPage and then call the update* methods, which first adopt pendingPage
 * when it is set. Set-face and delete requests go through RequestManager with this activity as
 * callback, and their replies come back to onResult keyed by action id.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dallano.garmemex.event.CommentEvent;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.userdefind.view.CustomImageView;
import com.dallano.garmemex.userdefind.view.InfiniteViewPager;
import com.dallano.garmemex.userdefind.view.UpLoadPhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照片管理界面
 */
public class MyPhotoManager extends BaseActivity implements View.OnClickListener {

	private Button addPhotoButton;
	private TextView descriptionView;
	private ImageView descriptionEditIcon;
	private Button setFaceButton;
	private RelativeLayout commentLayout;
	private RelativeLayout topLayout;
	private ImageView deleteButton;
	private Button commentButton;
	private String userId;
	private TextView sendCodeView;
	private TextView thirdView;
	private TextView firthView;
	/**
	 * Index of the face photo in the lists; updateFaceButton compares it with currentPage to grey
	 * the button and hide delete.
	 */
	private int facePosition;
	private boolean hasNewComments;
	private String leftMessage;
	private int commentCount;
	private InfiniteViewPager photoPager;
	private PagerAdapter photoAdapter;
	private boolean reloadPhoto;
	private ProgressBar progressBar;
	private PublicAlertDialog dialog;
	/**
	 * Start selector from the intent: "2" means the face photo, "1" the first photo, and any other
	 * value is matched against photo ids.
	 */
	String position;
	/**
	 * Read from the "flaggotophotodel" extra; when it is 1 and the requested photo is missing,
	 * selectStartPhoto finishes and opens another page instead of falling back.
	 */
	int deleteFlag;
	/**
	 * True from sending a delete until its reply or error arrives; while set, description edit,
	 * set-face and comments are refused with a toast.
	 */
	boolean deleting;
	private Button backButton;
	private TextView titleView;
	// 照片地址、描述、评论数、照片id、形象照标记，按下标一一对应
	private List<String> photoPaths = new ArrayList<String>();
	private List<String> photoDescriptions = new ArrayList<String>();
	private List<String> photoComments = new ArrayList<String>();
	private List<String> photoIds = new ArrayList<String>();
	private List<String> faceFlags = new ArrayList<String>();
	private int currentPage = 0;
	/**
	 * Id of the photo on screen, kept in step with currentPage by selectStartPhoto, page changes
	 * and closeActivity.
	 */
	private String currentPhotoId = "";
	/**
	 * -1 means no pending index; a value of 0 or more overrides currentPage in every update method
	 * until clearPendingPage resets it.
	 */
	private int pendingPage = -1;

	/**
	 * Handler created with the main thread's looper, so the delayed list request below is sent
	 * from the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Matches the code that requestPhotoList puts in msg.what; msg.obj carries the request
			// parameters built there.
			case 348233:
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				RequestManager.getInstance().sendRequest(BaseActivity.appContext, true, params, false, ServerConfig.lookPhotoAction, ServerConfig.lookPhotoUrl, MyPhotoManager.this, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the progress bar and queues the request about one second later through the handler,
	 * not directly.
	 */
	private void requestPhotoList(String uid) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// "isup" is sent only when the launching intent set reloadPhoto to true.
		if (reloadPhoto) {
			params.put("isup", "1");
		}
		params.put("reply", "1");
		Message message = new Message();
		message.obj = params;
		message.what = 348233;
		handler.sendMessageDelayed(message, 1000);
	}

	/**
	 * 设置为形象照
	 */
	private void setFacePhoto(String photoId) {
		// The reply is handled in the setFaceAction branch of onResult, which hides the progress
		// bar again.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("photoid", photoId);
		RequestManager.getInstance().sendRequest(appContext, true, params, false, ServerConfig.setFaceAction, ServerConfig.setFaceUrl, this, true);
	}

	/**
	 * 删除照片
	 */
	private void deletePhoto(String photoId) {
		// A visible progress bar is used as a busy flag, so a delete tapped while any request is
		// pending does nothing.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		deleting = true;
		Map<String, String> params = new HashMap<String, String>();
		// The request carries currentPhotoId, the photo on screen when the dialog was confirmed.
		params.put("photoid", currentPhotoId);
		RequestManager.getInstance().sendRequest(appContext, true, params, false, ServerConfig.deletePhotoAction, ServerConfig.deletePhotoUrl, this, true);

	}

	// 显示顶部与评论栏，并刷新当前照片相关的控件
	private void refreshViews() {
		// Called after the list loads; clearPendingPage runs last so all four update calls see the
		// same pending index.
		topLayout.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.VISIBLE);
		// ----时时更新小红点---
		setBadgeVisibility(thirdView, sendCodeView, hasNewComments, leftMessage, firthView, getMessageCount());// 第四个参数―为左下角显示是否有没有读的消息
		// ----------------------
		updateFaceButton();
		updateTitle();
		updateDescription();
		updateCommentCount();
		clearPendingPage();
	}

	/**
	 * Must run before requestPhotoList, which uses progressBar, and before any update method,
	 * which use these views.
	 */
	private void initViews() {
		// 顶部按钮
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		titleView = (TextView) findViewById(R.id.tab_title);
		addPhotoButton = (Button) findViewById(R.id.tab_top_right_button);
		addPhotoButton.setVisibility(View.VISIBLE);
		addPhotoButton.setBackgroundResource(R.drawable.add_photo_item);

		descriptionView = (TextView) findViewById(R.id.my_photo_value_des);
		descriptionView.setOnClickListener(this);
		descriptionEditIcon = (ImageView) findViewById(R.id.alert_button_photo_des);
		commentLayout = (RelativeLayout) findViewById(R.id.ll_pinglun);
		setFaceButton = (Button) findViewById(R.id.my_set_photo);
		deleteButton = (ImageView) findViewById(R.id.my_photo_delete_button);
		commentButton = (Button) findViewById(R.id.my_photo_pinglun);

		backButton.setOnClickListener(this);
		addPhotoButton.setOnClickListener(this);
		descriptionEditIcon.setOnClickListener(this);
		setFaceButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		// ------底部5个按钮----
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdView = (TextView) findViewById(R.id.third_base_image_view_new);
		firthView = (TextView) findViewById(R.id.firth_base_image_view_new);
		firthLayout.setOnClickListener(this);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		// --------------
		topLayout = (RelativeLayout) findViewById(R.id.des_top_viewslline);
		// Drawable alpha ranges 0 to 255, so 100 leaves the top bar about 40 percent opaque over
		// the photo.
		topLayout.getBackground().setAlpha(100);
		photoPager = (InfiniteViewPager) findViewById(R.id.photo_album);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	/**
	 * 根据传递过来的参数，确定开始显示哪张图片
	 */
	private void selectStartPhoto() {
		// Example: position "2" with faceFlags ["0","1","0"] sets currentPage 1 and currentPhotoId
		// to the second id; "1" keeps currentPage and takes the first id.
		if (photoIds != null) {
			progressBar.setVisibility(View.GONE);
			boolean haveFindPhotoId = false;
			if ("2".equals(position)) {
				// 查找标记为形象照的照片
				for (int index = 0; index < faceFlags.size(); index++) {
					if ("1".equals(faceFlags.get(index))) {
						haveFindPhotoId = true;
						currentPage = index;
						currentPhotoId = photoIds.get(index);
						break;
					}
				}
			} else if ("1".equals(position)) {
				// 定位到第一张照片
				haveFindPhotoId = true;
				currentPhotoId = photoIds.get(0);
			} else {
				for (int index = 0; index < photoIds.size(); index++) {
					String currentPhotoId = photoIds.get(index);
					if (currentPhotoId.equals(position)) {
						haveFindPhotoId = true;
						currentPage = index;
						this.currentPhotoId = photoIds.get(index);
						break;
					}
				}
			}
			// Posts a CommentEvent with the unmatched position before either finishing (deleteFlag
			// 1) or falling back to the first photo.
			if (!haveFindPhotoId) {// 如果未找到哪一张，则定位到第一张图片
				EventBus.getDefault().post(new CommentEvent(2, position));
				if (1 == deleteFlag) {
					finish();
					openBlackMember("", false, "", "", "", "", "", false, "", false, false, 2, "", "");
					return;
				}
				currentPage = 0;
				currentPhotoId = photoIds.get(0);
			}

			refreshViews();
			openAuthorPage();
		}
	}

	/**
	 * 打开图片描述的编辑界面
	 */
	private void openDescriptionEditor() {
		// Opens the editor with request code 200; onActivityResult writes the returned text into
		// photoDescriptions at currentPage.
		if (!RegionHelper.isNetworkConnected(this)) {
			showNetworkDialog(this);
			return;
		}
		if (RegionHelper.isNetworkConnected(this)) {
			if (deleting) {
				Toast.makeText(this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, PublicActivity.class);
			intent.putExtra("pid", currentPhotoId);
			intent.putExtra("title", "在照片上写点什么");
			intent.putExtra("number", "50");
			intent.putExtra("type", "type");
			intent.putExtra("MyPhotoManager", true);
			intent.putExtra("content", descriptionView.getText().toString().trim());
			intent.putExtra("position", currentPage);
			startActivityForResult(intent, 200);
		}
	}

	@Override
	public void onError2(String actionId, VolleyError error, Map<String, String> params, boolean showDialog, Object result) {
		// Hides the progress bar on any failed request; clearing deleting after a failed delete
		// unlocks the actions it blocks.
		super.onError2(actionId, error, params, showDialog, result);
		progressBar.setVisibility(View.GONE);
		if (ServerConfig.deletePhotoAction.equals(actionId)) {
			deleting = false;
		}
	}

	@Override
	public void onResult(String actionId, JSONObject jsonObject, Map<String, String> params, boolean showDialog, Object result) {
		super.onResult(actionId, jsonObject, params, showDialog, result);
		// 查看图片数据解析
		if (actionId.equals(ServerConfig.lookPhotoAction)) {
			try {
				// "list" holds the array as a string, so it is read as text and parsed again.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
				hasNewComments = jsonObject.getBoolean("newcmts");
				leftMessage = jsonObject.getString("leftmsgnew");
				// ----------------------------------------------
				setNewComments(hasNewComments);
				setLeftMsg(leftMessage);

				// An empty list closes the screen; the toast appears only when no photos were
				// loaded earlier either.
				if (jsonArray.length() == 0) {
					progressBar.setVisibility(View.GONE);
					refreshViews();
					if (photoPaths.size() < 1) {
						Toast.makeText(getApplicationContext(), "该用户没有上传照片", Toast.LENGTH_SHORT).show();
					}
					finish();
				} else {
					// Appends one entry per photo to all five lists in the same order, so an index
					// names the same photo in each; facePosition ends on the last entry with
					// isface "1".
					for (int index = 0; index < jsonArray.length(); index++) {
						photoPaths.add(jsonArray.getJSONObject(index).getString("pathsrc"));
						photoDescriptions.add(jsonArray.getJSONObject(index).getString("imgDescrip"));
						photoComments.add(jsonArray.getJSONObject(index).getString("comments"));
						photoIds.add(jsonArray.getJSONObject(index).getString("photoid"));
						faceFlags.add(jsonArray.getJSONObject(index).getString("isface"));
						if (jsonArray.getJSONObject(index).getString("isface").equals("1")) {
							facePosition = index;
						}
					}
					selectStartPhoto();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
		// 设置形象照
		else if (actionId.equals(ServerConfig.setFaceAction)) {
			try {
				progressBar.setVisibility(View.GONE);
				// An "isfalse" of 0 means success: facePosition moves to the page on screen and
				// the app's face photo path is updated locally.
				if (jsonObject.getInt("isfalse") == 0) {
					Toast.makeText(getApplicationContext(), "设置形象照成功", Toast.LENGTH_SHORT).show();
					facePosition = currentPage;
					// 本地更新图片
					app.setFacePhotoPath(photoPaths.get(currentPage));
					updateFaceButton();
				} else {
					app.setPhotoChanged(false);
					Toast.makeText(getApplicationContext(), "设置形象照失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				app.setPhotoChanged(false);
				Toast.makeText(getApplicationContext(), "设置形象照失败", Toast.LENGTH_SHORT).show();
			}
		}
		// 删除照片
		else if (actionId.equals(ServerConfig.deletePhotoAction)) {
			try {
				progressBar.setVisibility(View.GONE);
				deleting = false;
				int code = jsonObject.getInt("isfalse");
				// Codes 0 and 7 both count as a successful delete and remove the photo locally
				// through closeActivity; 4 and 5 each show their own refusal message.
				if (code == 0 || code == 7) {
					app.setPhotoChanged(true);
					Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					closeActivity();
				} else if (4 == code) {
					Toast.makeText(getApplicationContext(), "形象照不能删除", Toast.LENGTH_SHORT).show();
				} else if (5 == code) {
					Toast.makeText(getApplicationContext(), "最后一张照片不能删除,请上传照片", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors the last value sent to SwipeBackHelper so the helper is only called when the state
	 * actually changes.
	 */
	boolean swipeBackEnabled = true;
	float touchStartX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartX = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (ev.getX() > touchStartX) {
					if (currentPage == 0 && !swipeBackEnabled) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(this, true);
						swipeBackEnabled = true;
					}
				} else {
					if (swipeBackEnabled && !isSwiping) {
						com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(this, false);
						swipeBackEnabled = false;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The first call creates the adapter and listener and jumps to currentPage; later calls only
	 * refresh the existing adapter.
	 */
	public void openAuthorPage() {
		try {
			if (photoPaths.size() > 0) {
				if (photoAdapter == null || photoPager == null) {
					photoAdapter = new PhotoAlbumAdapter();
					photoPager.setAdapter(photoAdapter);
					photoPager.setOnPageChangeListener(new PhotoChangeListener());
					// A freshly attached pager starts at item 0, so the jump is needed only for a
					// nonzero start.
					if (currentPage != 0) {
						photoPager.setCurrentItem(currentPage);
					}
				} else {
					photoAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after a successful delete: tells listeners which photo went away, removes it from all
	 * five lists and rebuilds the pager at the adjusted index.
	 */
	public void closeActivity() {
		// The removed photo's id is read before the lists shrink.
		EventBus.getDefault().post(new CommentEvent(2, photoIds.get(currentPage)));
		photoPaths.remove(currentPage);
		photoComments.remove(currentPage);
		photoDescriptions.remove(currentPage);
		photoIds.remove(currentPage);
		faceFlags.remove(currentPage);
		// Example: three photos with page 2 deleted leaves two, and 2 >= 1 moves currentPage to 1.
		if (currentPage > 0 && currentPage >= photoDescriptions.size() - 1) {
			currentPage--;
		}
		// Setting pendingPage makes every update method use this index even if the adapter swap
		// fires onPageSelected with another position.
		pendingPage = currentPage;
		currentPhotoId = photoIds.get(currentPage);
		Logger.d("wzzn", "currentPage = " + currentPage + " pid = " + currentPhotoId);
		// A new adapter forces every page to be rebuilt from the shortened lists, since a
		// PagerAdapter that keeps the default getItemPosition leaves existing pages in place on
		// notifyDataSetChanged.
		photoAdapter = new PhotoAlbumAdapter();
		photoPager.setAdapter(photoAdapter);
		photoPager.setOnPageChangeListener(new PhotoChangeListener());
		photoPager.setCurrentItem(pendingPage);
		// Shifts the face index down by one when it lies past currentPage, since removal moved
		// later entries back one slot.
		if (currentPage < facePosition) {
			facePosition--;
		}
		updateFaceButton();
		updateTitle();
		updateDescription();
		updateCommentCount();
		clearPendingPage();
	}

	/**
	 * 处理评论页面与描述编辑页面返回的结果
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 添加空指针异常保护
		if (null == data) { // 如果为空 就直接退出
			Logger.e("TAG", "空指针异常");
			return;
		}
		// Result 100 comes from the comment screen; a count of -1 means the "comment" extra was
		// absent and nothing is changed.
		if (resultCode == 100) {
			if (data.getExtras() != null) {
				commentCount = data.getIntExtra("comment", -1);

				if (commentCount != -1) {
					commentButton.setText(commentCount + "评");
					// 更新对应照片的评论数
					photoComments.set(currentPage, "" + commentCount);
				}
			}
			setBadgeVisibility(thirdView, sendCodeView, app.isNewComments(), app.getLeftMsg(), firthView, app.getUnreadCount());
		}
		// Result 200 comes from the description editor and replaces the stored and shown text for
		// the current photo.
		if (data != null && resultCode == 200) {
			String content = data.getStringExtra("content");
			photoDescriptions.set(currentPage, content);
			descriptionView.setText(content);
		}

	}

	@Override
	public void onClick(View v) {
		// Bottom-bar taps map to navigateTo indexes 0, 1, 3, 2 and 4 for the first through fifth
		// buttons.
		switch (v.getId()) {
		// ----bottom 菜单----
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
		// ---------------------
		case R.id.tab_top_right_button:
			if (!RegionHelper.isNetworkConnected(this)) {
				showNetworkDialog(this);
				return;
			} else {
				Intent intent = new Intent(this, UpLoadPhotoUtils.class);
				intent.putExtra("face", false);
				intent.putExtra("title", "displayview");
				startActivity(intent);
			}
			break;
		case R.id.my_photo_value_des:
			openDescriptionEditor();
			break;
		case R.id.alert_button_photo_des:
			openDescriptionEditor();
			break;
		case R.id.my_set_photo:
			if (!RegionHelper.isNetworkConnected(this)) {
				showNetworkDialog(this);
				return;
			}
			if (deleting) {
				Toast.makeText(this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
				return;
			}
			setFacePhoto(currentPhotoId);
			break;
		case R.id.my_photo_delete_button:
			if (!RegionHelper.isNetworkConnected(this)) {
				showNetworkDialog(this);
				return;
			}

			// Deleting asks for confirmation first; only the OK button calls deletePhoto.
			if (RegionHelper.isNetworkConnected(this)) {
				dialog = new PublicAlertDialog(MyPhotoManager.this, R.style.flowerdialog);
				dialog.show();
				dialog.setTitleText("提示");
				dialog.setMessageText("你确定要删除该照片吗？");
				dialog.setPositiveText("确定");
				dialog.setNegativeText("取消");
				Button buttonOk = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
				Button buttonCancel = (Button) dialog.findViewById(R.id.public_dialog_button_cancel);
				buttonOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						deletePhoto(currentPhotoId);
					}
				});
				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}

				});
			}
			break;
		case R.id.my_photo_pinglun:
			if (!RegionHelper.isNetworkConnected(this)) {
				showNetworkDialog(this);
				return;
			}
			if (deleting) {
				Toast.makeText(this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
				return;
			}
			// A "0评" label is taken to mean the photo has no comments, so the comment page is not
			// opened.
			if ("0评".equals(commentButton.getText().toString().trim())) {
				Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
			} else {
				openComments();
			}
			break;
		case R.id.tab_top_left_button:
			finishOtherActivities();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_manager_new);
		// Registers this screen so the back key in onKeyDown can finish it together with the other
		// listed activities.
		mainActivities.add(this);
		
		if (null != savedInstanceState) {
			userId = savedInstanceState.getString("uid");
			facePosition = savedInstanceState.getInt("facePosition");
			currentPage = savedInstanceState.getInt("currentPage");
			if (!ServerConfig.defaultEnabled) {
				StatService.onEvent(this, "upload_photo_crash", "pass", 1);
			}
			initViews();
		} else {
			userId = app.getUid();
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			position = bundle.getString("position");
			deleteFlag = getIntent().getExtras().getInt("flaggotophotodel");
			if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("reloadPhoto")) {
				reloadPhoto = getIntent().getExtras().getBoolean("reloadPhoto");
			}
			initViews();
		}

		// 请求图片
		if (TextUtils.isEmpty(userId)) {
			finish();
		} else {
			requestPhotoList(userId);
		}
		onScrollToClose(null);
		
	}

	@Override
	protected void onDestroy() {
		if (null != photoPaths) {
			photoPaths.clear();
		}
		if (null != photoDescriptions) {
			photoDescriptions.clear();
		}
		if (null != photoPaths) {
			photoComments.clear();
		}
		if (null != photoIds) {
			photoIds.clear();
		}
		if (null != photoPaths) {
			faceFlags.clear();
		}
		if (ImagePreviewPopup.getInstance().isShowing()) {
			ImagePreviewPopup.getInstance().dismiss();
		}
		super.onDestroy();
	}

	/* 返回键：先关闭大图预览，否则关闭已打开的页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ImagePreviewPopup.getInstance().isShowing()) {
			ImagePreviewPopup.getInstance().dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int index = mainActivities.size() - 1; index >= 0; index--) {
				mainActivities.get(index).finish();
				mainActivities.remove(index);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		userId = savedInstanceState.getString("uid");
		facePosition = savedInstanceState.getInt("facePosition");
		currentPage = savedInstanceState.getInt("currentPage");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Set to true on every resume; this class never resets it.
	 */
	public static boolean resumed;
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		resumed=true;
		// ----时时更新小红点------
		setBadgeVisibility(thirdView, sendCodeView, app.isNewComments(), app.getLeftMsg(), firthView, getMessageCount());// 第四个参数―为左下角显示是否有没有读的消息
		// ----------------------
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("uid", userId);
		outState.putInt("facePosition", facePosition);
		outState.putInt("currentPage", currentPage);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Example: currentPage 1 with five photos shows "2/5"; openComments later reads the "2" back
	 * from this text.
	 */
	public void updateTitle() {
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
		titleView.setText((currentPage + 1) + "/" + photoPaths.size());
	}

	public void clearPendingPage() {
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
		pendingPage = -1;
	}

	/**
	 * Parses the stored count string for the current photo; when the list is empty the previous
	 * commentCount is kept.
	 */
	public void updateCommentCount() {
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
		if (photoComments.size() > 0) {
			commentCount = Integer.parseInt(photoComments.get(currentPage));
		}
		if (commentCount > 0) {
			commentButton.setText(commentCount + "评");
			commentButton.setClickable(true);
		} else {
			commentButton.setText("0评");
		}
	}

	public void updateDescription() {
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
		String description = "";
		if (photoDescriptions.size() > 0) {
			description = photoDescriptions.get(currentPage).trim();
		}
		// Newlines are removed so the description shows on a single line.
		if (description.contains("\n")) {
			description = description.replaceAll("\n", "");
		}
		descriptionView.setText(description);
	}

	/**
	 * 更新设为形象的按钮
	 */
	public void updateFaceButton() {
		// Adopting pendingPage here keeps the button in step with the index the other update
		// methods will use.
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
		if (facePosition == currentPage) {
			// 如果已经设置形象照，则按钮变灰，且不可点击，该图片上不会显示删除按钮
			setFaceButton.setTextColor(getResources().getColor(R.color.comment_send_main_title_color));
			setFaceButton.setText("当前形象照");
			setFaceButton.setEnabled(false);
			deleteButton.setVisibility(View.GONE);
		} else {
			// 不是当前设置的照片，则按钮可点击，该图片上才会显示删除按钮
			setFaceButton.setTextColor(getResources().getColor(R.color.online_textred));
			setFaceButton.setText("设为形象照");
			setFaceButton.setEnabled(true);
			deleteButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 查看评论
	 */
	public void openComments() {
		// Opens the comment page with request code 100 and passes the 1-based page number cut from
		// the title text.
		if (RegionHelper.isNetworkConnected(this)) {
			Intent intent = new Intent(this, MyPhotoCommentActivity.class);
			intent.putExtra("sid", app.getUid());
			intent.putExtra("photoid", currentPhotoId);
			intent.putExtra("uid", app.getUid());
			intent.putExtra("goback", "photomanager");
			String temp = titleView.getText().toString();
			String[] ss = temp.split("/");
			intent.putExtra("position", ss[0]);
			startActivityForResult(intent, 100);

		}
	}

	/**
	 * Builds one page per entry in photoPaths, reading the activity's lists directly, so list
	 * changes need a refresh or a new adapter.
	 */
	public class PhotoAlbumAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public PhotoAlbumAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated without attaching and then added at index 0, which instantiateItem must do
			// itself before returning the page.
			View imageLayout = inflater.inflate(R.layout.photo_manager_item, view, false);
			final CustomImageView photoView = (CustomImageView) imageLayout.findViewById(R.id.photoView);
			final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.photo_loading_pb);
			ImageLoader.getInstance().displayImage(photoPaths.get(position), photoView, ImageLoaderUtil.buildDisplayOptions(1), new SimpleImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					loadingBar.setVisibility(View.GONE);
					// The tap-to-preview listener is attached only after a successful load, so a
					// failed image cannot open the preview.
					photoView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 创建popWindow的contentView对象
							View convertView = LayoutInflater.from(MyPhotoManager.this).inflate(R.layout.image_show_main, null);
							if (!ImagePreviewPopup.getInstance().isShowing()) {
								ImagePreviewPopup.getInstance().show3(app, convertView, photoPaths.get(position), true);
							}
						}

					});
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					loadingBar.setVisibility(View.GONE);
					// A failed load clears the image loader's memory cache.
					ImageLoader.getInstance().clearMemoryCache();
				}
			});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Keeps currentPage, currentPhotoId and the photo controls in step with the page the user
	 * swipes to.
	 */
	public class PhotoChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			currentPhotoId = photoIds.get(currentPage);
			Logger.d("wzzn", "position = " + position + " pid = " + currentPhotoId);
			updateFaceButton();
			updateTitle();
			updateDescription();
			updateCommentCount();
			clearPendingPage();
			// Matches dispatchTouchEvent: swipe-back is enabled on the first page and disabled on
			// any other page unless a swipe-back is already in progress.
			if (currentPage == 0 && !swipeBackEnabled) {
				com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(MyPhotoManager.this, true);
				swipeBackEnabled = true;
			} else if (currentPage != 0) {
				if (swipeBackEnabled && !isSwiping) {
					com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(MyPhotoManager.this, false);
					swipeBackEnabled = false;
				}
			}
		}
	}
}
