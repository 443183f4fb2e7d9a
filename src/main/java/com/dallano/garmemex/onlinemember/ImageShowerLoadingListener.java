package com.dallano.garmemex.onlinemember;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Single-image mode of ImageShower: the loaded bitmap is scaled to the screen width and shown in
 * the shower's image view. A failed or cancelled load leaves the view empty.
 */
class ImageShowerLoadingListener extends SimpleImageLoadingListener {
    final ImageShower shower;

    ImageShowerLoadingListener(ImageShower shower) {
        this.shower = shower;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null) {
            return;
        }
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        // 按屏幕宽度等比缩放
        float ratio = (float) shower.app.getWidthPixels() / width;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        shower.imageView.setImageBitmap(Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true));
    }
}
