package com.yixia.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn turned about its centre, like RotateImageView2. setDegree takes the
 * orientation compensation of the camera screen (device orientation plus display rotation) and
 * turns the image back by it, so the icon stays upright when the phone turns.
 */
public class RotateImageView extends ImageView {

	private int mDegree;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(-mDegree, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	public void setDegree(int degree) {
		this.mDegree = degree;
		// 立即按新角度重画
		invalidate();
	}
}
