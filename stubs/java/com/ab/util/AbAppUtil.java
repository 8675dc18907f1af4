// Stand-in for AndBase's com.ab.util.AbAppUtil (no registry serves it): a small working replacement.
package com.ab.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AbAppUtil {
	// 判断服务是否在运行
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName()))
				return true;
		}
		return false;
	}
}
