/*
 * Serves a fixed list of page views to a ViewPager and uses each view itself as its page key.
 */
package com.dallano.garmemex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	
	private List<View> views = new ArrayList<View>();
	
	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches the page without discarding it, so it can be attached again later.
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// A view can have only one parent, so a page still attached elsewhere is removed from
			// that parent before being added here.
			if (views.get(position).getParent() == null) {
				container.addView(views.get(position), 0);
			} else {
				((ViewGroup) views.get(position).getParent()).removeView(views
						.get(position));
				container.addView(views.get(position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return views.get(position);
	}   
  
}
