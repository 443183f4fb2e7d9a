package com.dallano.garmemex.userdefind.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter so that its pages repeat without end: with two or more real pages the
 * count is Integer.MAX_VALUE and page n shows real page n % getRealCount(). Page-change listeners
 * take the same modulo.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		return realCount <= 1 ? realCount : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realCount = getRealCount();
		adapter.destroyItem(container, realCount == 0 ? position : position % realCount, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public int getItemPosition(Object object) {
		return adapter.getItemPosition(object);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}
