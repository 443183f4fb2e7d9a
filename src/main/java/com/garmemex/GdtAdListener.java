/*
 * Receives GDT banner ad callbacks and removes the banner through activity.clearAds(1, mRootRl).
 * onNoAd clears unconditionally. Exposure, receipt and banner close clear only when mActivity is
 * not in the foreground. A click only records a StatService event. Debug mode appends the name of
 * each non-click callback to qqad.txt.
 */
package com.garmemex;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.qq.e.ads.AdListener;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;


class GdtAdListener implements AdListener {

	final BaseActivity activity;
	
	private final Activity mActivity;
	private final RelativeLayout mRootRl;

	/**
	 * The parameter order differs from BaiduAdListener: the layout comes before the Activity used
	 * for the foreground check.
	 */
	GdtAdListener(BaseActivity activity,RelativeLayout rl,Activity act) {
		this.activity=activity;
		this.mRootRl=rl;
        this.mActivity = act;
	}

	@Override
	public void onAdClicked() {
	    StatService.onEvent(activity.getApplicationContext(), "onAdReceiv_QQ_click", "pass", 1);
	}

	@Override
	public void onAdExposure() {
		Logger.info("gdt  ad recv cb:","onAdExposure");
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdExposure", "qqad.txt");
        }
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(1,mRootRl);
		}
	}

	@Override
	public void onAdReceiv() {
		Logger.info("gdt  ad recv cb:","revc");
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdReceiv", "qqad.txt");
        }
		 // Receipt is counted before the foreground check, so it is recorded even if the banner is
		 // cleared right away.
		 StatService.onEvent(activity.getApplicationContext(), "onAdReceiv_QQ", "pass", 1);
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(1,mRootRl);
		}
	}

	@Override
	public void onBannerClosed() {
		Logger.info("gdt  ad recv cb:","onBannerClosed");
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onBannerClosed", "qqad.txt");
        }
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(1,mRootRl);
		}
	}

	@Override
	public void onNoAd() {
		Logger.info("gdt no recv cb:","no");
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onNoAd", "qqad.txt");
        }
		// No ad means the slot is cleared regardless of foreground state.
		activity.clearAds(1,mRootRl);
	}
}
