/*
 * Tracks one PhotoNewPagerAdapter page through an image load. The page's spinner shows while
 * loading and hides when the load ends. Either outcome reveals the activity's description and
 * comment views. Only a successful load makes the image clickable, through PhotoNewClickListener
 * for the same position.
 */
package com.dallano.garmemex.onlinemember;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallano.garmemex.userdefind.view.ZoomableImageView;

class PhotoNewLoadingListener extends SimpleImageLoadingListener {

	final PhotoNewPagerAdapter adapter;
	private final ProgressBar progressBar;
	private final ZoomableImageView imageView;
	private final int position;

	PhotoNewLoadingListener(PhotoNewPagerAdapter itemPagerAdapter,
			final ProgressBar spinner, ZoomableImageView imageView, int position) {
		adapter = itemPagerAdapter;
		this.progressBar = spinner;
		this.imageView = imageView;
		this.position = position;
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);

		// These views are shown on both paths, so they appear even when the image fails to load.
		adapter.activity.descriptionView.setVisibility(View.VISIBLE);
		adapter.activity.commentLayout.setVisibility(View.VISIBLE);
		// A failed page gets no click listener, so tapping it cannot open the preview.
		imageView.setOnClickListener(new PhotoNewClickListener(this, position));

	}

	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		progressBar.setVisibility(View.GONE);
		adapter.activity.descriptionView.setVisibility(View.VISIBLE);
		adapter.activity.commentLayout.setVisibility(View.VISIBLE);

	}

	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}
}
