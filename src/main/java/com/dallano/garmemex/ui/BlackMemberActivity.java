/*
 * Shows a card or header for one member, plus a blocked-member message and a tab bar for leaving
 * the screen. The member data is held in static fields that setMemberInfo fills before the
 * activity starts. onCreate then builds the screen through openAuthorPage, where memberType
 * chooses the layout and texts. Clicks are handled in one onClick: they go to other tabs, open the
 * member's photos, open the certification screen or the own photo manager, or close the screen.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.log.Logger;

public class BlackMemberActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The member fields are static, so they are shared by every instance and keep the last values
	 * written by setMemberInfo even after the activity finishes.
	 */
	private static String avatar;
	private static boolean hasPhoto;
	private static String nickname;
	private static String age;
	private static String education;
	private static String job;
	private static String extraInfo;
	private static String uid;
	private static boolean online;
	private static boolean blacked;
	private static int memberType;
	private static boolean certified;
	private static String height;
	private static String workplace;

	private TextView fourthImageView;
	private TextView thirdImageView;
	private TextView sendCodeView;
	private View cardView;
	private TextView nicknameView,jobView,educationView,authorView,heightView;
	private RelativeLayout firstLayout2,secondLayout2,thirdLayout2,fourthLayout2;
	private TextView cardSecondLine;

	/**
	 * Used for memberType 2: hides the member card and shows the top bar, with a back button and a
	 * photo album button that both route to onClick.
	 */
	private void setupTopButtons(RelativeLayout topRelativeLayout,RelativeLayout cardRelativeLayout) {
		topRelativeLayout.setVisibility(View.VISIBLE);
		cardRelativeLayout.setVisibility(View.GONE);
		Button leftBackButton = (Button) findViewById(R.id.tab_top_left_button);
		leftBackButton.setVisibility(View.VISIBLE);
		leftBackButton.setBackgroundResource(R.drawable.return_button_item);
		Button rightRefreshButton = (Button) findViewById(R.id.tab_top_right_button);
		rightRefreshButton.setVisibility(View.VISIBLE);
		rightRefreshButton.setBackgroundResource(R.drawable.photo_album_button);
		leftBackButton.setOnClickListener(this);
		rightRefreshButton.setOnClickListener(this);
	}

	/**
	 * Used for memberType 0, 1 and 4: hides the top bar and fills the member card from the static
	 * fields.
	 */
	private void showCardLayout(RelativeLayout topRelativeLayout,RelativeLayout cardRelativeLayout) {
		topRelativeLayout.setVisibility(View.GONE);
		cardRelativeLayout.setVisibility(View.VISIBLE);
		cardView=findViewById(R.id.renzheng_card);
		nicknameView = (TextView)findViewById(R.id.nickname_temps);
		cardSecondLine = (TextView)findViewById(R.id.card_second_line);
		cardSecondLine.setVisibility(View.GONE);
		heightView=(TextView)findViewById(R.id.new_height_tv);
		heightView.setVisibility(View.GONE);
		((TextView)findViewById(R.id.works_temps)).setVisibility(View.GONE);
		TextView sayHelloView = (TextView)findViewById(R.id.sayhello);
		// Same id as cardSecondLine, so this is the view hidden a few lines above; setting it
		// visible below shows it again with the job text.
		jobView=(TextView)findViewById(R.id.card_second_line);
		educationView=(TextView)findViewById(R.id.tv_educational);
		authorView=(TextView)findViewById(R.id.author_temps);
		nicknameView.setOnClickListener(this);
		TextView lookPhotoView =  (TextView) findViewById(R.id.look_photo);
		lookPhotoView.setVisibility(View.VISIBLE);
		lookPhotoView.setText(getString(R.string.xiang_chat_hint));
		lookPhotoView.setBackgroundResource(R.drawable.kjy_card_selecter);
		lookPhotoView.setTextColor(getResources().getColor(R.color.kjy_color));
		lookPhotoView.setOnClickListener(this);

		cardView.setVisibility(View.VISIBLE);
		// certified chooses both the card background here and the author text further down.
		if (certified) {
			cardView.setBackgroundResource(R.drawable.renzheng);
		}else {
			cardView.setBackgroundResource(R.drawable.jingshi);
		}

		if (online) {
			nicknameView.setTextColor(getResources().getColor(R.color.online_textred));
		}else {
			nicknameView.setTextColor(getResources().getColor(R.color.unonline_text_color));
		}
		nicknameView.setText(nickname);

		jobView.setVisibility(View.VISIBLE);
		jobView.setTextColor(getResources().getColor(R.color.new_coffer_color));
		jobView.setText(job);
		heightView.setVisibility(View.VISIBLE);
		// age must hold at least one character: its last character is dropped and the suffix is
		// appended, so a four-character value keeps its first three. An empty age throws.
		heightView.setText(workplace
				+ "  |  " + age.subSequence(0,
				age.length() - 1)  +"岁" + "  |  " + height + "  |  " + education);
		authorView.setTextColor(getResources().getColor(R.color.new_coffer_color));
		if (certified) {
			authorView.setText(R.string.author_member);
		}else {
			authorView.setText(R.string.author_nomember_two);
		}
	}


	/**
	 * Must be called before the activity starts; a null name makes openAuthorPage leave the layout
	 * unfilled. The sex argument is stored in certified, which selects the certified or
	 * uncertified card and text.
	 */
	public static void setMemberInfo(String name, boolean sex, String age,
			String education, String job, String extraInfo, String uid,
			boolean hasPhoto, String avatar, boolean isOnline,
			boolean blacked, int memberType,String height,String workplace) {

		BlackMemberActivity.nickname = name;
		BlackMemberActivity.age = age;
		BlackMemberActivity.education = education;
		BlackMemberActivity.certified = sex;
		BlackMemberActivity.job = job;
		BlackMemberActivity.extraInfo = extraInfo;
		BlackMemberActivity.uid = uid;
		BlackMemberActivity.hasPhoto = hasPhoto;
		BlackMemberActivity.avatar = avatar;
		BlackMemberActivity.online = isOnline;
		BlackMemberActivity.blacked = blacked;
		BlackMemberActivity.memberType = memberType;
		BlackMemberActivity.height = height;
		BlackMemberActivity.workplace = workplace;
	}


	/**
	 * Does nothing when nickname is null. memberType values other than 0, 1, 2 and 4 change
	 * neither the top bar nor the card.
	 */
	public void openAuthorPage() {
		if(nickname!=null){
			app.setAge("");
			ImageView photoImageView = (ImageView) findViewById(R.id.img);
			RelativeLayout topRelativeLayout = (RelativeLayout) findViewById(R.id.tab_top_relative);
			RelativeLayout cardRelativeLayout = (RelativeLayout)findViewById(R.id.card_id);
			if (memberType == 0 || 1 == memberType) {
				showCardLayout(topRelativeLayout,cardRelativeLayout);
			}else if (2 == memberType) {
				setupTopButtons(topRelativeLayout,cardRelativeLayout);
			}else if (4 == memberType) {
				showCardLayout(topRelativeLayout,cardRelativeLayout);
			}
			firstLayout2 = (RelativeLayout) findViewById(R.id.relative_first);
			secondLayout2 = (RelativeLayout) findViewById(R.id.relative_sencode);
			thirdLayout2 = (RelativeLayout) findViewById(R.id.relative_third);
			fourthLayout2 = (RelativeLayout) findViewById(R.id.relative_four);
			sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
			thirdImageView = (TextView) findViewById(R.id.third_base_image_view_new);
			TextView firstLine = (TextView)findViewById(R.id.blackFirstLine);
			TextView secondLine = (TextView)findViewById(R.id.blackSecondLine);
			TextView check=(TextView)findViewById(R.id.renzheng);

			// Applies only when blacked is false; for memberType 1, 2 and 4 the first line is
			// replaced again below.
			if (!blacked) {
				firstLine.setText(R.string.comment_blakced);
			}
			RelativeLayout fourthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
			fourthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);

			check.setOnClickListener(this);
			fourthLayout.setOnClickListener(this);
			firstLayout2.setOnClickListener(this);
			secondLayout2.setOnClickListener(this);
			thirdLayout2.setOnClickListener(this);
			fourthLayout2.setOnClickListener(this);

			// Types 1 and 2 hide the photo and show a one-line message. Type 4 shows two lines, a
			// fixed image and the certification link that opens GetAuthorActivity in onClick.
			if (1 == memberType || 2 == memberType) {
				photoImageView.setVisibility(View.INVISIBLE);
				firstLine.setText(R.string.photo_delete);
				secondLine.setVisibility(View.GONE);
			}else if (4 == memberType) {
				firstLine.setText(R.string.chat_author_title_one);
				secondLine.setVisibility(View.VISIBLE);
				secondLine.setText(R.string.chat_author_title_two);
				photoImageView.setBackgroundResource(R.drawable.dels);
				check.setVisibility(View.VISIBLE);
			}
			// Passes the application's online state, chat friend and unread count together with
			// the three tab views to setBadgeVisibility.
			setBadgeVisibility(thirdImageView,sendCodeView,
					app.isOnline(),
					app.getMyChatFriend(),
					fourthImageView,
					app.getUnreadCount());
		}
	}

	/**
	 * Opens the photo viewer for this member's uid starting at photo id "0" and closes this
	 * screen, so going back does not return here.
	 */
	public void closeActivity() {
		Intent intent = new Intent(this, OtherPersonPhotoNew.class);
		intent.putExtra("uid", uid);
		intent.putExtra("photoid", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.renzheng:
			// The screen is started from the application context, which is why
			// FLAG_ACTIVITY_NEW_TASK is set; this screen then finishes.
			Intent intent = new Intent(appContext, GetAuthorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			finish();
			break;
		// Each tab row passes its own index to navigateTo. The mapping is not in layout order: the
		// third row sends 3 and the fourth sends 2.
		case R.id.relative_first:
			Logger.log("TAG",
					BlackMemberActivity.class.getName() + " 返回到单身在线页面...");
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
		case R.id.face_imageview:
			closeActivity();
			break;
		case R.id.nickname_temps:
			closeActivity();
			break;
		case  R.id.look_photo:
			openLookPhotos();
			break;
		case R.id.tab_top_right_button:
			Intent photoIntent = new Intent(this, MyPhotoManager.class);
			photoIntent.putExtra("position", "1");
			startActivity(photoIntent);
			break;
		case R.id.tab_top_left_button:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_member);
		// Layout views must exist before openAuthorPage looks them up, so it runs after
		// setContentView.
		openAuthorPage();

		// Adds this instance to the inherited activityStack.
		activityStack.add(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Behaves the same as closeActivity: it opens the member's photos from photo id "0" and
	 * finishes this screen.
	 */
	public void openLookPhotos() {
		Intent intent = new Intent(this, OtherPersonPhotoNew.class);
		intent.putExtra("uid", uid);
		intent.putExtra("photoid","0");
		startActivity(intent);
		finish();
	}
}
