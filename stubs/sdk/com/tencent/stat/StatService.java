// Stand-in for the Tencent MTA analytics SDK: records nothing and sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
