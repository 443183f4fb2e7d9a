/*
 * Draws a span of chat text as an underlined link in a fixed color; clicking it plays the
 * activity's flower animation.
 */
package com.dallano.garmemex.chat;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableLinkSpan extends ClickableSpan {
		final ChatActivity activity;

		public ClickableLinkSpan(ChatActivity chatActivity) {
			this.activity = chatActivity;
		}

		public void onClick(View view) {
			this.activity.playFlowerAnimation();
		}

		public void updateDrawState(TextPaint textPaint) {
			textPaint.setColor(-365688);
			textPaint.setUnderlineText(true);
		}
	}
