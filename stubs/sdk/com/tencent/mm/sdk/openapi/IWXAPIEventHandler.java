// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK callback interface (the stand-in calls onResp only).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
