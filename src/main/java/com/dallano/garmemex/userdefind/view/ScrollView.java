/*
 * A ScrollView subclass that tints its overscroll edge glow and reports every scroll change to one
 * optional listener, along with a simple direction flag. The color comes from a color resource,
 * can be overridden by the EdgeEffectView styleable attribute, and is handed to the
 * EdgeEffectContextWrapper that the view is built on. setEdgeEffectColor therefore relies on
 * getContext returning that wrapper.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dallano.garmemex.R;
import com.dallano.garmemex.R;

public class ScrollView extends android.widget.ScrollView {
	private OnScrollListener scrollListener;

	public ScrollView(Context context) {
		this(context, null);
	}

	public ScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.scrollViewStyle);
	}

	public ScrollView(Context context, AttributeSet attrs, int defStyle) {
		// The wrapper is passed to super so that getContext later returns it, while initEdgeEffect
		// reads resources and attributes from the caller's own context.
		super(new EdgeEffectContextWrapper(context), attrs, defStyle);
		initEdgeEffect(context, attrs, defStyle);
	}

	private void initEdgeEffect(Context context, AttributeSet attrs, int defStyle) {
        int color = context.getResources().getColor(R.color.default_edgeeffect_color);
        if (attrs != null) {
            TypedArray edgeeffectView = context.obtainStyledAttributes(attrs,R.styleable.EdgeEffectView, defStyle, 0);
            // Index 0 is the first attribute of the EdgeEffectView styleable. The resource color
            // stays in place when that attribute is absent.
            color = edgeeffectView.getColor(0, color);
            edgeeffectView.recycle();
        }
        setEdgeEffectColor(color);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// 1 when the vertical offset grew, 2 otherwise
			int orientation = t > oldt ? 1 : 2;
			// A purely horizontal scroll, where t equals oldt, also reports 2. The raw old and new
			// offsets are passed through unchanged.
			scrollListener.onScrolled(this, orientation, l, t, oldl, oldt);
		}
	}

	@Override
	public void setEdgeEffectColor(int color) {
		((EdgeEffectContextWrapper) getContext()).setTintColor(color);
	}

	public void setOnScrollChangedListener(OnScrollListener listener) {
		// Only one listener is held at a time. Passing null stops the callbacks.
		scrollListener = listener;
	}

	public static interface OnScrollListener {
		public void onScrolled(ScrollView view, int orientation, int l, int t, int oldl, int oldt);
	}
}
