package com.dallano.garmemex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain view holder; fields stay null until a caller assigns them.
 */
class TextMyViewHolder {
	TextView text;
	TextView subText;
	ImageView image;
	ImageView icon;

}
