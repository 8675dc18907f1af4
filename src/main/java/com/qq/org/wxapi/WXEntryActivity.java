/*
 * Receives WeChat SDK callbacks in a screen that closes as soon as each delivered intent has been
 * handled. Every intent, whether it arrives at creation or later through onNewIntent, goes to the
 * IWXAPI, which calls back into onReq or onResp. Requests are ignored, and onResp forwards only
 * successful login results, as a local broadcast carrying the token, open id and user name.
 */
package com.qq.org.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.qq.org.util.UserGetHelp;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面:微信登录(wxType为"1")成功后发送"wxLogin"应用内广播给MainLoginActivity,分享("0")的回调直接关闭
 */
public class WXEntryActivity extends UserGetHelp implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// handleIntent passes the intent's request or response to this activity's onReq or onResp.
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancelled or failed logins, non-auth responses and any wxType other than "1" fall
		// through without sending anything.
		if ("1".equals(getWxType()) && resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			Intent intent = new Intent("wxLogin");
			intent.putExtra("wxToken", authResp.token);
			intent.putExtra("wxOpenId", authResp.openId);
			// 回调里没有微信头像和性别
			intent.putExtra("userName", authResp.userName);
			intent.putExtra("userHead", "");
			intent.putExtra("userSex", "");
			// LocalBroadcastManager delivers only to receivers registered in this process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
}
