// Stand-in for the QQ connect SDK WPA (chat with a QQ number) API: no conversation is started.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String uin, String extMsg) {
		return -1;
	}
}
