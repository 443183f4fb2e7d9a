package com.dallano.garmemex.issincere;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final AuthormemberQuality activity;

	ShareClickListener(AuthormemberQuality activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			com.tencent.connect.auth.QQAuth qqAuth = com.tencent.connect.auth.QQAuth.createInstance("YOUR_QQ_APP_ID", activity);
			// start a QQ conversation with the certification officer
			com.tencent.open.wpa.WPA qqShare = new com.tencent.open.wpa.WPA(activity, qqAuth.getQQToken());
			qqShare.startWPAConversation(activity, activity.qqNumber, "");
		} catch(Exception exception) {
			exception.printStackTrace();
			return;
		} finally {
			// Set in finally, so needsRefresh becomes true whether the share call succeeds or
			// throws.
			activity.needsRefresh = true;
		}

	}
}
