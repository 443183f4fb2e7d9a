/*
 * Hides the chat keyboard on any touch; returning false leaves the event to the view's own
 * handling.
 */
package com.dallano.garmemex.chat;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener  implements View.OnTouchListener {
		final ChatActivity activity;

		ChatTouchListener(ChatActivity chatActivity) {
			this.activity = chatActivity;
		}

		public boolean onTouch(View view, MotionEvent motionEvent) {
			this.activity.hideKeyboard();
			return false;
		}
	}
