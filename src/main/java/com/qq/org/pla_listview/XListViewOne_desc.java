package com.qq.org.pla_listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * 倒序的单列列表（聊天）：最新的在最下面，下拉加载更早的内容
 * 
 */
public class XListViewOne_desc extends XListView {

	/** 1：还有更早的；0：已到最早，下拉不再加载 */
	public int state_load = 1;

	public XListViewOne_desc(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumnNumber = 1;
	}

	@Override
	protected boolean canRefresh() {
		return super.canRefresh() && state_load == 1;
	}
}
