/*
 * Supplies the photo pages for the photo manager's ViewPager, one page per entry in the manager's
 * photoUrls list. Each page is inflated with a zoomable image, and its download is started through
 * the shared ImageLoader. MyPhotoManager wraps this adapter in an InfinitePagerAdapter and builds
 * a new one after each delete.
 */
package com.dallano.garmemex.myzone;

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

public class MyPhotoManager$PhotoAlbumAdapter extends PagerAdapter
{
	final MyPhotoManager manager;
	private LayoutInflater layoutInflater;

	public MyPhotoManager$PhotoAlbumAdapter(MyPhotoManager photoManager)
	{
		manager = photoManager;
		layoutInflater = photoManager.getLayoutInflater();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return manager.photoUrls.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every page as gone makes notifyDataSetChanged destroy and re-create all pages,
		// so they refill from the manager's lists after those lists change.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View itemView = layoutInflater.inflate(R.layout.photo_manager_item, container, false);
		ZoomableImageView photoView = (ZoomableImageView) itemView
				.findViewById(R.id.photoView);
		ProgressBar progressBar = (ProgressBar) itemView
				.findViewById(R.id.photo_loading_pb);
		// The progress bar, the image view and the position go to PhotoLoadingListener, which is
		// created for this load.
		ImageLoader.getInstance().displayImage((String) manager.photoUrls.get(position), photoView, ImageLoaderUtil.buildDisplayOptions(1), new PhotoLoadingListener(this, progressBar,
				photoView,position));
		((ViewPager) container).addView(itemView, 0);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// This identity check works because instantiateItem returns the inflated page view itself
		// as its key object.
		return view == object;
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}

}
