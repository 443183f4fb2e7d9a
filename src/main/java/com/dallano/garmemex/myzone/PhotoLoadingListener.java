/*
 * Follows one album image load from the universal image loader. Its progress bar is hidden on
 * every end state: cancelled, complete or failed. The bound ZoomableImageView becomes clickable
 * only after a successful load, and then a PhotoClickListener opens the preview for the same
 * position.
 */
package com.dallano.garmemex.myzone;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallano.garmemex.userdefind.view.ZoomableImageView;

class PhotoLoadingListener extends SimpleImageLoadingListener{
		
	/**
	 * The adapter is read by PhotoClickListener to reach the manager's context, app and photoUrls.
	 */
	final MyPhotoManager$PhotoAlbumAdapter adapter;
	
	private final ProgressBar progressBar;
	private final ZoomableImageView imageView;
	private final int position;
	
	PhotoLoadingListener(MyPhotoManager$PhotoAlbumAdapter a, ProgressBar p, ZoomableImageView c, int n){
		adapter = a;
		progressBar = p;
		imageView = c;
		position = n;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		super.onLoadingCancelled(imageUri, view);
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		progressBar.setVisibility(View.GONE);
		// The click listener is attached only here, so a failed or cancelled image never opens the
		// preview.
		imageView.setOnClickListener(new PhotoClickListener(this, position));
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		progressBar.setVisibility(View.GONE);
		// The loader's whole in-memory cache is cleared after each failure, not just this URI's
		// entry.
		ImageLoader.getInstance().clearMemoryCache();
	}

}
