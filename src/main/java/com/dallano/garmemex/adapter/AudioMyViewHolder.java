/*
 * Plain field holder for one row's text, image and progress views, with no methods or behaviour of
 * its own.
 */
package com.dallano.garmemex.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class AudioMyViewHolder {
	TextView title;
	TextView subtitle;
	ImageView icon;
	ProgressBar progress;
	ImageView avatar;

	ImageView badge;

}
