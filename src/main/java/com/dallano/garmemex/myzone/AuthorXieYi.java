/*
 * Shows the certification agreement from ServerConfig.certAgreementUrl in a WebView with
 * JavaScript on, and wires the back and agree buttons to helper listeners. The activity registers
 * with the default EventBus so that closeUpLoadPhotoEvent receives LabelValue events. onDestroy
 * unregisters it and removes any sticky LabelValue event.
 */
package com.dallano.garmemex.myzone;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.bean.value.LabelValue;
import com.dallano.garmemex.network.ServerConfig;

import de.greenrobot.event.EventBus;

public class AuthorXieYi extends BaseActivity {
	Button agreeButton;
	Handler handler = new AuthorXieYiHandler(this);

	public void closeUpLoadPhotoEvent(LabelValue labelValue) {
		// Calling equals on the literal keeps a null text from throwing; any value other than "1"
		// leaves the activity open.
		if ("1".equals(labelValue.getText())) {
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_xieyi);
		EventBus.getDefault().register(this, "closeUpLoadPhotoEvent", LabelValue.class);
		Button leftButton = (Button) findViewById(R.id.tab_top_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.return_button_item);
		TextView titleView = (TextView) findViewById(R.id.tab_title);
		titleView.setText("单身在线实名制认证协议");
		leftButton.setOnClickListener(new AuthorXieYiBackListener(this));
		agreeButton = (Button) findViewById(R.id.true_xieyi);
		agreeButton.setOnClickListener(new AuthorXieYiCloseListener(this));

		WebView webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl(ServerConfig.certAgreementUrl);

		webView.setWebViewClient(new AuthorXieYiWebViewClient(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().removeStickyEvent(LabelValue.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
