/*
 * Image-loading listener that drives an optional progress bar. It resets the bar to 0 and shows it
 * when loading starts, and hides it when loading completes or fails. On failure it also calls
 * RegionHelper.isNetworkConnected with the stored context, without using its result.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ProgressImageListener extends SimpleImageLoadingListener {
    
	        private final ProgressBar progressBar;
			private final Context context;
			
			ProgressImageListener(ProgressBar progressBar,Context context) {
				this.progressBar = progressBar;
				this.context=context;
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The bar may be null, so every callback checks it before touching it.
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				RegionHelper.isNetworkConnected(context);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {

				if (progressBar != null) {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
