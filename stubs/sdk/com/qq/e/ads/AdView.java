// Stand-in for the GDT (com.qq.e) ad SDK banner view: an empty layout that fetches and shows no ad.
package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
	}

	public void fetchAd(AdRequest request) {
	}

	public void destroy() {
	}
}
