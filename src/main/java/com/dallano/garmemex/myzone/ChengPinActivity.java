/*
 * Shows a web page from ApiConstants.testUrl below the shared five-item tab bar and keeps the
 * header badges and StatService page statistics current. onCreate sets the layout, adds the
 * activity to secondaryActivities, builds the views and calls loadTopAd. onPause and onResume pair
 * the StatService calls, and onResume also refreshes the badges.
 */
package com.dallano.garmemex.myzone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.util.ApiConstants;

public class ChengPinActivity extends BaseActivity implements View.OnClickListener {
	private TextView firstTabText;
	private TextView thirdTabText;
	private TextView fifthTabText;

	private void initViews() {
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		// The fifth layout is kept local and only gets a click listener; the badge views under the
		// sendcode, third and firth ids are stored in fields for onResume.
		RelativeLayout fifthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		firstTabText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdTabText = (TextView) findViewById(R.id.third_base_image_view_new);
		fifthTabText = (TextView) findViewById(R.id.firth_base_image_view_new);
		fifthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);

		Button leftButton = (Button) findViewById(R.id.tab_top_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.return_button_item);
		leftButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tab_title);
		titleView.setText(getString(R.string.chengping_yingcai));

		WebView webView = (WebView) findViewById(R.id.webview);

		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载需要显示的网页
		webView.loadUrl(ApiConstants.testUrl);
		// 设置Web视图
		webView.setWebViewClient(new ChengPinWebViewClient(this));

	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view. The third layout then goes to tab index 3, the
		// fourth to 2 and the fifth to 4, and the left button finishes the activity.
		super.onClick(v);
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
		case R.id.tab_top_left_button:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheng_ping);
		secondaryActivities.add(this);
		initViews();
		loadTopAd();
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
		// Runs on every resume, so a lock state, new chat friend or unread count that changed
		// while the activity was hidden shows on return.
		updateHeaderViews(thirdTabText, firstTabText,
				app.isLocked(),
				app.getNewChatFriend(), fifthTabText,
				app.getUnreadCount());
	}
}
