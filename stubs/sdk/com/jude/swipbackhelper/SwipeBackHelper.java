// Small working replacement for SwipeBackHelper (com.jude.swipbackhelper): keeps each activity's swipe-back
// page and flags; no edge gesture is tracked (none happens under Robolectric).
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SwipeBackHelper {
	private static final Map<Activity, SwipeBackPage> PAGES = new WeakHashMap<Activity, SwipeBackPage>();

	public static synchronized void onCreate(Activity activity, boolean enable, boolean relate) {
		SwipeBackPage page = new SwipeBackPage();
		page.enable = enable;
		page.relate = relate;
		PAGES.put(activity, page);
	}

	public static synchronized SwipeBackPage getCurrentPage(Activity activity) {
		SwipeBackPage page = PAGES.get(activity);
		if (page == null) {
			page = new SwipeBackPage();
			PAGES.put(activity, page);
		}
		return page;
	}

	public static void setSwipeBackEnable(Activity activity, boolean enable) {
		getCurrentPage(activity).enable = enable;
	}

	public static synchronized void onDestroy(Activity activity) {
		PAGES.remove(activity);
	}
}
