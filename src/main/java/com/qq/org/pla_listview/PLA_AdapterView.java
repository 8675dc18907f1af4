/*
 * Base of this package's lists, a ListView underneath, that adds a click listener type which
 * receives the list as a PLA_AdapterView. The nested interface's default method takes the standard
 * AdapterView callback, narrows the parent and forwards it, so implementers write only the
 * PLA_AdapterView version.
 */
package com.qq.org.pla_listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 
 * 本包列表的基类（单列）：点击列表项时把列表作为 PLA_AdapterView 交给监听器
 * 
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 列表项点击监听，position 含头部视图
	 */
	public interface OnItemClickListener extends AdapterView.OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);

		@Override
		default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds whenever the listener is registered on a PLA_AdapterView; on any
			// other AdapterView it throws ClassCastException.
			onItemClick((PLA_AdapterView<?>) parent, view, position, id);
		}
	}
}
