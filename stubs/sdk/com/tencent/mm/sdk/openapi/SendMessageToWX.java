// Stand-in for the WeChat (old com.tencent.mm.sdk) share SDK send-message request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		public Req() {
		}

		@Override
		public int getType() {
			return 2;
		}
	}
}
