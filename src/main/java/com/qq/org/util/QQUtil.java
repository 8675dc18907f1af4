/*
 * Shows short toasts from any thread by posting to the main thread, and keeps one shared Toast so
 * that each new message cancels the one still on screen.
 */
package com.qq.org.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * QQ登录回调用的提示
 */
public class QQUtil {

	private static Toast mToast;

	/**
	 * 在主线程显示提示,新的提示替换旧的
	 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * QQ登录时本应用没有打开等待框,这里没有要关闭的
	 */
	public static void dismissDialog() {
	}
}
