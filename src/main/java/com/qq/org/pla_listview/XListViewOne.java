package com.qq.org.pla_listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * 单列的 XListView，由调用者告知是否还有更多可加载
 * 
 */
public class XListViewOne extends XListView {

	/** 1：还有更多；0：已无更多，上拉和点击尾部不再加载 */
	public int state_load = 1;

	public XListViewOne(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumnNumber = 1;
	}

	@Override
	protected boolean canLoadMore() {
		return super.canLoadMore() && state_load == 1;
	}
}
