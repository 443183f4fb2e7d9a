/*
 * Holds references to a row's time text, content text and red-dot image.
 */
package com.dallano.garmemex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {

	TextView timeText;
	TextView contentText;
	ImageView redDot;
}
