/*
 * Shows a member's profile in one of several layouts, using values a caller stores with the static
 * setProfileData before this screen is created. onCreate sets the black_member layout and then
 * calls showUpgradeDialog. That method reads the static fields and fills either the profile card
 * (fillCardView) or the top button bar (setupTopBar), depending on viewType. It also sets the
 * title texts and registers this activity as the click listener. onClick then sends each view id
 * to finishing, opening another screen or switching tabs. Because the fields are static, every
 * instance shows the values from the last setProfileData call.
 */
package com.dallano.garmemex.onlinemember;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myzone.MyPhotoManager;

public class BlackMemberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The profile values are shared by all instances and are written only in setProfileData.
	 */
	private static String education;
	private static String age;
	private static String city;
	private static String gender;
	private static String nickname;
	private static boolean isAuthenticated;
	private static String job;
	private static String hobby;
	private static String userId;
	private static boolean isBlocked;
	private static String faceUrl;
	private static boolean isOnline;
	/**
	 * Holds the isChatEnabled argument; when it is false the title shows comment_blakced, unless
	 * viewType 1, 2 or 4 replaces that title later.
	 */
	private static boolean commentsClosed;
	private TextView secondImage,thirdImage,fifthImage;//第二、第三、第五图标
	/**
	 * Selects the layout: 0, 1 and 4 fill the card, 2 shows the top bar, and any other value shows
	 * neither.
	 */
	private static int viewType;
	private View cardView;//人证view
	private TextView nicknameText;//昵称
	private TextView hiddenSecondLine;//第二行
	private TextView infoText;//性别、年龄、学历、城市
	private TextView secondLineText;//职业显示
	private TextView educationText;//学历等显示
	private TextView authorText;//认证文本
	
	private RelativeLayout firstLayout3,secondLayout3,thirdLayout3,fourthLayout4;
	/**
	 * 填充布局
	 */
	private void fillCardView(RelativeLayout topRelative,RelativeLayout cardRelative){
		// The card and the top bar are never shown together; setupTopBar sets the two visibilities
		// the other way round.
		topRelative.setVisibility(View.GONE);
		cardRelative.setVisibility(View.VISIBLE);
		//人证图标
		cardView = findViewById(R.id.renzheng_card);
		//昵称
		nicknameText = (TextView)findViewById(R.id.nickname_temps);
		// hiddenSecondLine and secondLineText both look up card_second_line, so the view hidden
		// here is shown again further down with the job text.
		hiddenSecondLine = (TextView)findViewById(R.id.card_second_line);
		hiddenSecondLine.setVisibility(View.GONE);
		// This view is also hidden only until its combined profile text is built below.
		infoText = (TextView)findViewById(R.id.new_height_tv);
		infoText.setVisibility(View.GONE);
		TextView workText = (TextView)findViewById(R.id.works_temps);
		workText.setVisibility(View.GONE);
		//个人描述
		TextView declText = (TextView)findViewById(R.id.sayhello);
		//职业
		secondLineText = (TextView)findViewById(R.id.card_second_line);
		//学历等
		educationText = (TextView)findViewById(R.id.tv_educational);
		//认证提示
		authorText = (TextView)findViewById(R.id.author_temps);
		// A click on the nickname goes through onClick to startPushIfNeeded.
		nicknameText.setOnClickListener(this);
		// The look_photo view becomes a chat hint button, and its clicks go to openPhotoGallery.
		TextView currentText = (TextView)findViewById(R.id.look_photo);
		currentText.setVisibility(View.VISIBLE);
		currentText.setText(getString(R.string.xiang_chat_hint));
		currentText.setBackgroundResource(R.drawable.kjy_card_selecter);
		currentText.setTextColor(getResources().getColor(R.color.kjy_color));
		currentText.setOnClickListener(this);
		//判断是否认证
		cardView.setVisibility(View.VISIBLE);
		// The same certified flag also picks the authorText string at the end of this method.
		if(isAuthenticated){
			cardView.setBackgroundResource(R.drawable.renzheng);
		}else{
			cardView.setBackgroundResource(R.drawable.jingshi);
		}
		//判断是否在线
		if(isOnline){
			nicknameText.setTextColor(getResources().getColor(R.color.online_textred));
		} else{
			nicknameText.setTextColor(getResources().getColor(R.color.unonline_text_color));
		}
		//设置昵称
		nicknameText.setText(nickname);
		secondLineText.setVisibility(View.VISIBLE);
		secondLineText.setTextColor(getResources().getColor(R.color.new_coffer_color));
		secondLineText.setText(job);
		infoText.setVisibility(View.VISIBLE);
		// age must be non-null and at least one character long, because its last character is
		// dropped before 岁 is appended; for example "25岁" becomes "25", which is shown as "25岁".
		infoText.setText(gender + "  |  " +  age.subSequence(0, age.length()-1)+"岁" + "  |  " + education + "  |  " + city);
		authorText.setTextColor(getResources().getColor(R.color.new_coffer_color));
		if(isAuthenticated){
			authorText.setText(R.string.author_member);
		} else{
			authorText.setText(R.string.author_nomember_two);
		}
	}
	
	/**
	 * 设置顶部布局
	 */
	private void setupTopBar(RelativeLayout topRelative,RelativeLayout cardRelative){
		// Used only for viewType 2: it shows the top bar, hides the card and wires the two top
		// buttons.
		topRelative.setVisibility(View.VISIBLE);
		cardRelative.setVisibility(View.GONE);
		
		// A left-button click finishes the screen; a right-button click opens MyPhotoManager with
		// position "1".
		Button returnButton = (Button)findViewById(R.id.tab_top_left_button);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setBackgroundResource(R.drawable.return_button_item);
		Button settingButton = (Button)findViewById(R.id.tab_top_right_button);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setBackgroundResource(R.drawable.photo_album_button);
		returnButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}
	
	/**
	 * 设置个人资料
	 * @param name 昵称
	 * @param isCertified 是否认证
	 * @param ageText 年龄
	 * @param locationText 城市
	 * @param workText 职业
	 * @param interest 爱好
	 * @param ID 用户ID
	 * @param isBlackened 是否加入黑名单
	 * @param facepath 头像路径
	 * @param onlineStatus 在线状态
	 * @param isChatEnabled 评论是否可用
	 * @param pageType 界面类型
	 * @param edu 学历
	 * @param usegender 性别
	 */
	public static void setProfileData(String name, boolean isCertified,
			String ageText, String locationText, String workText,
			String interest, String ID,
			boolean isBlackened,String facepath ,
			boolean onlineStatus, boolean isChatEnabled,int pageType,String edu,String usegender){
		// Must run before the activity is created, because onCreate reads these fields at once;
		// usegender is stored in gender and isChatEnabled in commentsClosed.
		nickname = name;
		isAuthenticated = isCertified;
		age = ageText;
		city = locationText;
		gender = usegender;
		job = workText;
		hobby = interest;
		userId = ID;
		isBlocked = isBlackened;
		faceUrl = facepath;
		isOnline = onlineStatus;
		commentsClosed = isChatEnabled;
		viewType = pageType;
		education = edu;
	}
	
	/**
	 * 根据不同界面类型显示相应的数据
	 */
	public void showUpgradeDialog(){
		// With a null nickname nothing is filled in and no click listeners are attached, so the
		// layout keeps its defaults.
		if(nickname != null){
			String text = "";
			app.setAge(text);
			ImageView imageView = (ImageView)findViewById(R.id.img);
			RelativeLayout topRelative = (RelativeLayout)findViewById(R.id.tab_top_relative);
			RelativeLayout cardRelative = (RelativeLayout)findViewById(R.id.card_id);
			// Trace for viewType 4: the card is filled here, and later the title gets
			// chat_author_title_one and the authentication link becomes visible.
			switch (viewType) {
			case 0:
			case 1:
				fillCardView(topRelative,cardRelative);
				break;
			case 2:
				//显示相册
				setupTopBar(topRelative,cardRelative);
				break;
			case 4:
				fillCardView(topRelative,cardRelative);
				break;
				
			}
			
			firstLayout3 = (RelativeLayout)findViewById(R.id.relative_first);
			secondLayout3 = (RelativeLayout)findViewById(R.id.relative_sencode);
			thirdLayout3 = (RelativeLayout)findViewById(R.id.relative_third);
			fourthLayout4 = (RelativeLayout)findViewById(R.id.relative_four);
			secondImage = (TextView)findViewById(R.id.sendcode_base_image_view_new);
			thirdImage = (TextView)findViewById(R.id.third_base_image_view_new);
			TextView titleText = (TextView)findViewById(R.id.blackFirstLine);
			TextView contentText = (TextView)findViewById(R.id.blackSecondLine);
			TextView openAuthenticationText = (TextView)findViewById(R.id.renzheng);
			// For viewType 0 this title stays; for 1, 2 and 4 the branch below overwrites it.
			if(commentsClosed==false){
				titleText.setText(R.string.comment_blakced);
			}
			RelativeLayout fifthLayout = (RelativeLayout)findViewById(R.id.relative_firth);
			fifthImage = (TextView) findViewById(R.id.firth_base_image_view_new);
			openAuthenticationText.setOnClickListener(this);
			fifthLayout.setOnClickListener(this);
			firstLayout3.setOnClickListener(this);
			secondLayout3.setOnClickListener(this);
			thirdLayout3.setOnClickListener(this);
			fourthLayout4.setOnClickListener(this);

			// For types 1 and 2 the image is hidden and the second line is removed, leaving only
			// the photo_delete title.
			if (1 == viewType
					|| 2 == viewType) {
				imageView.setVisibility(View.INVISIBLE);
				titleText.setText(R.string.photo_delete);
				contentText.setVisibility(View.GONE);
			} else if (4 == viewType) {
				titleText.setText(R.string.chat_author_title_one);
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(R.string.chat_author_title_two);
				imageView.setBackgroundResource(R.drawable.dels);
				openAuthenticationText.setVisibility(View.VISIBLE);
			}
			
			// The badges are refreshed from the app's unread state after
			// setAge("") ran above.
			updateHeaderViews(thirdImage,secondImage, app.isLocked(), app.getNewChatFriend(),fifthImage,getCurrentTab());
		}
	}
	
	public void startPushIfNeeded(){
		// startPushIfNeeded and openPhotoGallery build the same intent: OtherPersonPhotoNew with
		// uid set to userId and photoid "0". Both then finish this screen, so going back does not
		// return here.
		Intent yourdocumentsIntent = new Intent(this, OtherPersonPhotoNew.class);
		yourdocumentsIntent.putExtra("uid", userId);
		yourdocumentsIntent.putExtra("photoid", "0");
		startActivity(yourdocumentsIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			finish();
			break;
		case R.id.tab_top_right_button: {
			// 进入相册管理
			Intent intent = new Intent(this, MyPhotoManager.class);
			intent.putExtra("position", "1");
			startActivity(intent);
			break;
		}
		case R.id.face_imageview:
			startPushIfNeeded();
			break;
		case R.id.nickname_temps:
			startPushIfNeeded();
			break;
		case R.id.look_photo:
			openPhotoGallery();
			break;
		case R.id.renzheng: {
			// The intent is started from appContext rather than the activity, and Android requires
			// FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
			Intent intent = new Intent(appContext, GetAuthorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			finish();
			break;
		}
		case R.id.relative_first:
			Logger.info("TAG", BlackMemberActivity.class.getName()+" 返回到单身在线页面...");
			// The third layout switches to tab 3 and the fourth to tab 2, so the tab index does
			// not follow the order of the layouts.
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
		}
	}
	public void openPhotoGallery() {
		Intent yourdocumentsIntent = new Intent(this, OtherPersonPhotoNew.class);
		yourdocumentsIntent.putExtra("uid", userId);
		yourdocumentsIntent.putExtra("photoid", "0");
		startActivity(yourdocumentsIntent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before showUpgradeDialog, because that method finds every view by
		// id.
		setContentView(R.layout.black_member);
		showUpgradeDialog();
		activityStack.add(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
