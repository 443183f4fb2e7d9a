/*
 * A LinearLayout that passes every size change on to an optional ScrollChangeListener after the
 * normal handling has run.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes (w, h, oldw, oldh) to one listener.
 */
public class ResizeLinearLayout extends LinearLayout {
	private ScrollChangeListener resizeListener;

	public ResizeLinearLayout(Context context) {
		super(context);
	}

	public ResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(ScrollChangeListener listener) {
		resizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			// The size goes through the scroll-named callback: x and y carry the new width and
			// height, and oldx and oldy the old ones.
			resizeListener.onScrollChanged(w, h, oldw, oldh);
		}
	}
}
