/*
 * Holds the views of a three-cell row: per cell a frame, container, image, icon, progress bar and
 * label, numbered 1 to 3.
 */
package com.dallano.garmemex.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GridViewHolder {
	FrameLayout frame1, frame2, frame3;
	RelativeLayout container1, container2, container3;
	ImageView image1, image2, image3;
	ImageView icon1, icon2, icon3;
	ProgressBar progress1, progress2, progress3;
	TextView label1, label2, label3;
}
