/*
 * SurfaceView that ignores window visibility changes completely, so they never reach the base
 * SurfaceView handling or any child views.
 */
package com.yixia.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class YiXiaVideoView2 extends SurfaceView {

	public YiXiaVideoView2(Context context) {
		super(context);
	}

	public YiXiaVideoView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YiXiaVideoView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
	}
}
