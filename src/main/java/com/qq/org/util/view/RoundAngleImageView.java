/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, then draws the
 * image inside it.
 */
package com.qq.org.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 圆角图片（头像）
 * 
 */
public class RoundAngleImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 5 dp converted to pixels, so at density 2.0 it is 10 px.
		radius = 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle is rebuilt on every draw so it follows size changes, and path and rect are
		// reused rather than allocated each frame.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
