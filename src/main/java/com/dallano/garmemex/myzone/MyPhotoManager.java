/*
 * Shows a user's photos in a swipeable pager and lets the user set a face photo, delete a photo,
 * edit a description and open comments. A delayed photo-list request fills six parallel lists
 * indexed by photo. currentPage indexes into all of these lists, and the update methods redraw the
 * title, description, face button and comment button from it. Network results arrive in
 * notifySuccess or notifyError, keyed by action, and the deleting flag blocks other edits while a
 * delete is pending. Child screens return edits through onActivityResult, with result code 100
 * carrying a comment count and 200 carrying description text.
 */
package com.dallano.garmemex.myzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.onlinemember.ImagePreviewManager;
import com.dallano.garmemex.userdefind.view.InfinitePagerAdapter;
import com.dallano.garmemex.userdefind.view.UpLoadPhotoUtils;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoManager extends BaseActivity implements android.view.View.OnClickListener
{
	/**
	 * Shared by all instances; it is set true on every onResume and is not cleared in this class.
	 */
	public static boolean resumed = false;
	
	private ViewPager photoPager;
	private MyPhotoManager$PhotoAlbumAdapter albumAdapter;
	private PagerAdapter pagerAdapter;
	private Button setFaceButton, commentButton;
	// ViewPager中当前显示图片的索引值
	int currentPage = 0;
	private RelativeLayout topLayout, commentLayout;
	private TextView titleText, descText;
	private ImageView descAlertImage, deleteButton;
	private TextView sendcodeIndicator,thirdIndicator,fifthIndicator;
	/**
	 * photoUrls, descriptions, commentCounts, photoIds, faceFlags and newCommentCounts are
	 * parallel lists. The list response appends one entry to each per photo, and
	 * removeCurrentPhoto removes the same index from each, so index i in every list describes the
	 * same photo. Counts and flags keep the response's strings, except newCommentCounts, which
	 * holds ints.
	 */
	List photoUrls  = new ArrayList();
	private List descriptions = new ArrayList();
	private List commentCounts = new ArrayList();
	List photoIds = new ArrayList();
	private List faceFlags = new ArrayList();
	private List newCommentCounts = new ArrayList();
	// *** 用来标识当前的形象照数组位置
	private int facePosition;
	private Button tabRightButton;
	private Button tabLeftButton;
	private String uid;
	String currentPhotoId = "";
	private int commentCount;
	private boolean newComments;
	private String leftMsgNew;
	private ProgressBar progressBar;
	// "2" 定位到形象照，"1" 定位到第一张，其他值为照片ID
	String position;
	/**
	 * When this is 1 and the requested photo is not found, showPhotos closes this screen instead
	 * of falling back to the first photo.
	 */
	int flagGoToPhotoDel;
	/**
	 * Set only from a true reloadPhoto extra; when set, it adds isup=1 to the list request.
	 */
	private boolean reloadPhoto;
	/**
	 * Kept in a field so that onPause can dismiss a delete confirmation that is still open.
	 */
	PublicAlertDialog confirmDialog;
	/**
	 * Page to show after a delete. While it is non-negative, each update method copies it into
	 * currentPage, and showNewComments, called last in every update sequence, resets it to -1.
	 */
	private int pendingPage=-1;
	// 延迟发送照片列表请求
	private Handler handler = new PhotoUploadHandler(this);
	
	/**
	 * True from sending a delete request until its success or error response. While it is set,
	 * setting the face photo, opening comments and editing the description only show a toast.
	 */
	boolean deleting;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Both handled results need data from the intent, so a null intent is only logged.
		if (data==null) 
		{
			Logger.info("TAG", "空指针异常");
		} else 
		{
			// This branches on the result code, not the request code. With code 100, the comment
			// extra carries the new count; -1 marks it absent and leaves the button and the list
			// unchanged.
			if (resultCode==100) 
			{
				if (data.getExtras()!=null) 
				{
					commentCount = data.getIntExtra("comment", -1);
					if (commentCount!=-1) 
					{
						commentButton.setText(commentCount+"评");
						// Stored as a string because updateCommentButton parses commentCounts
						// entries with Integer.parseInt.
						commentCounts.set(currentPage,commentCount+"");
					}
				}
				//把通知添加回来
				updateHeaderViews(thirdIndicator, sendcodeIndicator,app.isLocked(),app.getNewChatFriend(),fifthIndicator,app.getUnreadCount());
			}
			
			// Result code 200 carries edited description text, which replaces both the list entry
			// and the label for the current photo.
			if (data!=null&&resultCode==200) 
			{
				String content = data.getStringExtra("content");
				descriptions.set(currentPage, content);
				descText.setText(content);
			}

		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Layout ids and tab indexes are in different orders: relative_third opens tab 3 and
			// relative_four opens tab 2.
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
			case R.id.tab_top_right_button:
				if (!RegionHelper.isNetworkConnected(this))
				{
					showNetworkErrorDialog(this);
				} else
				{
					Intent intent = new Intent(this,
							UpLoadPhotoUtils.class);
					// *** 是否为形象照（true 形象照）
					intent.putExtra("face", false);
					intent.putExtra("title", "displayview");
					startActivity(intent);
				}

				break;
			case R.id.tab_top_left_button:
				MyPhotoManager.finishTertiaryActivities();
				break;
			case R.id.my_photo_value_des:
				editDescription();
				break;
			case R.id.alert_button_photo_des:
				editDescription();
				break;
			case R.id.my_set_photo:
				if (!RegionHelper.isNetworkConnected(this))
				{
					showNetworkErrorDialog(this);
				} else 
				{
					if (deleting) 
					{
						Toast.makeText(MyPhotoManager.this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
					}else
					{
						setFacePhoto(currentPhotoId);
					}
				}
				break;
			case R.id.my_photo_delete_button:
				if (!RegionHelper.isNetworkConnected(this))
				{
					showNetworkErrorDialog(this);
				} 
				else 
					if (RegionHelper.isNetworkConnected(this))
					{
						
						confirmDialog  = new PublicAlertDialog(this, R.style.flowerdialog);
						confirmDialog.show();
						confirmDialog.setTitleText("提示");
						confirmDialog.setMessageText("你确定要删除该照片吗？");
						confirmDialog.setPositiveText("确定");
						confirmDialog.setNegativeText("取消");
						Button confirm = (Button) confirmDialog.findViewById(R.id.public_dialog_button_ok);
						Button cancel = (Button) confirmDialog.findViewById(R.id.public_dialog_button_cancel);
						// OK is handled by PhotoAlbumConfirmListener and cancel by
						// PhotoDismissListener, and each is given this activity.
						confirm.setOnClickListener(new PhotoAlbumConfirmListener(this));
						cancel.setOnClickListener( new PhotoDismissListener(this));
					}
				break;
			case R.id.my_photo_pinglun:
				if (!RegionHelper.isNetworkConnected(this))
				{
					showNetworkErrorDialog(this);
				} else 
				{
					if (deleting)
					{
						Toast.makeText(MyPhotoManager.this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
					}else
					{
						// Compares the button text with the zero label that updateCommentButton
						// writes, so a photo with no comments shows a toast instead of opening the
						// comment screen.
						if ("0评".equals(commentButton.getText().toString().trim())) 
						{
							Toast.makeText(MyPhotoManager.this, "暂无评论", Toast.LENGTH_SHORT).show();
						}else 
						{
							openComments();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_manager_new);
		// Registering this screen here lets the back key in onKeyDown finish it together with the
		// other tertiary screens.
		tertiaryActivities.add(this);
		// After a state restore only uid, facePosition and currentPage come back, while position,
		// flagGoToPhotoDel and reloadPhoto keep their defaults. As a result, no photo id matches
		// the null position in showPhotos, and it falls back to the first photo.
		if (savedInstanceState != null)
		{
			uid = savedInstanceState.getString("uid");
			facePosition = savedInstanceState.getInt("facePosition");
			currentPage = savedInstanceState.getInt("currentPage");
			if (!ApiConstants.debugMode) 
			{
				StatService.onEvent(this, "upload_photo_crash", "pass",1);
			}
			initViews();
		} else
		{
			uid = app.getUid();
			position = getIntent().getExtras().getString("position");
			flagGoToPhotoDel = getIntent().getExtras().getInt("flaggotophotodel");
			if (getIntent()!=null&&getIntent().getExtras()!=null)
			{
				if (getIntent().getExtras().getBoolean("reloadPhoto"))
				{
					reloadPhoto = getIntent().getExtras().getBoolean("reloadPhoto");
				}
			}
			initViews();

		}
		// Without a uid nothing can be requested, so the screen closes.
		if (TextUtils.isEmpty(uid))
		{
			finish();
		} else
		{
			requestPhotoList(uid);
		}

	}

	/**
	 * Shows the progress bar and queues the list parameters on the handler with a one-second delay
	 * instead of sending the request at once. The response arrives in notifySuccess under
	 * lookPhotoAction. initViews must have run first, because progressBar is used here.
	 */
	private void requestPhotoList(String uid)
	{
		progressBar.setVisibility(View.VISIBLE);
		Map map = new HashMap();
		map.put("uid", uid);
		if (reloadPhoto)
		{
			map.put("isup", "1");
		}
		map.put("reply", "1");
		RequestManager.getInstance().saveUuid(ApiConstants.lookPhotoAction);
		Message msg = new Message();
		msg.what=348233;
		msg.obj=map;
		handler.sendMessageDelayed(msg, 1000);

	}

	/**
	 * The response is handled in the setFaceAction branch of notifySuccess, which hides the
	 * progress bar again.
	 */
	private void setFacePhoto(String pid)
	{
		progressBar.setVisibility(View.VISIBLE);
		Map map = new HashMap();
		map.put("photoid", pid);
		RequestManager.getInstance().sendRequest(appContext, true, map, false, ApiConstants.setFaceAction, ApiConstants.setFaceUrl, this, true);
	}

	final void deletePhoto(String pid)
	{
		// Does nothing while the progress bar is visible, which covers a pending list, set-face or
		// delete request started from this screen. Repeated taps therefore send only one delete.
		if (progressBar.getVisibility()==View.VISIBLE) 
		{
			
		}else 
		{
			progressBar.setVisibility(View.VISIBLE);
			deleting = true;

			Map map = new HashMap();
			map.put("photoid", currentPhotoId);
			RequestManager.getInstance().sendRequest(appContext, true, map, false, ApiConstants.deletePhotoAction, ApiConstants.deletePhotoUrl, this, true);
		}
	}

	/**
	 * Redraws every label for currentPage, and the header uses newComments and leftMsgNew from the
	 * last list response. showNewComments runs last because it clears pendingPage, which the
	 * earlier updates read.
	 */
	private void refreshViews()
	{
		topLayout.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.VISIBLE);
		updateHeaderViews(thirdIndicator, sendcodeIndicator, newComments, leftMsgNew,fifthIndicator,getCurrentTab());
		updateFaceButton();
		updateTitle();
		updateDescription();
		updateCommentButton();
		showNewComments();
	}

	private void initViews()
	{
		tabLeftButton = (Button) findViewById(R.id.tab_top_left_button);
		tabLeftButton.setVisibility(View.VISIBLE);
		tabLeftButton.setBackgroundResource(R.drawable.return_button_item);
		titleText = (TextView) findViewById(R.id.tab_title);
		tabRightButton = (Button) findViewById(R.id.tab_top_right_button);
		tabRightButton.setVisibility(View.VISIBLE);
		tabRightButton.setBackgroundResource(R.drawable.add_photo_item);
		descText = (TextView) findViewById(R.id.my_photo_value_des);
		descText.setOnClickListener(this);
		descAlertImage = (ImageView) findViewById(R.id.alert_button_photo_des);
		commentLayout=(RelativeLayout) findViewById(R.id.ll_pinglun);
		setFaceButton = (Button) findViewById(R.id.my_set_photo);
		deleteButton = (ImageView) findViewById(R.id.my_photo_delete_button);
		commentButton = (Button) findViewById(R.id.my_photo_pinglun);

		tabLeftButton.setOnClickListener(this);
		tabRightButton.setOnClickListener(this);
		descAlertImage.setOnClickListener(this);
		setFaceButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout relative_firth = (RelativeLayout) findViewById(R.id.relative_firth);
		sendcodeIndicator = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdIndicator = (TextView) findViewById(R.id.third_base_image_view_new);
		fifthIndicator = (TextView) findViewById(R.id.firth_base_image_view_new);
		relative_firth.setOnClickListener(this);	
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		topLayout=(RelativeLayout) findViewById(R.id.des_top_viewslline);
		// An alpha of 100 out of 255 makes the top bar's background partly transparent.
		topLayout.getBackground().setAlpha(100);
		photoPager = (ViewPager) findViewById(R.id.photo_album);
		progressBar = (ProgressBar) findViewById(R.id.progress);

	}

	/**
	 * Picks the start page from position, then draws the labels and builds the pager. For "2" it
	 * takes the first photo whose faceFlags entry is "1", e.g. flags 0,1,0 give page 1. For "1" it
	 * takes only the first photo's id and leaves currentPage as it is. Any other value is matched
	 * against photoIds.
	 */
	private void showPhotos()
	{
		if (photoIds != null)
		{
			progressBar.setVisibility(View.GONE);
			boolean positionFound = false;
			if ("2".equals(position))
			{
				for (int i=0;i<faceFlags.size();i++) 
				{
					if ("1".equals(faceFlags.get(i))) 
					{
						currentPage = i;
						currentPhotoId = (String) photoIds.get(i);
						positionFound = true;
						break;
					}
				}
			}else if ("1".equals(position))
			{
				positionFound = true;
				currentPhotoId = (String) photoIds.get(0);
			}else
			{
				for (int i=0;i<photoIds.size();i++) 
				{
					if (((String)photoIds.get(i)).equals(position)) 
					{
						currentPage = i;
						currentPhotoId = (String) photoIds.get(i);
						positionFound = true;
						break;
					}
				}	
			}

			// A missing photo is announced on the event bus as a CountLabel of type 2. With
			// flagGoToPhotoDel 1 the screen closes and calls openBlackMember; otherwise it falls
			// back to the first photo.
			if (!positionFound)
			{
				EventBus.getDefault().post(new CountLabel(2, position));
				if (1 == flagGoToPhotoDel)
				{
					finish();
					MyPhotoManager.this.openBlackMember("", false, "", "", "", "","", false, "", false, false, 2,"","" );
					return;
				} else
				{
					currentPage = 0;
					currentPhotoId = (String) photoIds.get(0);
				}
			}

			refreshViews();
			// Builds the pager on first use and moves it to the currentPage chosen above.
			refreshPhotoPager();

		}

	}

	private void editDescription()
	{
		if (!RegionHelper.isNetworkConnected(MyPhotoManager.this))
		{
			MyPhotoManager.showNetworkErrorDialog(MyPhotoManager.this);
		} else if (RegionHelper.isNetworkConnected(MyPhotoManager.this))
		{
			if (deleting) 
			{
				Toast.makeText(MyPhotoManager.this, getString(R.string.photo_isdeleting), Toast.LENGTH_SHORT).show();
			}else
			{
				Intent intent = new Intent(this, PublicActivity.class);

				intent.putExtra("pid", currentPhotoId);//图片ID
				intent.putExtra("title", "在照片上写点什么");
				intent.putExtra("number", "50");
				intent.putExtra("type", "type");
				intent.putExtra("MyPhotoManager", true);
				intent.putExtra("content", descText.getText().toString().trim());
				intent.putExtra("position", currentPage);

				// onActivityResult takes the edited text back from result code 200 and writes it
				// to the current photo.
				startActivityForResult(intent, 200);
			}
		}
	}

	@Override
	public void notifyError(String requestType, VolleyError error, Map params, boolean lowPriority, Object object)
	{
		// Any failed request hides the progress bar, but only a failed delete clears deleting,
		// which lets edits resume.
		super.notifyError(requestType, error, params, lowPriority, object);
		progressBar.setVisibility(View.GONE);
		if (ApiConstants.deletePhotoAction.equals(requestType))
		{
			deleting = false;
		}

	}

	@Override
	public void notifySuccess(String action, JSONObject object, Map params, boolean lowPriority, Object object2)
	{
		super.notifySuccess(action, object, params, lowPriority, object2);
		if (action.equals(ApiConstants.lookPhotoAction))
		{
			try
			{
				// A missing key or wrong type in the response throws and lands in the catch, which
				// hides the progress bar and shows a generic error.
				JSONArray jarray = new JSONArray(object.getString("list"));
				newComments = object.getBoolean("newcmts");
				//获取站内信提示
				leftMsgNew = object.getString("leftmsgnew");
				setNewCmts(newComments);
				setLeftMsg(leftMsgNew);	
				if (jarray.length() != 0)
				{
					// Each JSON entry is read into all six lists in the same order, and
					// facePosition ends at the last entry whose isface is "1".
					for (int i = 0; i < jarray.length(); i++)
					{
						photoUrls.add(jarray.getJSONObject(i).getString("pathsrc"));
						descriptions.add(jarray.getJSONObject(i).getString("imgDescrip"));
						commentCounts.add(jarray.getJSONObject(i).getString("comments"));
						photoIds.add(jarray.getJSONObject(i).getString("photoid"));
						faceFlags.add(jarray.getJSONObject(i).getString("isface"));
						if (jarray.getJSONObject(i).getString("isface").equals("1"))
						{
							facePosition = i;
						}
						newCommentCounts.add(jarray.getJSONObject(i).getInt("newcmt"));

					}
					showPhotos();
				} else
				{
					// An empty list hides the progress bar, shows a toast when no photos were
					// loaded before, and closes the screen.
					progressBar.setVisibility(View.GONE);
					refreshViews();
					if (photoUrls.size() < 1)
					{
						Toast.makeText(getApplicationContext(), "该用户没有上传照片", Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}

		} else if (action.equals(ApiConstants.setFaceAction))
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				// isfalse 0 means success: the face moves to the current page, the app avatar
				// takes that photo's URL, and updateFaceButton disables the button and hides
				// delete.
				if (object.getInt("isfalse") == 0)
				{
					Toast.makeText(getApplicationContext(), "设置形象照成功", Toast.LENGTH_SHORT).show();
					facePosition = currentPage;
					app.setAvatarUrl((String) photoUrls.get(currentPage));
					updateFaceButton();
				} else
				{
					// On failure, and on any parse error below, the app's photos-changed flag is
					// set to false.
					app.setPhotosChanged(false);
					Toast.makeText(getApplicationContext(), "设置形象照失败", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e)
			{
				e.printStackTrace();

				app.setPhotosChanged(false);
				Toast.makeText(getApplicationContext(), "设置形象照失败", Toast.LENGTH_SHORT).show();
			}
		} else if (action.equals(ApiConstants.deletePhotoAction))
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				// deleting is cleared before the status is read, so it resets even when parsing
				// then fails.
				deleting = false;
				// Status 0 removes the photo locally, 4 and 5 are refusals for the face photo and
				// the last photo, and any other status shows a generic error.
				if (object.getInt("isfalse") == 0)
				{
					app.setPhotosChanged(true);
					Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					removeCurrentPhoto();
				}else if (4 == object.getInt("isfalse"))
				{
					Toast.makeText(getApplicationContext(), "形象照不能删除", Toast.LENGTH_SHORT).show();
				}else if (5 == object.getInt("isfalse"))
				{
					Toast.makeText(getApplicationContext(), "最后一张照片不能删除,请上传照片", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The first call creates the album adapter, wraps it in an InfinitePagerAdapter and attaches
	 * the page listener. Later calls notify both adapters, and because getItemPosition returns
	 * POSITION_NONE, every page is rebuilt. Exceptions are printed and dropped.
	 */
	public void refreshPhotoPager()
	{
		try
		{
			if (photoUrls.size() > 0)
			{
				if (albumAdapter == null || pagerAdapter == null || photoPager == null)
				{
					albumAdapter = new MyPhotoManager$PhotoAlbumAdapter(this);
					pagerAdapter = new InfinitePagerAdapter(albumAdapter);
					photoPager.setAdapter(pagerAdapter);
					photoPager.setOnPageChangeListener(new MyPhotoManager$PhotoChangeListener(this));

					if (currentPage!=0) 
					{
						photoPager.setCurrentItem(currentPage);
					}
				} else
				{
					albumAdapter.notifyDataSetChanged();
					pagerAdapter.notifyDataSetChanged();
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Drops the current photo from all six lists after a confirmed delete. If it was the last
	 * photo, currentPage steps back, e.g. with three photos, deleting index 2 leaves currentPage
	 * 1. The pager is then rebuilt with fresh adapters at that page.
	 */
	public void removeCurrentPhoto(){
		// The removed id is posted before the lists change, because it is read from photoIds at
		// currentPage.
		EventBus.getDefault().post(new CountLabel(2,(String) photoIds.get(currentPage)));
		photoUrls.remove(currentPage);
		commentCounts.remove(currentPage);
		descriptions.remove(currentPage);
		photoIds.remove(currentPage);
		faceFlags.remove(currentPage);
		newCommentCounts.remove(currentPage);
		// 删除的是最后一张时，退回到前一张
		if (currentPage > descriptions.size()-1) {
			currentPage--;
		}
		pendingPage = currentPage;
		currentPhotoId = (String) photoIds.get(currentPage);
		pagerAdapter = new InfinitePagerAdapter(new MyPhotoManager$PhotoAlbumAdapter(this));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(new MyPhotoManager$PhotoChangeListener(this));
		photoPager.setCurrentItem(pendingPage);
		// Keeps facePosition on the same photo, since removing an entry before the face shifts it
		// down, e.g. face at 2 and deleting index 0 gives 1.
		if (currentPage < facePosition) 
		{
			facePosition--;
		}
		updateFaceButton();
		updateTitle();
		updateDescription();
		updateCommentButton();
		showNewComments();		
	}

	@Override
	protected void onDestroy()
	{
		if (photoUrls != null)
		{
			photoUrls.clear();
			photoUrls = null;
		}
		if (descriptions != null)
		{
			descriptions.clear();
			descriptions = null;
		}
		if (photoUrls != null)
		{
			commentCounts.clear();
			commentCounts = null;
		}
		if (photoIds != null)
		{
			photoIds.clear();
			photoIds = null;
		}
		if (photoUrls != null)
		{
			faceFlags.clear();
			faceFlags = null;
		}
		if (photoUrls != null)
		{
			newCommentCounts.clear();
			newCommentCounts = null;
		}
		if (ImagePreviewManager.getInstance().isShowing())
		{
			ImagePreviewManager.getInstance().dismiss();
		}
		RequestManager.getInstance().saveUuid(ApiConstants.lookPhotoAction);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// An open preview consumes any key, not only back, and is simply dismissed.
		if (ImagePreviewManager.getInstance().isShowing())
		{
			ImagePreviewManager.getInstance().dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back finishes every registered tertiary screen, newest first; walking down from the
			// end keeps each remove(i) index valid.
			for (int i = tertiaryActivities.size() - 1; i >= 0; i--)
			{
				Activity activity = tertiaryActivities.get(i);
				activity.finish();
				tertiaryActivities.remove(i);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		// Closes an open delete confirmation whenever the screen pauses, so a later delete needs a
		// new confirmation.
		if (confirmDialog!=null&&confirmDialog.isShowing()) 
		{
			confirmDialog.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restores the three values written by onSaveInstanceState.
		String ss = savedInstanceState.getString("uid");
		uid = ss;

		facePosition = savedInstanceState.getInt("facePosition");
		currentPage = savedInstanceState.getInt("currentPage");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
		resumed = true;
		updateHeaderViews(thirdIndicator, sendcodeIndicator,app.isLocked(),app.getNewChatFriend(),fifthIndicator,getCurrentTab());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("uid", uid);
		outState.putInt("facePosition", facePosition);
		outState.putInt("currentPage", currentPage);
		super.onSaveInstanceState(outState);
	}

	public void updateTitle()
	{
		if (pendingPage>=0) {
			currentPage = pendingPage;
		}
		// Shows a 1-based position, e.g. currentPage 0 of three photos gives 1/3. openComments
		// later reads the number before the slash.
		titleText.setText((currentPage + 1) + "/" + photoUrls.size());
	}

	public void showNewComments()
	{
		if (pendingPage>=0) {
			currentPage = pendingPage;
		}
		// Only logs the current photo's new-comment count; its lasting effect is resetting
		// pendingPage.
		if (newCommentCounts.size() > 0)
		{
			Logger.info("TAG", " showNewCommentImage 当前照片新评论数 ： " + newCommentCounts.get(currentPage));
		}
		pendingPage = -1;
	}

	public void updateCommentButton()
	{
		if (pendingPage>=0) {
			currentPage = pendingPage;
		}
		if (commentCounts.size() > 0)
		{
			commentCount = Integer.parseInt((String) commentCounts.get(currentPage));
		}
		// A positive count becomes that number followed by the comment suffix; anything else shows
		// the zero label that onClick checks for.
		if (commentCount > 0)
		{
			commentButton.setText(commentCount + "评");
			commentButton.setClickable(true);

		} else
		{
			commentButton.setText("0评");
		}
	}

	public void updateDescription()
	{
		if (pendingPage>=0) {
			currentPage = pendingPage;
		}
		String description = "";
		if (descriptions.size() > 0)
		{
			description = ((String) descriptions.get(currentPage)).trim();
		}
		descText.setText(description);
	}

	public void updateFaceButton()
	{
		if (pendingPage>=0) {
			currentPage=pendingPage;
		}
		// The face photo gets a disabled button and no delete button, so it cannot be deleted from
		// this screen.
		if (facePosition == currentPage)
		{
			setFaceButton.setTextColor(getResources().getColor(R.color.comment_send_main_title_color));
			setFaceButton.setText("当前形象照");
			setFaceButton.setEnabled(false);
			deleteButton.setVisibility(View.GONE);
		} else
		{
			setFaceButton.setTextColor(getResources().getColor(R.color.online_textred));
			setFaceButton.setText("设为形象照");
			setFaceButton.setEnabled(true);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	public void openComments(){
		if (RegionHelper.isNetworkConnected(this))
		{
			// The photo's new-comment count is zeroed before the comment screen opens, so
			// showNewComments logs 0 for it afterwards.
			newCommentCounts.set(currentPage,0);
			Intent intent = new Intent(this, MyPhotoCommentActivity.class);
			intent.putExtra("sid", app.getUid());
			intent.putExtra("photoid", currentPhotoId);
			intent.putExtra("uid", app.getUid());
			intent.putExtra("goback", "photomanager");
			// Passes the 1-based number from the title, e.g. "2" from "2/5".
			intent.putExtra("position", titleText.getText().toString().split("/")[0]);
			startActivityForResult(intent, 100);
		}
	}

}
