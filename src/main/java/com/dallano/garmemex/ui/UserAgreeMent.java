/*
 * Shows the user agreement in a WebView loaded from ServerConfig.agreementUrl with JavaScript
 * enabled; both the back button and the agree button only finish the activity. The agree button is
 * set visible in onPageFinished, and a load error only shows a toast. onCreate registers
 * closeUpLoadPhotoEvent with EventBus for CloseEvent, so posting a CloseEvent of type "1" closes
 * this screen; onDestroy removes any sticky CloseEvent and unregisters.
 */
package com.dallano.garmemex.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.event.CloseEvent;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.ServerConfig;

import de.greenrobot.event.EventBus;

public class UserAgreeMent extends BaseActivity {
	
	/**
	 * Constant-first equals means a null type is simply ignored; every type other than "1" is
	 * ignored as well.
	 */
	public void closeUpLoadPhotoEvent(CloseEvent e){
	  	if ("1".equals(e.getType())) {
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agree_ment_main);
		
		// the handler is looked up by its method name
		EventBus.getDefault().register(this,"closeUpLoadPhotoEvent",CloseEvent.class);
		
		Button backButton=(Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		
		TextView titleTextView=(TextView) this.findViewById(R.id.tab_title);
		
		
		// The parent background is forced white and the contain_id section is hidden whatever the
		// layout file sets.
		LinearLayout linearLayout=(LinearLayout) this.findViewById(R.id.regist_xieyi_parent);
		linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
		RelativeLayout relativeLayout=(RelativeLayout) this.findViewById(R.id.contain_id);
		relativeLayout.setVisibility(View.GONE);
		
		
		
		final Button agreeButton=(Button) this.findViewById(R.id.user_agree_button);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreeMent.this.finish();
			}
		});
		titleTextView.setText("单身在线用户协议");
		titleTextView.setTextSize(18);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserAgreeMent.this.finish();
			}
		});
		
		
		
		WebView webView=(WebView) findViewById(R.id.webview);
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(ServerConfig.agreementUrl);
		// The client is attached after loadUrl is called; the URL override just defers to the
		// default behaviour.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String descritpion,
					String failingUrl) {
				super.onReceivedError(view, errorCode, descritpion, failingUrl);
				// appContext is used for the toast rather than the activity.
				Toast.makeText(appContext, "网页加载出错！", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// agreeButton is final so this anonymous client can reach it; it is shown on each
				// finished page load.
				agreeButton.setVisibility(View.VISIBLE);
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sticky CloseEvent is removed first so it is not kept on the bus after this screen is
		// gone, then the subscriber is unregistered.
		EventBus.getDefault().removeStickyEvent(CloseEvent.class);
		EventBus.getDefault().unregister(this);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the ad view on every resume.
		hideAdView();
	}
}
