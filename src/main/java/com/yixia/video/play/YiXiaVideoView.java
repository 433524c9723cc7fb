/*
 * SurfaceView whose window visibility handling depends on static state in
 * HardwareVideoPlayerActivity.hActivity, which must be non-null whenever visibility changes. If
 * isHome and isPauseToBack are both set, the change is swallowed. Otherwise it may toggle play or
 * pause on a stopped player before passing the change on.
 */
package com.yixia.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class YiXiaVideoView extends SurfaceView {

	public YiXiaVideoView(Context context) {
		super(context);
	}

	public YiXiaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YiXiaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		if (!(HardwareVideoPlayerActivity.hActivity.isHome && HardwareVideoPlayerActivity.hActivity.isPauseToBack)) {
			// Toggling happens only when the screen was not paused to the background, isPlay is
			// false and a player exists but is not playing.
			if (!HardwareVideoPlayerActivity.hActivity.isPauseToBack 
					&& !HardwareVideoPlayerActivity.hActivity.isPlay
					&& HardwareVideoPlayerActivity.hActivity.currentMediaPlayer != null 
					&& !HardwareVideoPlayerActivity.hActivity.currentMediaPlayer.isPlaying()) {
				HardwareVideoPlayerActivity.hActivity.setPlayOrPause();
			}
			super.dispatchWindowVisibilityChanged(visibility);
		}
	}
}
