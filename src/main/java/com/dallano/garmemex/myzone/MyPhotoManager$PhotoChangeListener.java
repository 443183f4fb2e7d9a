/*
 * Keeps MyPhotoManager's current index and photo id in step with the page the user swipes to, then
 * redraws its labels and buttons.
 */
package com.dallano.garmemex.myzone;

import android.support.v4.view.ViewPager;

public class MyPhotoManager$PhotoChangeListener implements ViewPager.OnPageChangeListener
{
	final MyPhotoManager manager;

	public MyPhotoManager$PhotoChangeListener(MyPhotoManager photoManager)
	{
		manager = photoManager;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Wraps the pager position into the list range, e.g. 3 photos and position 4 give index 1.
		// These fields are set before the update calls because those calls read currentPage.
		manager.currentPage = position % manager.photoUrls.size();
		manager.currentPhotoId = (String)manager.photoIds.get(position % manager.photoUrls.size());
		manager.updateFaceButton();
		manager.updateTitle();
		manager.updateDescription();
		manager.updateCommentButton();
		manager.showNewComments();
	}

}
