// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes: WeChat sign-in and share, not rebuilt.
// WeChat counts as installed when the system property wx.openid (a WeChat identity) is set.
// sendReq(SendAuth.Req) does what WeChat does after sign-in: it keeps a SendAuth.Resp (errCode 0, openId from
// wx.openid, code and token both from wx.token, as the stand-in skips trading the code for a token; or
// ERR_USER_CANCEL with no wx.openid) and starts <package>.wxapi.WXEntryActivity, whose handleIntent hands
// that response once to onResp. sendReq(SendMessageToWX.Req), a share, is taken and answers true.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	/**
	 * appId and checkSignature are ignored by both factories in this stub, where the SDK's API
	 * keeps and uses them.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		// the answer WeChat holds for the next WXEntryActivity
		private static BaseResp pendingResp;
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return System.getProperty("wx.openid") != null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req))
				return true;
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.transaction = req.transaction;
			resp.state = ((SendAuth.Req) req).state;
			String openId = System.getProperty("wx.openid");
			if (openId == null) {
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.openId = openId;
				resp.code = System.getProperty("wx.token");
				resp.token = resp.code;
				resp.userName = System.getProperty("wx.nickname", "");
			}
			pendingResp = resp;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		/**
		 * This stub never reads the intent: the response is the one sendReq kept, while the SDK's
		 * handleIntent reads it from the intent.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			BaseResp resp = pendingResp;
			if (resp == null)
				return false;
			pendingResp = null;
			handler.onResp(resp);
			return true;
		}
	}
}
