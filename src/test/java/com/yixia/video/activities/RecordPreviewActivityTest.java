/*
 * Exercises RecordPreviewActivity on a clip imported into the engine. importClip copies and
 * imports the clip and sets the app's current guid, which open then passes to the preview; open
 * also tells the fake surface's callbacks that the surface exists. Each test primes
 * ShadowMediaPlayer for the file, with a 6000 ms duration or an exception, before calling open.
 * touch drags the trim handle, player reads the activity's player by reflection, and seconds
 * measures the written MP4 with mp4parser, so the tests check both the player's state and the file
 * on disk.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yixia.video.application.VideoApplication;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordPreviewActivityTest {

	/**
	 * Divides the first track's duration by its timescale: for example, 270000 units at 90000 per
	 * second give 3.0 s.
	 */
	private static double seconds(String mp4) throws Exception {
		Track track = MovieCreator.build(mp4).getTracks().get(0);
		return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
	}

	/**
	 * One pointer at height 10 with meta state 0; the down time and event time are both now.
	 */
	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	/**
	 * Reads the private field mMediaPlayer so the tests can inspect its shadow.
	 */
	private static MediaPlayer player(RecordPreviewActivity preview) throws Exception {
		Field field = RecordPreviewActivity.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(preview);
	}

	/** the preview of a 6 s clip (30 key frames) imported into the engine, its surface up **/
	private static RecordPreviewActivity open(String file) {
		VideoApplication app = VideoApplication.getInstance();
		Intent intent = new Intent(app, RecordPreviewActivity.class);
		intent.putExtra("guid", app.mCurLiveGuid);
		intent.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.findViewById(R.id.surface_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// 600 ms of main looper time runs the work the activity posted when the surface was
		// created.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return preview;
	}

	/** imports the clip (read from the source tree: test resources are filtered); answers its file **/
	private static String importClip() throws Exception {
		VideoApplication app = VideoApplication.getInstance();
		File src = new File(app.getCacheDir(), "import.mp4");
		Files.copy(new File("src/test/resources/com/yixia/video/activities/clip.mp4").toPath(), src.toPath());
		// The guid set here is what open puts into the intent, so importClip must run before open.
		app.mCurLiveGuid = VideoApplication.utilityAdapter.ImportFile(src.getPath());
		// Answers the engine's file for the job, which the preview trims in place.
		return VideoApplication.utilityAdapter.JobOperation(app.mCurLiveGuid, 8, "filename");
	}

	@Test
	public void trimmingFromTheLeftHandleWritesAShorterClip() throws Exception {
		String file = importClip();
		long size = new File(file).length();
		// MediaInfo gives a 6000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(6000, 0));
		RecordPreviewActivity preview = open(file);
		MediaPlayer player = player(preview);
		File folder = new File(file).getParentFile();
		// Counts the folder's files before trimming; the same count afterwards shows the full copy
		// was removed.
		int files = folder.list().length;

		// the left handle dragged over a quarter of the bar: the clip keeps 1.5 s to 6 s
		View handle = preview.findViewById(R.id.seekBar);
		int width = preview.findViewById(R.id.seekBarLayout).getWidth();
		assertTrue(width > 200);
		touch(handle, MotionEvent.ACTION_DOWN, 5);
		// A quarter of the bar on 6 s is 1.5 s, which leaves 4.5 s, the length checked below
		// within 0.1 s.
		touch(handle, MotionEvent.ACTION_MOVE, 5 + width / 4);
		touch(handle, MotionEvent.ACTION_UP, 5 + width / 4);
		preview.findViewById(R.id.ok_button).performClick();

		assertEquals(4.5, seconds(file), 0.1);
		assertTrue(new File(file).length() < size);
		// the recorded size is the clip's; the full copy it was cut from is gone; the player is let go
		assertEquals(String.valueOf(new File(file).length()), VideoApplication.getInstance().mLastRecordSizeBytes);
		assertEquals(files, folder.list().length);
		// The END state shows the player was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(ShareVideoActivity.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClipCutOnlyAtItsEndPlaysAgainFromItsStart() throws Exception {
		String file = importClip();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(6000, 0));
		RecordPreviewActivity preview = open(file);
		MediaPlayer player = player(preview);

		// the right handle dragged back over half the bar: the clip ends at 3 s
		View handle = preview.findViewById(R.id.seekBar);
		int width = preview.findViewById(R.id.seekBarLayout).getWidth();
		// Touches 5 px inside the handle's right edge.
		int right = handle.getWidth() - 5;
		touch(handle, MotionEvent.ACTION_DOWN, right);
		// Half the bar back from the end: 6 s − 3 s gives a clip ending at 3 s.
		touch(handle, MotionEvent.ACTION_MOVE, right - width / 2);
		touch(handle, MotionEvent.ACTION_UP, right - width / 2);
		View play = preview.findViewById(R.id.play_button);
		play.performClick();
		// 4 s of looper time runs past the 3 s end, so playback has stopped and the play button is
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(!player.isPlaying());

		// A second click plays again; the player is playing after 500 ms.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(player.isPlaying());
	}

	@Test
	public void aClipThePlayerCannotOpenLeavesThePreviewStanding() throws Exception {
		String file = importClip();
		// setDataSource throws this IOException for the file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("unreadable"));
		// EMULATE is set on every player as it is created, the activity's included.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		RecordPreviewActivity preview = open(file);
		preview.findViewById(R.id.play_button).performClick();
		// The preview still stands after play is clicked on the unopened clip.
		assertTrue(!preview.isFinishing());
	}
}
