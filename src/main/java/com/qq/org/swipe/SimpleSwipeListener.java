package com.qq.org.swipe;

/**
 * 
 * 空实现的 SwipeListener，只覆盖需要的回调
 * 
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onStartOpen(SwipeLayout layout) {
	}

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
