package com.qq.org.util.wheel;

/**
 * 
 * 适配器接口
 * 
 */
public interface WheelAdapter {
	/**
	 * 返回项目的数量
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 返回指定索引的项目
	 * 
	 * @param index
	 *            项目索引
	 * @return 项目的字符串
	 */
	public String getItem(int index);

	/**
	 * 返回项目的最大长度
	 * 
	 * @return 项目的最大长度
	 */
	public int getMaximumLength();
}
