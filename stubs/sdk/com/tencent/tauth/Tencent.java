// Stand-in for the QQ connect (tauth) SDK: nothing is shared; each share reports an error to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "not sent", "QQ SDK stand-in"));
		}
	}
}
