// Stand-in for the GDT (com.qq.e) ad SDK banner listener (the stand-in AdView never calls it).
package com.qq.e.ads;

public interface AdListener {
	void onAdReceiv();

	void onNoAd();

	void onAdExposure();

	void onAdClicked();

	void onBannerClosed();
}
