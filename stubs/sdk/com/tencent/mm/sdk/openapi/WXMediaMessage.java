// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK media message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
