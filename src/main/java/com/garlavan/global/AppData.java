/*
 * Holds the step-detection settings in static fields that CalorieListener reads; each new AppData
 * reloads them from the appData preferences and keeps current values where no key is stored.
 */
package com.garlavan.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置信息：计步灵敏度与间隔
 */
public class AppData {

	/** 灵敏度：加速度超出重力至少这么多(m/s²)才算一步 */
	public static float sensitivity = 2.5f;

	/** 两步之间至少间隔(毫秒) */
	public static int interval = 300;

	public AppData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
		sensitivity = sp.getFloat("sensitivity", sensitivity);
		interval = sp.getInt("interval", interval);
	}
}
