/*
 * A CustomViewPage whose swiping can be switched off with setScrollble: while scrollable is false
 * it neither intercepts nor handles touches, so events go on to other views. Exceptions thrown by
 * the superclass while intercepting or measuring are caught and printed.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends CustomViewPage {

	private boolean scrollable = true;
	
	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    boolean result = false;
	    try {
	    	// If the superclass throws, result stays false, so the gesture is left to the child
	    	// views.
	    	result = scrollable ? super.onInterceptTouchEvent(ev) : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	    
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable ? super.onTouchEvent(ev) : false;
	}


	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
