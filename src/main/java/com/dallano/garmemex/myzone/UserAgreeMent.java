/*
 * Shows the user agreement loaded from ServerConfig.agreementUrl in a WebView with JavaScript
 * enabled, with separate listeners on the back and agree buttons. It subscribes
 * closeUpLoadPhotoEvent to LabelValue events on the default EventBus, finishes when the text is
 * "1", and in onDestroy unregisters and removes the sticky LabelValue.
 */
package com.dallano.garmemex.myzone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.bean.value.LabelValue;
import com.dallano.garmemex.network.ServerConfig;

import de.greenrobot.event.EventBus;

/**
 * 在线用户注册协议
 */
public class UserAgreeMent extends BaseActivity {
	public void closeUpLoadPhotoEvent(LabelValue event) {
		// Events with any other text are ignored.
		if ("1".equals(event.getText())) {
			super.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agree_ment_main);
		// Registers by method name and event type, and must be paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this, "closeUpLoadPhotoEvent", LabelValue.class);
		Button backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		TextView titleView = (TextView) findViewById(R.id.tab_title);
		Button agreeButton = (Button) findViewById(R.id.user_agree_button);
		RelativeLayout agreeLayout = (RelativeLayout) findViewById(R.id.user_agree_relative);
		LinearLayout agreeParentLayout = (LinearLayout) findViewById(R.id.regist_xieyi_parent);
		agreeParentLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// Alpha is on a 0 to 255 scale, so 100 is roughly 39% opacity.
		agreeLayout.getBackground().setAlpha(100);
		RelativeLayout containId = (RelativeLayout) findViewById(R.id.contain_id) ;
		containId.setVisibility(View.GONE);
		backButton.setOnClickListener(new UserAgreeMentCloseListener(this));
		titleView.setText("单身在线用户协议");
		titleView.setTextSize(18f);
		agreeButton.setOnClickListener(new UserAgreeMentBackListener(this));
		WebView webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(ServerConfig.agreementUrl);
		webview.setWebViewClient(new UserAgreeMentWebViewClient(this,
				agreeButton));
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideAdContainer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears any sticky LabelValue so that a later sticky registration does not receive the
		// old event.
		EventBus.getDefault().removeStickyEvent(LabelValue.class);
		finish();
	}
}
