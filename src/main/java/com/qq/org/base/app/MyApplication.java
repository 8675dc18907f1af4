/*
 * Keeps a static list of activities that exit finishes together, and can end the process as well.
 * The list is static, so every instance shares it, including the one getInstance builds with new
 * when setInstance was never called.
 */
package com.qq.org.base.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	public static List<Activity> activityList = new LinkedList<Activity>();
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public List<Activity> getActivityList() {
		return activityList;
	}



	public void setActivityList(List<Activity> activityList) {
		MyApplication.activityList = activityList;
	}

	public static void setInstance(MyApplication appContext) {
		instance = appContext;
	}

	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finished activities stay in the list, and type 1 also ends the process.
	 */
	public void exit(int type) {
		for (Activity activity : activityList)
			activity.finish();
		if (1 == type)
			System.exit(0);
	}

}
