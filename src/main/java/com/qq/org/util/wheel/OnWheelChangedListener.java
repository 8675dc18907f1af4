package com.qq.org.util.wheel;

/**
 * 
 * 序列滚动监听器
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 当前值改变时回调
	 * 
	 * @param wheel
	 *            值已更改的wheel
	 * @param oldValue
	 *            之前的值
	 * @param newValue
	 *            新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
