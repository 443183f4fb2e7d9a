// Stand-in for the Baidu mobads SDK banner listener (the stand-in AdView never calls it).
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdReady(AdView adView);

	void onAdShow(JSONObject info);

	void onAdClick(JSONObject info);

	void onAdFailed(String reason);

	void onAdSwitch();

	void onVideoStart();

	void onVideoFinish();

	void onVideoError();

	void onVideoClickAd();

	void onVideoClickClose();

	void onVideoClickReplay();
}
