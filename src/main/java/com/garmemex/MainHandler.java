/*
 * Handler for MainActivityGroup messages: four codes call the tertiary, secondary and main finish
 * helpers in that order, one code makes the send-code control visible, and other codes are
 * ignored.
 */
package com.garmemex;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
	final MainActivityGroup activity;

	MainHandler(MainActivityGroup activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 111111:
		case 222222:
		case 555555:
		case 888888:
			BaseActivity.finishTertiaryActivities();
			BaseActivity.finishSecondaryActivities();
			BaseActivity.finishMainActivities();
			break;
		case 348233:
			activity.setSendCodeVisible(true);
			break;

		}

	}
}
