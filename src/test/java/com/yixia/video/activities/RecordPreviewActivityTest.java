package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yixia.video.application.VideoApplication;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordPreviewActivityTest {

	private static double seconds(String mp4) throws Exception {
		Track track = MovieCreator.build(mp4).getTracks().get(0);
		return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	@Test
	public void trimmingFromTheLeftHandleWritesAShorterClip() throws Exception {
		// a 6 s clip of 30 key frames (read from the source tree: test resources are filtered)
		VideoApplication app = VideoApplication.getInstance();
		File src = new File(app.getCacheDir(), "import.mp4");
		Files.copy(new File("src/test/resources/com/yixia/video/activities/clip.mp4").toPath(), src.toPath());
		String guid = VideoApplication.utilityAdapter.ImportFile(src.getPath());
		String file = VideoApplication.utilityAdapter.JobOperation(guid, 8, "filename");
		long size = new File(file).length();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(6000, 0));

		app.mCurLiveGuid = guid;
		Intent intent = new Intent(app, RecordPreviewActivity.class);
		intent.putExtra("guid", guid);
		intent.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.findViewById(R.id.surface_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// the left handle dragged over a quarter of the bar: the clip keeps 1.5 s to 6 s
		View handle = preview.findViewById(R.id.seekBar);
		int width = preview.findViewById(R.id.seekBarLayout).getWidth();
		assertTrue(width > 200);
		touch(handle, MotionEvent.ACTION_DOWN, 5);
		touch(handle, MotionEvent.ACTION_MOVE, 5 + width / 4);
		touch(handle, MotionEvent.ACTION_UP, 5 + width / 4);
		preview.findViewById(R.id.ok_button).performClick();

		assertEquals(4.5, seconds(file), 0.1);
		assertTrue(new File(file).length() < size);
		assertEquals(ShareVideoActivity.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}
}
