/*
 * Builds the ViewPager pages for OtherPersonPhoto. The activity owns photoList and pendingLoad.
 * This adapter only reads them, while PhotoPageChangeListener sets pendingLoad and then calls
 * notifyDataSetChanged. Each page that loads passes its spinner, image view and position to
 * PhotoPagerLoadingListener, which enables tap-to-preview once the image has loaded.
 */
package com.dallano.garmemex.onlinemember;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garmemex.R;
import com.dallano.garmemex.userdefind.view.ZoomableImageView;
import com.dallano.garmemex.util.ImageLoaderUtil;

/**
 * Pager over activity.photoList. Each page shows the image whose url each photo holds in getCity().
 */
class PhotoPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    final OtherPersonPhoto activity;

    PhotoPagerAdapter(OtherPersonPhoto othersPhotoActivity) {
        super();
        activity = othersPhotoActivity;
        inflater = othersPhotoActivity.getLayoutInflater();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return activity.photoList != null ? activity.photoList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages. This is how setting
        // activity.pendingLoad starts loading pages that were skipped earlier.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        try{
            // An out-of-range position skips adding the view but still returns the inflated
            // layout, which is not attached to the container.
            if (activity.photoList.size() != 0 && position < activity.photoList.size()) {
                final ZoomableImageView imageView = (ZoomableImageView) imageLayout
                        .findViewById(R.id.image);
                final ProgressBar spinner = (ProgressBar) imageLayout
                        .findViewById(R.id.loading);
                if (activity.photoList.size() == 0 || position >= activity.photoList.size())
                    return null;
                // Only the first page loads eagerly. Other pages wait until the first scroll-state
                // change sets pendingLoad and refreshes the adapter.
                if (position == 0 || activity.pendingLoad) {

                    System.out.println("nickName2" + activity.nickname + "size"+activity.initialPosition.length());
                    ImageLoader.getInstance().displayImage(
                            activity.photoList.get(position).getCity()
                            , imageView, ImageLoaderUtil.buildDisplayOptions(1),
                            new PhotoPagerLoadingListener(this, spinner, imageView, position));

                }
                // Pages that skip loading are still added, so the pager has a view at every valid
                // position.
                view.addView(imageLayout, 0);
            }
        }catch(Exception e){
            // Any failure while building the page is logged and the loader's memory cache is
            // cleared; the layout is returned anyway.
            e.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
        }

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the layout view itself as the
        // page object.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Null means no pager state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
