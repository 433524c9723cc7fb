/*
 * Replaces the Gallery's speed-based fling with one simulated D-pad press, so the Gallery's own
 * key handling moves the selection by a single item; the fling's speed only decides the direction.
 */
package com.yixia.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The Gallery of the help guide: a fling moves exactly one page, left or right.
 */
@SuppressWarnings("deprecation")
public class MyFocusGallery extends Gallery {

	public MyFocusGallery(Context context) {
		super(context);
	}

	public MyFocusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFocusGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑到下一页，向右滑回上一页
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// super.onFling is never called, so no momentum scroll follows the single step.
		return true;
	}
}
