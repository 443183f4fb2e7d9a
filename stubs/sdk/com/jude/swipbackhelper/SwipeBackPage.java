// Small working replacement for SwipeBackHelper (com.jude.swipbackhelper): one activity's swipe-back state.
package com.jude.swipbackhelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SwipeBackPage {
	boolean enable = true;
	boolean relate;
	final List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();

	SwipeBackPage() {
	}

	public SwipeBackPage addListener(SwipeListener listener) {
		listeners.add(listener);
		return this;
	}
}
