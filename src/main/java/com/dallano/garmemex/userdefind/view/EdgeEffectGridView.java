/*
 * A GridView built on a context wrapped in EdgeEffectContextWrapper, with over-scroll turned off
 * after construction; the shorter constructors pass null attributes and the platform gridViewStyle
 * down to the three-argument one.
 */
package com.dallano.garmemex.userdefind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class EdgeEffectGridView extends GridView {

	public EdgeEffectGridView(Context context) {
		this(context, null);
	}

	public EdgeEffectGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public EdgeEffectGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(new EdgeEffectContextWrapper(context), attrs, defStyle);
		applyOverScroll(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void applyOverScroll(Context context, AttributeSet attrs,
			int defStyle) {
		// 禁用over scroll
		if (Integer.parseInt(Build.VERSION.SDK) > 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}

	}

}
