/*
 * Keeps a static list of open activities so they can be finished together. addActivity skips
 * duplicates. removeAndFinishActivity and finishAll loop over a copy, so the list can change while
 * the loop runs without breaking the iteration.
 */
package com.qq.org;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity,用于退出和下线时统一关闭
 */
public class ActivityCollector {

	/**
	 * BaseActivity、UserGetHelp和MainLoginActivity都会添加,同一个Activity只记一次
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭与传入的Activity同一个类的所有Activity(传入的可以是新建的实例)
	 */
	public static void removeAndFinishActivity(Activity activity) {
		for (Activity act : new ArrayList<Activity>(activities)) {
			if (act.getClass() == activity.getClass()) {
				activities.remove(act);
				act.finish();
			}
		}
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Activities already finishing are not finished again, but the list is cleared of all
			// of them afterwards.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
