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
			com.tencent.connect.b.m qqAuth = com.tencent.connect.b.m.a("YOUR_QQ_APP_ID", test);
			com.tencent.open.e.a_2 qqShare = new com.tencent.open.e.a_2(test, qqAuth.a());
			qqShare.a(test, test.qqNumber, "");
		} catch(Exception exception) {
			exception.printStackTrace();
			return;
		} finally {
			// Set in finally, so needsReload becomes true whether the share call succeeds or
			// throws.
			test.needsReload = true;
		}

	}
}
