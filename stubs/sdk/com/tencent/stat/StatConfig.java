// Stand-in for the Tencent MTA analytics SDK configuration: records nothing.
package com.tencent.stat;

public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}
}
