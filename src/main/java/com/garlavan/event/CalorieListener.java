/*
 * Turns accelerometer events into steps and adds each step to a shared CalorieInfo, whose listener
 * is then told of the change. The threshold and spacing come from AppData's static fields, which
 * are read on every event, so changed settings take effect at once. The totals live only in the
 * CalorieInfo, and saving them is left to whoever owns it.
 */
package com.garlavan.event;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garlavan.global.AppData;
import com.garlavan.model.CalorieInfo;

/**
 * 计步监听：加速度传感器读数超出重力的部分从下方升到灵敏度(AppData.sensitivity)，
 * 且距上一步至少AppData.interval毫秒，记为一步
 */
public class CalorieListener implements SensorEventListener {

	/** 步长(米) */
	private static final double STEP_LENGTH = 0.7;

	/** 每步消耗(千卡) */
	private static final double STEP_CALORIE = 0.04;

	private CalorieInfo mCalorieInfo;

	/** 上一步的时间(毫秒) */
	private long mLastStepTime = 0;

	/** 上一读数是否已达灵敏度 */
	private boolean mOver;

	public CalorieListener(Context context, CalorieInfo calorieInfo) {
		mCalorieInfo = calorieInfo;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Length of the acceleration vector minus gravity: at rest it is near 0, and a reading of
		// 3.0 passes the default sensitivity of 2.5.
		double reading = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds to compare
		// with interval.
		long now = event.timestamp / 1000000;
		boolean rose = reading >= AppData.sensitivity && !mOver;
		// mOver is updated before the interval check, so a crossing that comes too soon is used up
		// and is not counted later while the reading stays high.
		mOver = reading >= AppData.sensitivity;
		if (!rose || now - mLastStepTime < AppData.interval) {
			return;
		}
		mLastStepTime = now;

		// Each step adds 0.7 m and 0.04 kcal, so 1000 steps give 700 m and 40 kcal.
		mCalorieInfo.setFrequency(mCalorieInfo.getFrequency() + 1);
		mCalorieInfo.setDistance(mCalorieInfo.getDistance() + STEP_LENGTH);
		mCalorieInfo.setCalorie(mCalorieInfo.getCalorie() + STEP_CALORIE);

		OnCalorieEventListener listener = mCalorieInfo.getOnCalorieEventListener();
		if (listener != null) {
			listener.onFrequencyChange(mCalorieInfo);
			listener.onCalorieChange(mCalorieInfo);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
