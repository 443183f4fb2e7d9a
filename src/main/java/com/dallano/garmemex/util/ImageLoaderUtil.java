/*
 * Builds Universal Image Loader display options per list item type and starts image loads with a
 * ProgressImageListener given the progress bar and context. buildDisplayOptions picks the loading,
 * empty-URI and failure placeholders by type. displayImage2 calls it and hands the result to the
 * shared ImageLoader, which must already be initialised.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dallano.garmemex.R;

import java.util.Date;

public final class ImageLoaderUtil
{

    private static float cornerRadius = 10;

    private static float borderWidth = 10;

    private static int retryCount = 5;

    public static long currentTimeSeconds()
    {
        // Gives whole seconds since the epoch; integer division drops the milliseconds.
        return (new Date()).getTime() / 1000;
    }

    public static DisplayImageOptions buildDisplayOptions(int itemViewType)
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Types 0, 2, 3, 4 and 5 get their own placeholders. Any other value, including 1, shows
        // face_error for empty URIs and failures, with no loading image. Type 2 also shows nothing
        // while loading, and type 5 has only a loading image.
        if (itemViewType == 0)
        {
            builder.showImageOnLoading(R.drawable.definal_image_loadding_bg);
            builder.showImageForEmptyUri(R.drawable.face_error);
            builder.showImageOnFail(R.drawable.face_error);

        }
        else if (itemViewType == 2)
        {
            builder.showImageForEmptyUri(R.drawable.face_moreniconbig);
            builder.showImageOnFail(R.drawable.face_moreniconbig);

        }
        else if (itemViewType == 3)
        {
            builder.showImageOnLoading(R.drawable.all_face_morenicon);
            builder.showImageOnFail(R.drawable.all_face_morenicon);
            // RoundedBitmapDisplayer takes its corner radius in pixels, so images up to 200 px
            // across come out as circles.
            builder.displayer(new RoundedBitmapDisplayer(100));

        }
        else if (itemViewType == 4)
        {
            builder.showImageOnLoading(R.drawable.definal_image_loadding_bg);
            builder.showImageForEmptyUri(R.drawable.face_error1);
            builder.showImageOnFail(R.drawable.face_error1);

        }
        else if (itemViewType == 5)
        {
            builder.showImageOnLoading(R.drawable.definal_image_loadding_bg);

        }
        else
        {
            builder.showImageForEmptyUri(R.drawable.face_error);
            builder.showImageOnFail(R.drawable.face_error);
        }

        // Every type shares these settings: memory and disk caching, EXIF orientation applied,
        // RGB_565 at 2 bytes per pixel, and whole-number downsampling.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.build();
    }
    
    
    /**
     * 加载并显示图片，加载期间显示进度条
     */
    public static void displayImage2(final Context context, String imageUri, ImageView view,
            final ProgressBar mProgressBar,boolean loadingSuc,final int itemViewType)
    {
        DisplayImageOptions imagesDisplayOptions = buildDisplayOptions(itemViewType);
        ImageLoader.getInstance().displayImage(imageUri, view, imagesDisplayOptions,
                new ProgressImageListener(mProgressBar, context));
    }
}
