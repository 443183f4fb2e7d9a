// Stand-in for the Baidu mobstat analytics SDK: records nothing and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void setAppChannel(Context context, String channel, boolean withPreference) {
	}

	public static void setDebugOn(boolean on) {
	}
}
