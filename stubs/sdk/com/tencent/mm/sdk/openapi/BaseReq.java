// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK request base class.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
