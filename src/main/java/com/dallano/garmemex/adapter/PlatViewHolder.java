/*
 * Icon and label views of a PlatAdapter row, stored as its tag.
 */
package com.dallano.garmemex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PlatViewHolder {
	ImageView icon;
	TextView label;
}
