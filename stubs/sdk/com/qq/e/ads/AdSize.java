// Stand-in for the GDT (com.qq.e) ad SDK banner size.
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
