package com.dallano.garmemex.userdefind.view;

/**
 * Told the new and old size when a ResizeLinearLayout changes size (for example when the soft
 * keyboard opens or closes).
 */
public interface ScrollChangeListener {
	public void onScrollChanged(int x, int y, int oldx, int oldy);
}
