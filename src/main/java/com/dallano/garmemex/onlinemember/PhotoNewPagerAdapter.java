/*
 * Supplies OtherPersonPhotoNew's ViewPager pages, one per photoList entry. Each page is inflated
 * from item_pager_image and shows the image at that entry's getCity() url. At first only the page
 * at currentIndex loads. After PhotoNewPageChangeListener sets requesting and calls
 * notifyDataSetChanged, every rebuilt page loads. PhotoNewLoadingListener handles load progress
 * and clicks.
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

class PhotoNewPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	final OtherPersonPhotoNew activity;

	PhotoNewPagerAdapter(OtherPersonPhotoNew oppn) {
		super();
		activity = oppn;
		inflater = oppn.getLayoutInflater();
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
		return activity.photoList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages built before
		// requesting was set are built again and load their image.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
				false);
		final ZoomableImageView imageView = (ZoomableImageView) imageLayout
				.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		// The layout is inflated before this check, but an empty list or out-of-range position
		// returns null and adds no page.
		if (activity.photoList.size() == 0
				|| position >= activity.photoList.size())
			return null;
		// Pages skipped here are still added, with an empty image until the adapter is refreshed.
		if (position == activity.currentIndex
				|| activity.requesting) {

			ImageLoader.getInstance().displayImage(
					activity.photoList.get(position).getCity()
					, imageView, ImageLoaderUtil.buildDisplayOptions(1),
					new PhotoNewLoadingListener(this, spinner, imageView,
							position));

		}
		// Index 0 inserts the page at the front of the container's children.
		view.addView(imageLayout, 0);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page layout itself as the page object.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Null means no pager state is saved; restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
