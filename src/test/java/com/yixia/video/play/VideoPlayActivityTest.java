/*
 * Plays a network URL in VideoPlayActivity, whose VideoView is the Vitamio widget, with
 * Robolectric's MediaPlayer shadow supplying the clip. play() registers MediaInfo for the URL and
 * starts the activity with a Video carrying it. One test runs the 3 s clip to its end and expects
 * the end toast and finishing. The other schedules an error at 1 s and expects the error dialog,
 * whose positive button leads to the same end.
 */
package com.yixia.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.Video;
import com.yixia.video.utils.Constants;
import com.yixia.videoeditor.nyx.R;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	/**
	 * Only the shadow player answers for this URL, from the MediaInfo registered for it, so no
	 * server is started.
	 */
	private static final String URL = "http://127.0.0.1:1/v/clip.mp4";

	/** the player knows only URL, as a clip of 3 s **/
	private VideoPlayActivity play(MediaInfo info) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
		Video video = new Video();
		video.url = URL;
		video.title = "clip";
		video.scid = "s1";
		Intent intent = new Intent(VideoApplication.getInstance(), VideoPlayActivity.class);
		intent.putExtra(Constants.PLAY_VIDEO, video);
		return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
	}

	private static void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsTheHandedVideoAndEndsWithToast() {
		VideoPlayActivity activity = play(new MediaInfo(3000, 0));
		// runFor(0) runs the tasks already due without moving the clock, which is enough for
		// playback to be under way.
		runFor(0);
		VideoView view = (VideoView) activity.findViewById(R.id.surface_view);
		assertTrue(view.isPlaying());
		assertFalse(activity.isFinishing());
		// 3000 ms takes the clip to its full duration, so completion fires.
		runFor(3000);
		assertEquals(activity.getString(R.string.video_play_end), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorShowsDialogWhoseButtonEndsPlay() {
		MediaInfo info = new MediaInfo(3000, 0);
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		VideoPlayActivity activity = play(info);
		runFor(1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.vitamio_videoview_error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.vitamio_videoview_error_text_unknown), shadowOf(dialog).getMessage().toString());
		// The dialog alone does not end play; only its button does.
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button click queued, so the end toast and finishing have happened before
		// the checks.
		runFor(0);
		assertEquals(activity.getString(R.string.video_play_end), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
