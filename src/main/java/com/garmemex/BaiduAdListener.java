/*
 * Receives Baidu banner and video ad callbacks and removes the ad through activity.clearAds(2,
 * mRootRl) when needed. A failure clears the ad unconditionally. Ready, show, switch and all six
 * video callbacks clear it only when RegionHelper reports that mActivity is not in the foreground.
 * A click only records a StatService event. In debug mode the failure, ready, show and switch
 * callbacks also append their name to baiduad.txt.
 */
package com.garmemex;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.RegionHelper;

import org.json.JSONObject;

class BaiduAdListener implements AdViewListener{


	final BaseActivity activity;

	/**
	 * Foreground checks test mActivity, while stat events and clearAds go through activity; the
	 * two are passed in separately.
	 */
	private final Activity mActivity;
	private final RelativeLayout mRootRl;
	
	BaiduAdListener(BaseActivity activity,Activity mActivity,RelativeLayout mRootRl){
		this.activity=activity;
		this.mActivity=mActivity;
		this.mRootRl = mRootRl;
	}

	@Override
	public void onAdClick(JSONObject arg0) {
	    // Counts the click only; the ad stays in the layout.
	    StatService.onEvent(activity.getApplicationContext(), "onAdShow_baidu_click", "pass", 1);
	}

	@Override
	public void onAdFailed(String arg0) {
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdFailed", "baiduad.txt");
        }
		Logger.info("no ad cb:","baiud  onAdFailed" + arg0);
		// Unlike the other callbacks, a failure clears without checking the foreground state, so a
		// failed slot is always removed.
		activity.clearAds(2,mRootRl);
	}

	@Override
	public void onAdReady(AdView arg0) {
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdReady", "baiduad.txt");
        }
		Logger.info("no ad cb:","baiud  onAdReady");
		// An ad that becomes ready while the app is in the background is cleared at once rather
		// than left in the layout.
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
	}

	@Override
	public void onAdShow(JSONObject arg0) {
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdShow", "baiduad.txt");
        }
		Logger.info("no ad cb:","baiud  onAdShow");
		// The show event is counted before the foreground check, so it is recorded even when the
		// ad is cleared right after.
		StatService.onEvent(activity.getApplicationContext(), "onAdShow_baidu", "pass", 1);
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
	}

	@Override
	public void onAdSwitch() {
		if (ApiConstants.debugMode){
            DeviceIdStore.getInstance().appendLogAsync(" onAdSwitch", "baiduad.txt");
        }
		Logger.info("no ad cb:","baiud onAdSwitch");
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
	}

	@Override
	public void onVideoClickAd() {
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
		
	}

	@Override
	public void onVideoClickClose() {
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
		
	}

	@Override
	public void onVideoClickReplay() {
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
		
	}

	@Override
	public void onVideoError() {
		Logger.info("no ad cb:","onVideoError");
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
		
	}

	@Override
	public void onVideoFinish() {
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}
		
	}

	@Override
	public void onVideoStart() {
		Logger.info("no ad cb:","onVideoStart");
		if (!RegionHelper.isAppInForeground(mActivity)) {
			activity.clearAds(2,mRootRl);
		}

		
	}
}
