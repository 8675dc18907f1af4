/*
 * An EditText that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. The icon is loaded and sized once in the constructor. onTextChanged
 * toggles the icon on every edit, and onTouchEvent detects a release inside the icon's horizontal
 * band.
 */
package com.qq.org.friend.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qq.org.R;

/**
 * @class ClearEditText
 * @Description 带清除图标的输入框：有文字时右侧显示图标，点图标清空
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.searchdelete);
		// setCompoundDrawables draws a drawable at the bounds it already has, so without these
		// bounds the icon would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Text given in the layout is already present here, so a prefilled field shows the icon
		// from the start.
		setClearIconVisible(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调到这里，那时图标还没取到
		if (mClearDrawable != null) {
			setClearIconVisible(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, so the check applies only while the icon is shown. The
		// hit band runs from the icon's left edge to the inner right padding. For example, with
		// width 300, total right padding 60 and padding 10, an x between 240 and 290 clears the
		// field.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event is always passed on, so normal cursor and focus handling still runs after a
		// clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
