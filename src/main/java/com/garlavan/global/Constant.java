package com.garlavan.global;

/**
 * 常量
 */
public class Constant {

	/** 桌面右侧按钮播放 */
	public static final String ACTION_DESKTOP_CLICK_PLAY = "com.garlavan.action.DESKTOP_CLICK_PLAY";
}
