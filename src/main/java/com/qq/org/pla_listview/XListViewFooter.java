package com.qq.org.pla_listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.org.R;

/**
 * 
 * 列表尾部：查看更多 / 松开载入更多 / 正在加载
 * 
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 上拉的距离
	 */
	public void setBottomMargin(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = Math.max(height, 0);
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/**
	 * 内容随之隐藏，隐藏后尾部在列表里不占高度
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mContentView.setVisibility(visibility);
	}
}
