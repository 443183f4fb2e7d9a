/*
 * A ListView built on a context wrapped in EdgeEffectContextWrapper, with over-scroll switched off
 * once the superclass is constructed; the shorter constructors delegate with null attributes and
 * the platform listViewStyle.
 */
package com.dallano.garmemex.userdefind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 禁用滑动到边界时的发光效果
 */
public class EdgeEffectListView extends ListView {

	public EdgeEffectListView(Context context) {
		this(context, null);
	}

	public EdgeEffectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public EdgeEffectListView(Context context, AttributeSet attrs, int defStyle) {
		super(new EdgeEffectContextWrapper(context), attrs, defStyle);
		applyOverScroll(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void applyOverScroll(Context context, AttributeSet attrs,
			int defStyle) {
		// 禁用over scroll
		if (Build.VERSION.SDK_INT > 9) {

			setOverScrollMode(OVER_SCROLL_NEVER);
		}

	}

}
