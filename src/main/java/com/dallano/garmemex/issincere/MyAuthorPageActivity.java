/*
 * Shows a user's certification-photo page and lets the page's owner replace that photo. Each
 * onResume posts the uid from the launching intent as a lookAuthorAction request. notifySuccess
 * hands the JSON to handleResponse, which either redirects to login or registration or fills in
 * the title, sex, age, badges and photo; notifyError only hides the spinner. Replacing the photo
 * takes three steps: the change button opens UploadFaceDialog for request 200, the chosen button
 * starts the gallery (request 2) or the camera (request 1), and a successful result leaves the
 * image in FileHelper's temp photo file before AlertAuthorPhoto is opened.
 */
package com.dallano.garmemex.issincere;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.myzone.AlertAuthorPhoto;
import com.garmemex.LoginActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.userdefind.view.UploadFaceDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the tab rows, the change-photo button and the
 * other-user link, so one onClick switch serves them all.
 */
public class MyAuthorPageActivity extends BaseActivity implements View.OnClickListener {
	private Button topLeftButton;
	private TextView tabTitle;
	private Button alertPhotoButton;
	private TextView titleName;
	private TextView sexText,ageText,authorDisplayText;
	private ImageView myPhotoView;
	private ProgressBar progressBar;
	
	private TextView sendCodeText,firthImageText;
	//服务器传过来的字段
	private int authStatus;
	
	private int blackStatus;//是否是black
	
	private TextView middleText,otherIssinerText;
	//滚动条
	ScrollView scrollView;
	//滚动后的位置(距离顶点的距离)
	int scrollPosition=0;
	
	//标识login和register不同业务请求
	private final int loginFlag=1;
	private final int registerFlag=2;
	
	Bitmap photoBitmap=null;
	/**
	 * Set to true whenever UploadFaceDialog returns either photo-source button.
	 */
	private boolean photoPicked=false;//标识是否去了图片
    private LinearLayout otherNotIssinerLayout;
	
	
	/**
	 * Checked by takePhoto before the camera is told to write into the temp photo file on external
	 * storage.
	 */
	public static boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断是否有SDCard目录出现
	}
	@Override
	public void notifyError(String action, VolleyError e,
			Map<String, String> requestParams,boolean hasLoadCache,Object loadcache) {
		// Runs the base error handling first, then hides the spinner that initViews made visible,
		// so a failed request does not leave it spinning.
		super.notifyError(action, e, requestParams,hasLoadCache,loadcache);
		progressBar.setVisibility(View.GONE);	
	}
	
	
	/**
	 * Must run after setContentView, because every findViewById here depends on the my_author
	 * layout; it also shows the spinner until a response or error arrives.
	 */
	@SuppressLint("NewApi")
	private void initViews(){
		progressBar=(ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		FrameLayout myTitle=(FrameLayout) findViewById(R.id.my_author_title);
		myTitle.setBackgroundColor(this.getResources().getColor(R.color.chat_unbg));
		middleText=(TextView) findViewById(R.id.textview_middle);
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		//底部边框颜色
		if(Integer.parseInt(Build.VERSION.SDK) > 9 ){
			// Build.VERSION.SDK is parsed as an int, so the fading edge and the over-scroll effect
			// are turned off only above SDK 9.
			scrollView.setFadingEdgeLength(0);
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		final TextView textView=(TextView) findViewById(R.id.textview_middle);
		ViewTreeObserver viewTreeObserver=textView.getViewTreeObserver();
		// The scroll listener hangs off the middle text's view tree, so it is notified of scroll
		// changes anywhere in that window.
		viewTreeObserver.addOnScrollChangedListener(new ScrollPositionListener(this));
		
		tabTitle=(TextView) findViewById(R.id.tab_title);
		topLeftButton=(Button) findViewById(R.id.tab_top_left_button);
		topLeftButton.setVisibility(View.VISIBLE);
		topLeftButton.setBackgroundResource(R.drawable.return_button_item);
		titleName=(TextView)findViewById(R.id.my_author_title_name);
		sexText=(TextView)findViewById(R.id.temp_author_sex);
		ageText=(TextView)findViewById(R.id.temp_author_age);
		myPhotoView=(ImageView)findViewById(R.id.author_my_photo);
		alertPhotoButton=(Button) findViewById(R.id.alert_photoee_button);
		alertPhotoButton.setOnClickListener(this);
		authorDisplayText=(TextView) findViewById(R.id.author_isdisplay);
		// Each of the five tab rows gets this activity as its click listener; onClick maps them to
		// switchTab indexes.
		firstLayout=(RelativeLayout) findViewById(R.id.relative_first);
        secondLayout=(RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout=(RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout=(RelativeLayout) findViewById(R.id.relative_four);
		sendCodeText=(TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdTabBadge=(TextView)findViewById(R.id.third_base_image_view_new);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
		RelativeLayout fiveLayout=(RelativeLayout) findViewById(R.id.relative_firth);
		firthImageText=(TextView)findViewById(R.id.firth_base_image_view_new);
		fiveLayout.setOnClickListener(this);
		RelativeLayout r=(RelativeLayout) findViewById(R.id.author_id_main);
		r.setBackgroundColor(getResources().getColor(R.color.list_item_normal_background));
		
		otherNotIssinerLayout =(LinearLayout)findViewById(R.id.other_not_issiner);
		otherIssinerText=(TextView)findViewById(R.id.other_issiner_tv);
		otherIssinerText.setOnClickListener(this);
    }
	
		/**
		 * 加载认证照
		 */
		private void loadAuthorPhoto(ImageView imageView,String url){
			// Loading runs on an ImageLoadTask, so the image view is filled after handleResponse
			// has returned.
			new ImageLoadTask(this).execute(imageView, url);
		}
		/**
		 * Applies a lookAuthorAction response to the page. authStatus is read from "isfalse"
		 * before it is checked, so the routing uses the value from the current
		 * response. Any missing key makes getInt or getString throw, which skips the rest of the update
		 * and shows the error toast.
		 */
		private void handleResponse(JSONObject jsonObject) {
			// Any JSONException or runtime failure in the block below ends here with a log entry
			// and the generic error toast.
			try {
				// 1 sends the user to LoginActivity with type "1"; 2 sends them to RegisterThird.
				// Neither branch reads the rest of the current JSON.
				authStatus = jsonObject.getInt("isfalse");
				if(authStatus==1){
					Intent intent=new Intent(MyAuthorPageActivity.this,LoginActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}else if(authStatus==2){
					startActivity(new Intent(MyAuthorPageActivity.this,RegisterThird.class));
				}else{
					blackStatus=jsonObject.getInt("isblack");
					// "".equals(null) is false, so the null check that follows still guards
					// app.getUid().equals; only a non-empty uid equal to the page's userId counts
					// as the user's own page.
					if(!"".equals(app.getUid())&&app.getUid()!=null&&app.getUid().equals(userId)){
						tabTitle.setText(getText(R.string.my_authro_title).toString());
					}else{
						tabTitle.setText(getText(R.string.other_issiner_title).toString());
						tabTitle.setTextColor(getResources().getColor(R.color.online_textred));
					}
					
					authStatus = jsonObject.getInt("isfalse");
					// The value is discarded; the call only makes a missing face50 key abort the
					// whole update, as with nickname below.
					jsonObject.getString("face50");
					
					String sex = jsonObject.getString("sex");
					String certPath = jsonObject.getString("certpath");//认证照
					String newCertPath=jsonObject.getString("newpath");
					String age=jsonObject.getString("age");
					jsonObject.getString("nickname");
					// Both values go to tab-state setters; getCurrentTab later reads back the
					// answer value for the badge update.
					setCurrentTab(jsonObject.getInt("answer"));
					setPosition(jsonObject.getInt("extension"));
					// For the user's own page, the sincerity flag is set to "1" in memory and also
					// stored as issincere in the userinformation preferences, so other screens see
					// the photo as submitted.
					if(!"".equals(app.getUid())&&app.getUid()!=null&&app.getUid().equals(userId)){
						middleText.setVisibility(View.VISIBLE);
						middleText.setText(getText(R.string.shang_erro_tt));
						app.setSincerity("1");
						// Sex is stored as "1" only when the text is exactly 男 (male); any other
						// text, including empty, stores "0".
						if("男".equals(sex)){
							app.setSex("1");
						}else{
							app.setSex("0");
						}
						Map<String,String> map=new HashMap<String,String>();
						map.put("issincere", "1");
						final HashMap<String, Boolean> isEncoder = new HashMap<String, Boolean>();
						PreferenceStore.getInstance().putValues(map, "userinformation", getApplicationContext(), isEncoder);
					}else{
						middleText.setVisibility(View.GONE);
						middleText.setText(getText(R.string.renzhengzhao_view));
					}
					sexText.setText(sex);
					ageText.setText(age);
					
					// The new-comment flag and the left-message text are saved through their
					// setters and then passed, with both badge views and the current tab, to
					// updateHeaderViews.
					boolean newcomments=jsonObject.getBoolean("newcmts");
					setNewCmts(newcomments);
					String leftmsgnew=jsonObject.getString("leftmsgnew");
					setLeftMsg(leftmsgnew);
					updateHeaderViews(thirdTabBadge, sendCodeText, newcomments, leftmsgnew, firthImageText, getCurrentTab());
					
					// Picks the path to load. For the user's own page, flag 0 keeps newpath and
					// shows the notice. Flags 1 and 2 fall back to certpath, flag 2 shows the
					// rejection notice, and any other flag
					// loads an empty path. Other users' pages always load certpath.
					if(1==jsonObject.getInt("ismy")){
						switch (jsonObject.getInt("flag")) {
						case 0:
							setDisplayText(View.VISIBLE,getString(R.string.xiao_cui_com));
							break;
						case 1:
							authorDisplayText.setVisibility(View.GONE);
							newCertPath=certPath;
							break;
						case 2:
							setDisplayText(View.VISIBLE,"新上传的认证照未通过审核");
							newCertPath=certPath;
							break;
						default:
							newCertPath="";
							break;
						}
					}else{
						authorDisplayText.setVisibility(View.GONE);
						newCertPath=certPath;
					}
					loadAuthorPhoto(myPhotoView, newCertPath);
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), com.dallano.garmemex.R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Sets visibility and text together so the notice line never shows stale text.
		 */
		public void setDisplayText(int visiable,String text){
			authorDisplayText.setVisibility(visiable);
			authorDisplayText.setText(text);
		}
		
		
		@Override
		public void notifySuccess(String action, JSONObject jsonObject,
				Map<String, String> requestParams,boolean hasLoadCache,Object loadcache) {
			super.notifySuccess(action, jsonObject, requestParams,hasLoadCache,loadcache);
			progressBar.setVisibility(View.GONE);
			// Only lookAuthorAction responses update the page; for any other action the base
			// handling runs and the spinner is hidden.
			if (ServerConfig.lookAuthorAction.equals(action)) {
				try {
					handleResponse(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), com.dallano.garmemex.R.string.error, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		//重拍照片
		private void takePhoto(){
			// The camera writes straight to the temp photo file, so request 1 needs nothing back
			// from the result intent.
			if(isSdCardMounted()){
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); //系统常量， 启动相机的关键
				intent.putExtra( MediaStore.EXTRA_OUTPUT,  Uri.fromFile(FileHelper.getTempPhotoFile()));  			   //照相后把图片直接保存指定的位置  
				// Request code 1 is matched by the camera case in onActivityResult.
				MyAuthorPageActivity.this.startActivityForResult(intent, 1);
			}else{
				Toast.makeText(getApplicationContext(), "SD卡不存在，请检查", Toast.LENGTH_SHORT).show();
			}
		}
		//照片,从本地相册中取
		private void pickPhoto(){
			Intent foriResult = new Intent(Intent.ACTION_GET_CONTENT);
			foriResult.setType("image/*");
			// Request code 2 returns a content Uri in the result data, which onActivityResult
			// copies into the temp photo file.
			startActivityForResult(foriResult, 2);
		}
	    
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request 200 is the UploadFaceDialog result; a null intent means the dialog was
			// closed without a choice.
			if(requestCode==200){
				if(data==null){
					return;
				}
				// The -1 default matches no case, so a missing btnId starts nothing.
				int id = data.getIntExtra("btnId", -1);
				switch(id){
				case R.id.camer_utils:
					photoPicked=true;
					pickPhoto();
					break;
				case R.id.photo_utis: 
					photoPicked=true;
					takePhoto();
					break;
				}
			}
			// -1 is Activity.RESULT_OK; cancelled camera or gallery results open nothing.
			if(resultCode==-1){
				switch (requestCode) {
				//拍照
				case 1:
					try {
						// The image is already in the temp photo file, so AlertAuthorPhoto gets
						// only empty realname, qq and idcard extras.
						Intent intent = new Intent(MyAuthorPageActivity.this,AlertAuthorPhoto.class);  //提交处理的类
						intent.putExtra("realname","");
						intent.putExtra("qq","");
						intent.putExtra("idcard","");
						startActivity(intent);
						// This activity is added to the base class's otherActivities list before
						// the fade transition starts.
						otherActivities.add(MyAuthorPageActivity.this);
						MyAuthorPageActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MyAuthorPageActivity.this, "请重新选择照片", Toast.LENGTH_SHORT).show();
					}
					
					break;
                //本地选择照片
				case 2:
					// A null intent here skips the copy and opens nothing.
					if(data!=null){
					
						try {
							// Copying the picked content into the temp photo file puts gallery
							// images in the same place as camera shots, so AlertAuthorPhoto
							// handles both the same way.
							Uri uri = data.getData();  
					    		InputStream is = this.getContentResolver().openInputStream(uri);  
					    		FileOutputStream fos = new FileOutputStream(FileHelper.getTempPhotoFile());
					    		
					    		// Copies in 1024-byte chunks until read returns -1; a failure
					    		// while opening or copying only shows the retry toast.
					    		byte datas[] = new byte[1024];  
					    		int len;
					    		while((len = is.read(datas))!=-1){  
					    			fos.write(datas, 0, len);  
					    		}
					    		 fos.flush();
					    		is.close();  
					    		fos.close();
					    		
							Intent intent = new Intent(MyAuthorPageActivity.this,AlertAuthorPhoto.class);  //提交处理的类
							intent.putExtra("realname","");
							intent.putExtra("qq","");
							intent.putExtra("idcard","");
							startActivity(intent);	
							otherActivities.add(MyAuthorPageActivity.this);
							MyAuthorPageActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyAuthorPageActivity.this, "请重新选择照片", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}	
			}
		}
	    
	    /**
	     * Read from the "uid" extra in onCreate; if the intent has no extras, getExtras returns
	     * null, the NullPointerException is caught, and userId stays null for the request in
	     * onResume.
	     */
	    private String userId;
	    
	    //点击事件
	    @Override
	    public void onClick(View view) {
	    	// The base handler runs before this switch.
	    	super.onClick(view);
	    	app.isLoggedIn();
	    	switch (view.getId()) {
		case R.id.relative_first:
			switchTab(0);
			break;
		case R.id.relative_sencode:
			switchTab(1);
			break;
		case R.id.relative_third:
			// The third and fourth rows are crossed: relative_third switches to tab 3 and
			// relative_four to tab 2.
			switchTab(3);
			break;
		case R.id.relative_four:
			switchTab(2);
			break;
		case R.id.relative_firth:
			switchTab(4);
			break;
		// Opens the photo viewer for this page's user with photoid "0" and finishes this page.
		case R.id.face_imageview:
			finishActivity(this);
			Intent intent=new Intent(appContext,OtherPersonPhotoNew.class);
			intent.putExtra("uid", userId);
			intent.putExtra("photoid", "0");
			startActivity(intent);
			finish();
			break;
		case R.id.alert_photoee_button:
			startActivityForResult(new Intent(MyAuthorPageActivity.this,UploadFaceDialog.class), 200);
			break;
		// The page finishes first, so the next screen replaces it rather than stacking on it.
		case R.id.other_issiner_tv:
			finish();
			// A logged-in user who has not submitted a certification photo (sincerity not "1")
			// goes to RegisterThird; otherwise to GetAuthorActivity.
			if(app.isLoggedIn()){
				//没有提交过认证照
				if(!"1".equals(app.getSincerity())){
					finish();
					Intent in=new Intent(this,RegisterThird.class);
					startActivity(in);
				}else{
					Intent in=new Intent(this,GetAuthorActivity.class);
					startActivity(in);
				}
			}else{
				// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the
				// "1" type extra matches the redirect used when isfalse is 1.
				Intent intentpostfalse=new Intent(appContext,LoginActivity.class);
				intentpostfalse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentpostfalse.putExtra("type", "1");
				appContext.startActivity(intentpostfalse);
			}
			break;
		}
	    }
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_author);
			// Once activityStack holds ServerConfig.retryCount or more entries, the oldest
			// activity is finished before this one is added, so the stack does not grow past that
			// limit.
			if(activityStack.size()>=ServerConfig.retryCount){
				finishFirstActivity();
			}
			activityStack.add(this);
			
			try{
				Bundle b=this.getIntent().getExtras();
				userId=b.getString("uid");
			}catch(Exception e){
				e.printStackTrace();
			}
			initViews();
			// The back button's listener is set after initViews because topLeftButton is only
			// found there.
			topLeftButton.setOnClickListener(new FinishClickListener(this));
		}
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			finishActivity(this);
			// Asks the VM for a garbage collection after the base-class cleanup; onPause makes the
			// same request.
			System.gc();			
		}
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	StatService.onPause(this);
	    	System.gc();
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	StatService.onResume(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			// Sent on every resume, including the first, so returning from login, registration or
			// AlertAuthorPhoto reloads the page with current server data.
			RequestManager.getInstance().sendRequest(appContext, true, params, false,
					ServerConfig.lookAuthorAction, ServerConfig.certCardUrl,
					this,true);
	    }

	
}
