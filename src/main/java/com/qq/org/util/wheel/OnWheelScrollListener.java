package com.qq.org.util.wheel;

/**
 * 
 * wheel 滚动监听器
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始监听器
	 * 
	 * @param wheel
	 *            滚动的wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束监听器
	 * 
	 * @param wheel
	 *            滚动的wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
