package com.dallano.garmemex.issincere;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final AuthormemberQuality test;

	ShareClickListener(AuthormemberQuality activity) {
		test = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			com.tencent.connect.auth.QQAuth qqAuth = com.tencent.connect.auth.QQAuth.createInstance("YOUR_QQ_APP_ID", test);
			// start a QQ conversation with the certification officer
			com.tencent.open.wpa.WPA qqShare = new com.tencent.open.wpa.WPA(test, qqAuth.getQQToken());
			qqShare.startWPAConversation(test, test.qqNumber, "");
		} catch(Exception exception) {
			exception.printStackTrace();
			return;
		} finally {
			// Set in finally, so needsRefresh becomes true whether the share call succeeds or
			// throws.
			test.needsRefresh = true;
		}

	}
}
