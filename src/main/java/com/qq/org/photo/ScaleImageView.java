/*
 * An ImageView whose measured size is exactly what the caller set with setImageWidth and
 * setImageHeight, ignoring the parent's measure specs. Until both values are positive, it measures
 * like a normal ImageView.
 */
package com.qq.org.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 显示大小由调用者给定的图片（列表项按图片宽高算出大小）
 * 
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		// requestLayout makes the new size take effect on the next layout pass.
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0) {
			// The values are used as pixels without scaling, so 300 and 200 give exactly 300x200
			// even inside a narrower parent.
			setMeasuredDimension(imageWidth, imageHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
