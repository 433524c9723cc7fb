package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for the player library's playback controls: android's MediaController (play/pause,
 * seek bar, times), which VideoView anchors to itself and shows on a touch.
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
