/*
 * Processes result messages for an AuthormemberQuality screen. It hides the progress bar, then
 * shows an error toast for code 222222. For 888888 with certStatus "1", it finishes every tracked
 * GetAuthorActivity, closes this screen and opens MyAuthorPageActivity for the app's uid;
 * otherwise it starts push if needed and refreshes the header views.
 */
package com.dallano.garmemex.issincere;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garmemex.R;

class ResultHandler extends Handler {
	final AuthormemberQuality test;

	ResultHandler(AuthormemberQuality activity) {
		test = activity;
	}

	@Override
	public void handleMessage(Message message) {
		test.progressBar.setVisibility(8);
		switch(message.what) {
		default: {
			break;
		}
		case 222222: {
			Toast.makeText(test, R.string.error, 0).show();
			break;
		}
		case 888888: {
			if("1".equals(test.certStatus)) {
				for(int i = 0; i < AuthormemberQuality.secondaryActivities.size(); ++i) {
					if(AuthormemberQuality.secondaryActivities.get(i) instanceof GetAuthorActivity) {
						((Activity)AuthormemberQuality.secondaryActivities.get(i)).finish();
						AuthormemberQuality.secondaryActivities.remove(i);
						// Steps the index back after a removal, since later entries shift down one
						// slot and the next one would otherwise be skipped.
						i--;
					}
				}

				test.finish();
				Intent intent = new Intent(test, MyAuthorPageActivity.class);
				intent.putExtra("uid", test.app.getUid());
				test.startActivity(intent);
			}else {
				test.startPushIfNeeded();
				test.updateHeaderViews(AuthormemberQuality.thirdTabBadge, test.sendCodeStatus, test.hasNewComments, test.leftMessages, test.firthStatus, test.getCurrentTab());
			} 
		}
		}

	}
}
