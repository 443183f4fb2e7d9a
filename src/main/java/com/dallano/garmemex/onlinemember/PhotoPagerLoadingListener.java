/*
 * Drives one OtherPersonPhoto pager page through an image load. The spinner shows on start and
 * hides on either outcome. On success, tapping the image opens the full-screen preview for this
 * position. On failure, the reason is logged and the loader's memory cache is freed, and the page
 * gets no click handler.
 */
package com.dallano.garmemex.onlinemember;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallano.garmemex.userdefind.view.ZoomableImageView;

class PhotoPagerLoadingListener extends SimpleImageLoadingListener {
    final PhotoPagerAdapter adapter;

    private final ProgressBar progressBar;
    private final ZoomableImageView imageView;
    private final int position;

    PhotoPagerLoadingListener(PhotoPagerAdapter itemPagerAdapter, final ProgressBar spinner, ZoomableImageView imageView, int position) {
        adapter = itemPagerAdapter;
        this.progressBar = spinner;
        this.imageView = imageView;
        this.position = position;
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
        imageView.setOnClickListener(new PhotoPagerClickListener(this, position));

    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        System.out.println("failReason" + failReason.toString());
        progressBar.setVisibility(View.GONE);
        // This clears the whole memory cache, not just this image, so other pages' bitmaps must be
        // decoded or fetched again.
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }
}
