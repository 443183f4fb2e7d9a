/*
 * Relays WeChat SDK callbacks: onCreate passes the launching intent to the SDK, which calls back
 * onReq or onResp here. A successful response reports the share through SharePage, and every
 * response then closes the activity.
 */
package com.dallano.garmemex.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.share.SharePage;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	@Override
	public void onReq(BaseReq req) {
		// Only types 3 and 4 are logged; no request is acted on.
		switch (req.getType()) {
		case 3:
			Log.d("WXEntry", "COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			Log.d("WXEntry", "COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// an error code of 0 means the share went through
		if (resp.errCode == 0) {
			SharePage.reportShare(this, SharePage.shareType, this);
		}
		// Runs for every errCode, so cancelled or failed shares also close the activity.
		WXEntryActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		api.handleIntent(getIntent(), this);
	}
}
