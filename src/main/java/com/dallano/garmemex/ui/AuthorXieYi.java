/*
 * Shows the real-name certification agreement page in a WebView, with a back button and a confirm
 * button that both close the screen. The confirm button is made visible through a delayed handler
 * message 500 ms after the page finishes loading. The screen also closes itself when a CloseEvent
 * of type "1" is posted on the EventBus, and it unregisters and removes that sticky event when
 * destroyed.
 */
package com.dallano.garmemex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.event.CloseEvent;
import com.dallano.garmemex.network.ServerConfig;

import de.greenrobot.event.EventBus;

/**
 * 单身在线实名认证协议
 * 
 */

public class AuthorXieYi extends BaseActivity {
	private Button xieyiButton;
	

	/**
	 * Invoked by EventBus by name, as registered in onCreate; any event type other than "1" is
	 * ignored.
	 */
	public void closeUpLoadPhotoEvent(CloseEvent event) {
		if ("1".equals(event.getType())) {
			finish();
		}

	}

	
	/**
	 * Runs on the main thread, so the button can be changed here when the delayed message from
	 * onPageFinished arrives.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 348233:
				xieyiButton.setVisibility(View.VISIBLE);
				break;

			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_xieyi);
		EventBus.getDefault().register(this, "closeUpLoadPhotoEvent",
				CloseEvent.class);
		Button leftBackButton = (Button) findViewById(R.id.tab_top_left_button);
		leftBackButton.setVisibility(View.VISIBLE);
		leftBackButton.setBackgroundResource(R.drawable.return_button_item);
		TextView title = (TextView) findViewById(R.id.tab_title);
		title.setText("单身在线实名制认证协议");
		leftBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		xieyiButton = (Button) findViewById(R.id.true_xieyi);
		xieyiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView =(WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(ServerConfig.certAgreementUrl);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire more than once for one load; dropping any queued message
				// first means only the last one shows the button.
				handler.removeMessages(348233);
				Message msg = new Message();
				msg.what = 348233;
				handler.sendMessageDelayed(msg, 500);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				 Toast.makeText(appContext, "网页加载出错！", Toast.LENGTH_LONG).show();
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the sticky CloseEvent so it cannot close a later instance of this screen as soon
		// as it registers.
		EventBus.getDefault().removeStickyEvent(CloseEvent.class);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
