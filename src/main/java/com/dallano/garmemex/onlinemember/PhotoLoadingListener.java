/*
 * Image-loading callback for OtherPersonPhoto that keeps a reference to the activity but adds no
 * behaviour of its own. Completion and failure go straight to SimpleImageLoadingListener's
 * handling, and the other callbacks are inherited unchanged.
 */
package com.dallano.garmemex.onlinemember;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PhotoLoadingListener extends SimpleImageLoadingListener {

    final OtherPersonPhoto activity;

    PhotoLoadingListener(OtherPersonPhoto activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }

}
