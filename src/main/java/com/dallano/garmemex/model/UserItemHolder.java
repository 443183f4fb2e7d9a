/*
 * Wraps one inflated row and looks up each child view by id the first time its getter runs, then
 * returns the cached view on later calls. Rebinding the same row therefore avoids searching the
 * view tree again. Each holder belongs to the single row view passed to its constructor.
 */
package com.dallano.garmemex.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallano.garmemex.R;

/**
 * Row holder of the chat friend list (layout useritem); each view is looked up on first use.
 */
public class UserItemHolder {

	private View itemView;
	private ImageView faceView, gotoView, markView, statusView;
	private ProgressBar progressBar;
	private TextView nameView, ageView, jobView, addressView, distanceView;

	/**
	 * Only the row is stored here; no lookup happens until a getter runs.
	 */
	public UserItemHolder(View view) {
		this.itemView = view;
	}

	public View getItemView() {
		return itemView;
	}

	public ImageView getFaceView() {
		if (faceView == null) {
			// findViewById returns null when the id is absent, and a null result is not cached, so
			// the search repeats on each call. The cast throws ClassCastException if the view with
			// that id is not an ImageView.
			faceView = (ImageView) itemView.findViewById(R.id.face);
		}
		return faceView;
	}

	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) itemView.findViewById(R.id.faceloading);
		}
		return progressBar;
	}

	public ImageView getGotoView() {
		if (gotoView == null) {
			gotoView = (ImageView) itemView.findViewById(R.id.useritem_online);
		}
		return gotoView;
	}

	public TextView getNameView() {
		if (nameView == null) {
			nameView = (TextView) itemView.findViewById(R.id.nickname);
		}
		return nameView;
	}

	public TextView getAgeView() {
		if (ageView == null) {
			ageView = (TextView) itemView.findViewById(R.id.useritem_age);
		}
		return ageView;
	}

	public TextView getJobView() {
		if (jobView == null) {
			jobView = (TextView) itemView.findViewById(R.id.work);
		}
		return jobView;
	}

	public TextView getAddressView() {
		if (addressView == null) {
			addressView = (TextView) itemView.findViewById(R.id.useritem_address);
		}
		return addressView;
	}

	public TextView getDistanceView() {
		if (distanceView == null) {
			// The distance text lives in the view with id member_lat, not in a view named for
			// distance.
			distanceView = (TextView) itemView.findViewById(R.id.member_lat);
		}
		return distanceView;
	}

	public ImageView getMarkView() {
		if (markView == null) {
			markView = (ImageView) itemView.findViewById(R.id.useritem_mark);
		}
		return markView;
	}

	public ImageView getStatusView() {
		if (statusView == null) {
			statusView = (ImageView) itemView.findViewById(R.id.useritem_status);
		}
		return statusView;
	}
}
