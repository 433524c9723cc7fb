/*
 * Drives importing a local clip and uploading it end to end against the server that ServerTestBase
 * starts. A clip copied into the cache is either picked through HomeActivity's playing menu or
 * camera import button, or imported straight into the engine and uploaded from the My list. setUp
 * registers and signs in a user after the base class has pointed the app at the server, because
 * JUnit runs a superclass's @Before methods first. localRow reads the engine's local rows through
 * the app's service, so the tests can check engine state next to what the screen shows. Work
 * finishes on real threads, so waitFor polls until each expected state appears.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.FeedModel;
import com.yixia.video.model.User;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoJobTest extends ServerTestBase {

	/**
	 * The engine shared through VideoApplication; the tests import, query and upload through it
	 * directly as well as through the screens.
	 */
	private UtilityAdapter engine;
	private User me;
	/**
	 * A fresh copy in the app's cache before each test; every byte comparison below reads it as
	 * the source.
	 */
	private File clip;

	@Before
	public void setUp() throws Exception {
		engine = VideoApplication.utilityAdapter;
		me = reg("maker");
		signIn(me);
		// read from the source tree: test resources are filtered
		clip = new File(app.getCacheDir(), "clip.mp4");
		Files.copy(new File("src/test/resources/com/yixia/video/activities/clip.mp4").toPath(), clip.toPath());
	}

	/**
	 * Asks the service for local rows with the arguments 1 and Integer.MAX_VALUE and answers the
	 * row whose video carries guid, or null when none does; the tests use null to prove a video
	 * was deleted.
	 */
	private FeedModel localRow(String guid) {
		for (FeedModel feed : app.httpService.videoFromLocalWithFeed(1, Integer.MAX_VALUE, engine)) {
			if (guid.equals(feed.video.guid)) return feed;
		}
		return null;
	}

	@Test
	public void importFromPlayingMenuOpensPreviewAndBackDeletesTheVideo() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		PlayingFragment playing = fragment(home, PlayingFragment.class);
		// The top-left button opens a popup, and the popup's import entry must start a pick for
		// result.
		playing.getTopLeftImageButton().performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.video_import_local_layout).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Feeds back a file URI as the picked item, so the app resolves the cached clip.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

		// The preview is started only once the import has finished off the main thread, so the
		// test polls for it.
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		Intent preview = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(RecordPreviewActivity.class.getName(), preview.getComponent().getClassName());
		String guid = preview.getStringExtra("guid");
		// The app records the new job as its current guid; a back press from the preview resets it
		// to null.
		assertEquals(app.mCurLiveGuid, guid);
		assertEquals(RecordPreviewActivity.VIDEO_TYPE_IMPORT, preview.getIntExtra("videoType", -1));
		// For 8 and the key "filename" the engine answers the job's file path; equal bytes show
		// the import is an exact copy in the engine's own file.
		File file = new File(engine.JobOperation(guid, 8, "filename"));
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(0, localRow(guid).video.status);

		// back from the preview drops the imported video; an import does not return to the camera
		RecordPreviewActivity previewActivity = Robolectric.buildActivity(RecordPreviewActivity.class, preview)
				.setup().get();
		while (shadowOf(previewActivity).getNextStartedActivity() != null);
		// The loop above drains what setup started, so the last assertNull sees only what the back
		// press starts.
		previewActivity.onBackPressed();
		assertFalse(file.exists());
		assertNull(localRow(guid));
		// Once the job is deleted, the engine answers an empty string for its filename.
		assertEquals("", engine.JobOperation(guid, 8, "filename"));
		assertNull(app.mCurLiveGuid);
		assertNull(shadowOf(previewActivity).getNextStartedActivity());
	}

	/** a file manager's provider: its rows give the path but no MIME type **/
	public static class NoTypeProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers one row whose DATA column is the URI's path, so the picked item resolves to the
		 * real clip; the refusal below then comes from the type alone.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.VideoColumns.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}
		/**
		 * No MIME type for any URI, which is the case under test.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void anItemOfNoVideoTypeIsNotImported() throws Exception {
		// The authority "files" matches the host of the URI built next, whose path is the clip's
		// absolute path.
		Robolectric.setupContentProvider(NoTypeProvider.class, "files");
		Intent picked = new Intent().setData(Uri.parse("content://files" + clip.getPath()));
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		PlayingFragment playing = fragment(home, PlayingFragment.class);
		// Starts the pick directly instead of going through the popup menu.
		playing.importVideo();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertEquals(app.getString(R.string.import_file_only_video), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		// the same from the camera's import button
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra("videoMode", 2)).setup().get();
		camera.findViewById(R.id.import_button).performClick();
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		// Two toasts, because the refusal shown from Home earlier in this test is still counted.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(camera).getNextStartedActivityForResult());
	}

	@Test
	public void uploadFromMyRowPausesContinuesAndEndsPublished() throws Exception {
		// Imported without any screen; the call with 9 sets the text the row later shows as its
		// title and the server keeps as the published title.
		String guid = engine.ImportFile(clip.getPath());
		engine.JobOperation(guid, 9, "my clip");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Page index 2 brings MyFragment into the fragment manager.
		home.mPager.setCurrentItem(2);
		MyFragment my = fragment(home, MyFragment.class);
		ListView list = my.mListView;
		// One-element arrays let the lambdas pass results out, since captured locals must be
		// effectively final.
		View[] row = new View[1];
		// The list fills only after a load and a layout pass, so the test polls for the row titled
		// "my clip".
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = (TextView) list.getChildAt(i).findViewById(R.id.video_title);
				if (title != null && "my clip".equals(title.getText().toString())) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		TextView button = (TextView) row[0].findViewById(R.id.upstatus);
		ProgressBar bar = (ProgressBar) row[0].findViewById(R.id.upprogress);
		TextView tip = (TextView) row[0].findViewById(R.id.tipupload);
		assertEquals(my.getString(R.string.upload), button.getText().toString());

		// The button text switches to pause at once, before any part has been sent.
		button.performClick();
		assertEquals(my.getString(R.string.pause), button.getText().toString());
		// the clip goes in tenths of its bytes: the first part shows 10 %
		waitFor(() -> bar.getProgress() == 10 && "10％".equals(tip.getText().toString()));

		// a pause holds the upload where it is
		button.performClick();
		assertEquals(my.getString(R.string.continue_upload), button.getText().toString());
		// After the pause the engine's row reaches status 4.
		waitFor(() -> localRow(guid).video.status == 4);
		// a part already on its way still lands
		Thread.sleep(100);
		// Sampled after a part already in flight has landed; the same value 700 ms later shows
		// that no further part was sent.
		int held = localRow(guid).video.upProcess;
		Thread.sleep(700);
		assertEquals(held, localRow(guid).video.upProcess);

		// Continuing resumes the upload; the engine's "uploadtoken" stays an empty string until
		// the upload has ended.
		button.performClick();
		String[] scid = new String[1];
		waitFor(() -> {
			scid[0] = engine.JobOperation(guid, 8, "uploadtoken");
			return scid[0].length() > 0;
		});
		FeedModel done = localRow(guid);
		// Status 3 with progress 100 on the local row once the token exists.
		assertEquals(3, done.video.status);
		assertEquals(100, done.video.upProcess);
		// published with the engine's token; the My list swaps the local row for the server's
		FeedModel[] published = new FeedModel[1];
		// Polls until the adapter holds a row whose scid equals the token and no row with the
		// local guid; the loop keeps the last match.
		waitFor(() -> {
			boolean local = false;
			for (int i = 0; i < my.feedAdapter.getCount(); i++) {
				FeedModel feed = my.feedAdapter.getItem(i);
				local |= feed.video != null && guid.equals(feed.video.guid);
				published[0] = scid[0].equals(feed.scid) ? feed : published[0];
			}
			return published[0] != null && !local;
		});
		assertEquals("my clip", published[0].title);
		// the server holds the very bytes of the local file, at the row's url
		try (InputStream in = new URL(published[0].url).openStream()) {
			assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
		}
	}
}
