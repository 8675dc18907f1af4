// Stand-in for the WeChat SDK's WXWebpageObject: WeChat share, not rebuilt.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
