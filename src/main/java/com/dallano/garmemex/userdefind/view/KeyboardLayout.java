/*
 * A RelativeLayout that infers keyboard visibility from its own height: onLayout remembers the
 * largest bottom seen and reports -1 on the first layout, -3 while the bottom is below that
 * maximum and -2 when it returns to it. A listener set after the first layout misses the -1.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

	private static final String TAG = KeyboardLayout.class.getSimpleName();

	public interface KeyboardStateListener {
		public void onKeyboardStateChanged(int state);
	}

	private KeyboardStateListener stateListener;

	/**
	 * 最大布局高度
	 */
	private int maxLayoutHeight;

	private boolean keyboardShowing;

	private boolean initialized;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!initialized) {
			initialized = true;
			maxLayoutHeight = b;
			// 初始化
			if (stateListener != null)
				stateListener
						.onKeyboardStateChanged(-1);
		} else {
			maxLayoutHeight = maxLayoutHeight < b ? b : maxLayoutHeight;
		}
		// Example: a first layout at bottom 1800 sets the maximum; a layout at 1000 reports -3,
		// again on every pass while shorter; a later layout at 1800 reports -2 once.
		if (initialized && (maxLayoutHeight > b)) {
			keyboardShowing = true;
			// 键盘弹出
			if (stateListener != null)
				stateListener
						.onKeyboardStateChanged(-3);

		}
		if (initialized && keyboardShowing && (maxLayoutHeight == b)) {
			keyboardShowing = false;
			// 键盘收起
			if (stateListener != null)
				stateListener
						.onKeyboardStateChanged(-2);

		}
	}

	public void setOnkbdStateListener(KeyboardStateListener listener) {
		stateListener = listener;
	}

}
