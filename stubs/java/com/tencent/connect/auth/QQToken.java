// Stand-in for the QQ SDK's QQToken (the type of Tencent.getQQToken()): QQ sign-in, not rebuilt.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;

	public QQToken(String appId) {
	}

	/**
	 * expiresIn is ignored; the SDK's token expires after it.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}
}
