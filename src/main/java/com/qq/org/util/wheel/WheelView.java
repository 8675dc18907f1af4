/*
 * A blank View subclass with only the XML-inflation constructor; it draws nothing of its own.
 */
package com.qq.org.util.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 滚轮选择器。项目里还没有界面用它，只作 OnWheelChangedListener / OnWheelScrollListener 的参数类型
 * 
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
