/*
 * A dialog that cannot be dismissed with back and shows its text in the showText view of the
 * dialog layout. When built with the one-argument constructor, text stays null and the view shows
 * nothing.
 */
package com.qq.org.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.qq.org.R;

public class pairDialog extends Dialog {
	/**
	 * 显示文字
	 */
	private String text;
	Context context;

	public pairDialog(Context context) {
		super(context);
		this.context = context;
	}

	public pairDialog(Context context, int theme, String text) {
		super(context, theme);
		this.context = context;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		// 设置不可取消Dialog
		setCancelable(false);
		// 得到显示文字的TextView
		TextView tvMsg = (TextView) findViewById(R.id.showText);
		// 显示文字
		tvMsg.setText(text);
	}
}
