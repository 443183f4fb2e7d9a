// Small working replacement for SwipeBackHelper (com.jude.swipbackhelper): swipe-back progress listener.
package com.jude.swipbackhelper;

public interface SwipeListener {
	void onScroll(float percent, int px);

	void onEdgeTouch();

	void onScrollToClose();
}
