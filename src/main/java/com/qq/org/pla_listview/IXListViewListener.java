package com.qq.org.pla_listview;

/**
 * 
 * 列表下拉刷新、加载更多的回调
 * 
 */
public interface IXListViewListener {
	/**
	 * 在顶部下拉后松开
	 */
	public void onRefresh();

	/**
	 * 在底部上拉后松开，或点击尾部
	 */
	public void onLoadMore();
}
