package com.garlavan.event;

import com.garlavan.model.CalorieInfo;

/**
 * 步行数据变化监听
 */
public interface OnCalorieEventListener {

	/** 步数变化，每走一步调用一次 */
	public void onFrequencyChange(CalorieInfo calorieInfo);

	/** 卡路里变化 */
	public void onCalorieChange(CalorieInfo calorieInfo);
}
