/*
 * Plays a local file in HardwareVideoPlayerActivity under Robolectric's MediaPlayer shadow, while
 * the test server counts play reports for scid s1. play() registers what the shadow player knows
 * of the file, builds the activity, and fires surfaceCreated on every callback of the fake holder
 * so the activity sees a ready surface. The tests cover playing to the end with the volume bar and
 * pause button of the controller popup, a missing file, and an unknown error that ends play only
 * when no network is active.
 */
package com.yixia.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.yixia.video.activities.ServerTestBase;
import com.yixia.video.model.Video;
import com.yixia.video.utils.Constants;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HardwareVideoPlayerActivityTest extends ServerTestBase {
	private ActivityController<HardwareVideoPlayerActivity> controller;

	/** the player opened on the local file (info: what the player knows of it), its surface made **/
	private HardwareVideoPlayerActivity play(String file, MediaInfo info) {
		// A null info registers nothing; missingFileEndsAtOnce uses it for a path that has no
		// file.
		if (info != null) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), info);
		}
		Video video = new Video();
		video.scid = "s1";
		video.fileName = file;
		video.playMode = Video.PLAYERMODE_LOCALFILE;
		Intent intent = new Intent(app, HardwareVideoPlayerActivity.class);
		intent.putExtra(Constants.PLAY_VIDEO, video);
		controller = Robolectric.buildActivity(HardwareVideoPlayerActivity.class, intent);
		// a device whose music stream has 30 steps
		shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(30);
		HardwareVideoPlayerActivity player = controller.setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surface_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Runs what surfaceCreated queued on the main looper, so playback has begun when play()
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	private String localFile() throws Exception {
		File file = new File(app.getCacheDir(), "local.mp4");
		// An empty file is enough: the shadow player plays from the registered MediaInfo, not from
		// file contents.
		file.createNewFile();
		return file.getPath();
	}

	private int plays() {
		// Reads the play count under the server's lock, answering 0 until a report for s1 arrives.
		synchronized (server) {
			return server.plays.getOrDefault("s1", 0);
		}
	}

	private static void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsLocalFilePausesAndReportsThePlay() throws Exception {
		// MediaInfo(10000, 0) is a 10 s clip with no preparation delay.
		HardwareVideoPlayerActivity player = play(localFile(), new MediaInfo(10000, 0));
		assertTrue(player.currentMediaPlayer.isPlaying());
		// The report is sent off the main looper, so waitFor keeps real time running until the
		// server has counted it.
		waitFor(() -> plays() == 1);
		// a wide local video turns the screen
		player.onVideoSizeChanged(player.currentMediaPlayer, 640, 360);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

		// the volume bar sets the stream's own step
		View controls = shadowOf(app).getLatestPopupWindow().getContentView();
		SeekBar volume = (SeekBar) controls.findViewById(R.id.seekbaraudio);
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 20, true);
		// With a maximum of 30 set in play(), progress 20 must leave the stream at step 20, not at
		// a value scaled to another range.
		assertEquals(20, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// the controller's button pauses, and plays on
		View button = controls.findViewById(R.id.button3);
		button.performClick();
		assertFalse(player.currentMediaPlayer.isPlaying());
		int at = player.currentMediaPlayer.getCurrentPosition();
		// Five seconds of looper time must leave the position where the pause put it.
		runFor(5000);
		assertEquals(at, player.currentMediaPlayer.getCurrentPosition());
		button.performClick();
		assertTrue(player.currentMediaPlayer.isPlaying());
		// 10000 ms covers the rest of the 10 s clip from wherever it resumed, so completion shows
		// the end toast and finishes the activity.
		runFor(10000);
		assertEquals(player.getString(R.string.video_play_end), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		// Still 1: the play is reported once, even after a pause and completion.
		assertEquals(1, plays());
		// leaving ends the reporting thread
		controller.pause().stop().destroy();
		// Waits up to 5 s for the reporting thread to notice the activity is gone.
		player.thread.join(5000);
		assertFalse(player.thread.isAlive());
	}

	@Test
	public void missingFileEndsAtOnce() throws Exception {
		HardwareVideoPlayerActivity player = play(new File(app.getCacheDir(), "gone.mp4").getPath(), null);
		assertEquals(player.getString(R.string.video_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertNull(player.currentMediaPlayer);
	}

	/** the player's answer to an unknown error after 1 s of play **/
	private HardwareVideoPlayerActivity failing() throws Exception {
		// A 3 s clip whose shadow player raises MEDIA_ERROR_UNKNOWN at 1 s; runFor(1000) brings
		// play to that point.
		MediaInfo info = new MediaInfo(3000, 0);
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		HardwareVideoPlayerActivity player = play(localFile(), info);
		runFor(1000);
		return player;
	}

	@Test
	public void unknownErrorEndsPlayOnlyWithoutNetwork() throws Exception {
		// With the default network state the error leaves the activity open; once the active
		// network info is cleared, a second player finishes and toasts the network message.
		assertFalse(failing().isFinishing());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(failing().isFinishing());
		assertEquals(app.getString(R.string.checknetwork), ShadowToast.getTextOfLatestToast());
	}
}
