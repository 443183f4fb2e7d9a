// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK response base class.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
}
