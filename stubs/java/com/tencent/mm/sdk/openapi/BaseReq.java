// Stand-in for the WeChat SDK's BaseReq: WeChat sign-in and share, not rebuilt.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
