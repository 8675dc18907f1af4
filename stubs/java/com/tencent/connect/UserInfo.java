// Stand-in for the QQ SDK's UserInfo: QQ sign-in, not rebuilt.
// getUserInfo() completes at once with nickname, gender and figureurl_qq_2 from the system properties
// qq.nickname, qq.sex (e.g. "男") and qq.head; a property that is not set leaves its key out.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			// put() with a null value adds no key
			json.put("nickname", System.getProperty("qq.nickname"));
			json.put("gender", System.getProperty("qq.sex"));
			json.put("figureurl_qq_2", System.getProperty("qq.head"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		listener.onComplete(json);
	}
}
