package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the app's own pagers (InfiniteViewPager) build on.
 */
public class CustomViewPage extends ViewPager {

	public CustomViewPage(Context context) {
		super(context);
	}

	public CustomViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
