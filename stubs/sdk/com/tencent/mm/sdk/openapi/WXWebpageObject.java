// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK web page object.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
