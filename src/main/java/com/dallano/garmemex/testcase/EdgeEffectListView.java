/*
 * A ListView whose parent is built with the context wrapped in EdgeEffectContextWrapper, and which
 * turns over-scroll off on API levels above 9, so the list neither stretches nor glows at its
 * ends.
 */
package com.dallano.garmemex.testcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dallano.garmemex.userdefind.view.EdgeEffectContextWrapper;

public class EdgeEffectListView extends ListView {
	public EdgeEffectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}
	public EdgeEffectListView(Context context, AttributeSet attrs, int defStyle) {
		super(new EdgeEffectContextWrapper(context), attrs, defStyle);
		configureOverScroll(context, attrs, defStyle);
	}
	@SuppressLint("NewApi")
	private void configureOverScroll(Context context, AttributeSet attrs, int defStyle) {
		// Build.VERSION.SDK is the API level as a string, so this parses it, and only levels 10
		// and up pass.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) { 
			setOverScrollMode(OVER_SCROLL_NEVER);
        }
	}
}
