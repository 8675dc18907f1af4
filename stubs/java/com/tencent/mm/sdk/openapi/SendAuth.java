// Stand-in for the WeChat SDK's SendAuth: WeChat sign-in, not rebuilt.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String token;
		public String userName;
		public String state;
	}
}
