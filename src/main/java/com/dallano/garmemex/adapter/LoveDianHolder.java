/*
 * Caches the three text views of one LoveDianAdapter row between recycles.
 */
package com.dallano.garmemex.adapter;

import android.widget.TextView;

class LoveDianHolder {
	TextView timeView;
	TextView pointsView;
	TextView countView;

}
