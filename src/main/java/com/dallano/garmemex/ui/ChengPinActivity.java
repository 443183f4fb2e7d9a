/*
 * Shows a screen with a titled header, a five-tab bar and a WebView that loads
 * ServerConfig.testUrl with JavaScript enabled. onCreate sets the layout, adds the instance to
 * subActivities, wires the views through initViews and then calls refreshAd. Tab taps go through
 * onClick to navigateTo with a tab index, while the header's left button finishes the screen.
 * onResume refreshes the badge TextViews of the second, third and fifth tabs from the counts held
 * by app.
 */
package com.dallano.garmemex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.ServerConfig;

public class ChengPinActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch below only adds routing for this
		// screen's ids and ignores any other id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relative_first:
			navigateTo(0);
			break;
		case R.id.relative_sencode:
			navigateTo(1);
			break;
		case R.id.relative_third:
			// Tab order and index differ here: the third tab passes 3 and the fourth passes 2, so
			// swapping either value sends the user to a different section.
			navigateTo(3);
			break;
		case R.id.relative_four:
			navigateTo(2);
			break;
		case R.id.relative_firth:
			navigateTo(4);
			break;
		case R.id.tab_top_left_button:
			finish();
			break;
		default:
			break;
		}
	}

	private TextView firthTextView;
	private TextView sendCodeTextView;
	private TextView thirdTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheng_ping);
		subActivities.add(this);
		initViews();
		refreshAd();
	}

	/**
	 * 初始化控件并加载网页
	 */
	private void initViews() {
		// These four layouts go into fields this class does not declare, so they belong to the
		// superclass; the fifth stays local because only its click listener is needed.
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout lastLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		sendCodeTextView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdTextView = (TextView) findViewById(R.id.third_base_image_view_new);
		firthTextView = (TextView) findViewById(R.id.firth_base_image_view_new);
		lastLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		Button title_left_button = (Button) findViewById(R.id.tab_top_left_button);
		title_left_button.setVisibility(View.VISIBLE);
		title_left_button.setBackgroundResource(R.drawable.return_button_item);
		title_left_button.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tab_title);
		title.setText(getString(R.string.chengping_yingcai));

		WebView wv = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv.loadUrl(ServerConfig.testUrl);
		// Only load errors change the default behaviour, with a long toast; page finish and URL
		// overrides defer to WebViewClient, so followed links keep loading inside this WebView.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(BaseActivity.appContext, "网页加载出错！", Toast.LENGTH_LONG).show();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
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
		// The argument order pairs each view with its count: sendCodeTextView with the second-tab
		// badge, thirdTextView with the third and firthTextView with the fifth.
		setBadgeVisibility(thirdTextView, sendCodeTextView, app.getThirdTabBadge(),
				app.getSecondTabBadge(), firthTextView, app.getFifthTabBadge());
	}
}
