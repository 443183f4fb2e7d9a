package com.dallano.garmemex.adapter;

import android.widget.ProgressBar;

/**
 * Plain holder for one progress bar; null until a caller assigns it.
 */
class ProgressHideViewHolder {
	ProgressBar progress;
}
