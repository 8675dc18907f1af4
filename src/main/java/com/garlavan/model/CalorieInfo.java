/*
 * Holds one day's step totals, matching a calorie table row, plus the listener that
 * CalorieListener notifies after each step. CalorieListener and CalorieDao read and write the same
 * fields through the getters and setters. reset clears only the three counters and keeps id,
 * createTime and the listener, so the same row can still be updated by id afterwards.
 */
package com.garlavan.model;

import android.content.Context;

import com.garlavan.event.OnCalorieEventListener;
import com.garlavan.global.AppData;

/**
 * 一天的步行数据(数据库一行)
 */
public class CalorieInfo {

	/**
	 * id is 0 until the object is filled from the table, and CalorieDao.updateList matches rows by
	 * this value.
	 */
	private int id;// 数据库id
	private String createTime;// 创建时间 yyyy-MM-dd HH:mm:ss
	private int frequency;// 步数
	private double calorie;// 卡路里(千卡)
	private double distance;// 距离(米)

	private UserInfo userInfo;
	private AppData appData;
	private OnCalorieEventListener onCalorieEventListener;

	public CalorieInfo() {
	}

	/**
	 * context is not kept; only the user is stored.
	 */
	public CalorieInfo(Context context, UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 清零
	 */
	public void reset() {
		frequency = 0;
		calorie = 0;
		distance = 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setAppData(AppData appData) {
		this.appData = appData;
	}

	public OnCalorieEventListener getOnCalorieEventListener() {
		return onCalorieEventListener;
	}

	public void setOnCalorieEventListener(OnCalorieEventListener onCalorieEventListener) {
		this.onCalorieEventListener = onCalorieEventListener;
	}
}
