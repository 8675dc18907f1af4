// Stand-in for the QQ SDK's Tencent: QQ sign-in, not rebuilt.
// login() completes at once with access_token, expires_in and openid when the system properties
// qq.openid and qq.token are set (a QQ identity), and is cancelled when they are not.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("qq.openid");
		String token = System.getProperty("qq.token");
		if (openId == null || token == null) {
			listener.onCancel();
			return 0;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", token);
			// expires_in is fixed in this stub, while the SDK passes the lifetime the QQ server
			// grants.
			json.put("expires_in", "7776000");
			json.put("openid", openId);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(json);
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public String getAccessToken() {
		return qqToken.getAccessToken();
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
