/*
 * About screen that shows the installed version name and wires the back button, the update row,
 * the customer-service row and the bottom tab rows to one click handler. Back finishes the
 * activities held in subActivities, update asks UpdateManager to check, the service row opens a
 * call dialog, and each tab row calls navigateTo with a fixed index. Tab badges are set from app
 * state and the message count on creation and again on every resume. onResume and onPause also
 * report the page to StatService.
 */
package com.dallano.garmemex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.UpdateManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView aboutPageView;
	private RelativeLayout notificationLayout;
	private TextView telephoneView;
	private TextView firthImageView;
	/**
	 * Builds and shows a confirm dialog. The positive button starts ACTION_CALL with a tel: URI
	 * made from telephoneView's current text, which places the call directly and needs the
	 * CALL_PHONE permission, so telephoneView must already be set by onCreate.
	 */
	public void openAuthorPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage("示例应用客服电话：\n\n    4000000000")
				.setPositiveButton(getText(R.string.call_true),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ telephoneView
														.getText().toString()));
								startActivity(intent);
							}
						})
				.setNegativeButton(getText(R.string.falses),
						new DialogInterface.OnClickListener() {
							// No action is needed here, because an AlertDialog closes itself when
							// any of its buttons is pressed.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		builder.create().show();
	}


	@Override
	public void onClick(View v) {
		// One listener serves every clickable row, and the view id picks the action. Unknown ids
		// fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			finishSubActivities();
			break;
		case R.id.update_version:
			UpdateManager.getInstance(this).checkUpdate(this);
			break;
		case R.id.notification_listview:
			openAuthorPage();
			break;
		// The tab rows map to navigateTo indexes as follows: first 0, second 1, third 3, fourth 2
		// and fifth 4.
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
			break;case R.id.relative_firth:
				navigateTo(4);
				break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		// 加入list,finish
		subActivities.add(this);
		TextView versionIdView = (TextView) findViewById(R.id.version_ids);
		backButton = (Button)findViewById(R.id.tab_top_left_button);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		backButton.setVisibility(View.VISIBLE);
		TextView titleView = (TextView)findViewById(R.id.tab_title);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.my_card_guanyu);
        notificationLayout = (RelativeLayout)findViewById(R.id.on_notification_listview);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.notification_listview);
        layout.setOnClickListener(this);
        firstLayout = (RelativeLayout)findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout)findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout)findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout)findViewById(R.id.relative_four);
        
        titleText = (TextView)findViewById(R.id.sendcode_base_image_view_new);
		badgeView = (TextView)findViewById(R.id.third_base_image_view_new);
		firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        RelativeLayout in =  (RelativeLayout)findViewById(R.id.relative_firth);
		firthImageView = (TextView)findViewById(R.id.firth_base_image_view_new);
		in.setOnClickListener(this);
		// Badges are set from the app's third and second badge states and the message count.
		// onResume repeats this call so that changes made while this page was hidden appear on
		// return.
		setBadgeVisibility(badgeView,titleText, app.getThirdBadgeState(), app.getSecondBadgeState(), firthImageView,getMessageCount());
		telephoneView = (TextView)findViewById(R.id.tel_phone);
		aboutPageView = (TextView)findViewById(R.id.about_page);
		String version = null;
		// getPackageInfo throws if the package is not found. The catch then falls back to the
		// version string resource, so the screen still has a version to display.
		try {
			
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = this.getString(R.string.version);
		}
		versionIdView.setText(version);
		((RelativeLayout)findViewById(R.id.update_version)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.about_id)).setBackgroundColor(getResources().getColor(R.color.white));
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override 
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		setBadgeVisibility(badgeView,titleText, app.getThirdBadgeState(), app.getSecondBadgeState(), firthImageView,getMessageCount());
	}
}
