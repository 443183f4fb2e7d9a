/*
 * Feeds ImageShower's ViewPager one page per entry in urls, each an inflated layout holding the
 * image, a spinner and a caption. instantiateItem builds the page, loads the image through
 * ImageLoaderUtil and attaches an ImageTouchListener that knows the page index; destroyItem
 * removes the page from the pager. getItemPosition returns POSITION_NONE, so a data change makes
 * the pager rebuild every page instead of reusing them.
 */
package com.dallano.garmemex.onlinemember;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmemex.R;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    final ImageShower shower;

    ArrayList urls = new ArrayList();

    ImagePagerAdapter(ImageShower shower, ArrayList urls) {
        this.shower = shower;
        inflater = shower.getLayoutInflater();
        this.urls = urls;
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
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.image_show_adapter, view, false);
        ImageView image = (ImageView) imageLayout.findViewById(R.id.image);
        TextView tv = (TextView) imageLayout.findViewById(R.id.photo_desiption);
        // Alpha 100 of 255 leaves the caption background partly see-through. The text is
        // "(n/total)" followed by that page's description. For example, index 2 of 5 gives "(3/5)"
        // plus descriptions.get(2), so descriptions must be at least as long as urls.
        tv.getBackground().setAlpha(100);
        tv.setText("(" + (position + 1) + "/" + urls.size() + ")" + String.valueOf(shower.descriptions.get(position)));
        // Holds the page built most recently, which can be a neighbour the pager is preloading
        // rather than the one on screen.
        shower.currentIndex = position;
        image.setOnTouchListener(new ImageTouchListener(this, position));
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        image.setBackgroundColor(shower.getResources().getColor(R.color.black));
        com.dallano.garmemex.util.ImageLoaderUtil.displayImage2(ImageShower.appContext, urls.get(position).toString(), image, spinner, true, 0);
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
