/*
 * Drives the share screen for an imported clip against the test server. The setup imports a
 * 3000-byte file through the engine adapter to get a guid, open() starts ShareVideoActivity on
 * that guid, and localRow() finds the clip's row among the local videos the app's service lists.
 * Each test acts on the screen and then reads the row's title and status. One checks that an empty
 * title is refused and that a given title is stored with the upload under way; the other checks
 * that Back returns to the preview.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.FeedModel;
import com.yixia.videoeditor.nyx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest extends ServerTestBase {

	private String guid;

	/** an imported clip of 3000 bytes, as the preview hands it on */
	@Before
	public void setUp() throws Exception {
		// The file only needs a size: its 3000 zero bytes are what the size label is checked
		// against through the platform formatter.
		File file = new File(app.getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[3000]);
		out.close();
		// The returned guid keys every later lookup: the intent extra, the adapter's job query and
		// the local row search.
		guid = VideoApplication.utilityAdapter.ImportFile(file.getPath());
		assertNotNull(guid);
	}

	private ShareVideoActivity open() {
		Intent intent = new Intent(app, ShareVideoActivity.class);
		intent.putExtra("guid", guid);
		intent.putExtra("intentType", 2);
		return Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
	}

	private FeedModel localRow() {
		// Scans the local list the service builds from the adapter for the row whose video carries
		// this guid, and answers null when no row does.
		for (FeedModel feed : app.httpService.videoFromLocalWithFeed(1, Integer.MAX_VALUE,
				VideoApplication.utilityAdapter)) {
			if (guid.equals(feed.video.guid)) return feed;
		}
		return null;
	}

	@Test
	public void storesTitleStartsUploadAndOpensHome() {
		ShareVideoActivity share = open();
		assertEquals(Formatter.formatFileSize(share, 3000),
				((TextView) share.findViewById(R.id.video_size_textview)).getText().toString());

		// an empty title is refused
		share.findViewById(R.id.right_imageview).performClick();
		assertEquals(share.getString(R.string.title_not_be_null), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		// After a refusal the row keeps status 0, the same value Back leaves in the other test.
		assertEquals(0, localRow().video.status);

		((EditText) share.findViewById(R.id.edit_text)).setText("my clip");
		share.findViewById(R.id.right_imageview).performClick();
		// The title must land both in the engine's job data, read back through JobOperation, and
		// in the local row the service lists.
		assertEquals("my clip", VideoApplication.utilityAdapter.JobOperation(guid, 8, "title"));
		assertEquals("my clip", localRow().video.title);
		// waiting for upload (2), or already sent to the server (3)
		int status = localRow().video.status;
		// The upload runs on its own, so either status can hold when this line runs; accepting
		// both keeps the test from depending on timing.
		assertTrue("status " + status, status == 2 || status == 3);
		Intent home = shadowOf(share).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(share.isFinishing());
	}

	@Test
	public void backReopensThePreviewOfTheClip() {
		ShareVideoActivity share = open();
		share.onBackPressed();
		Intent preview = shadowOf(share).getNextStartedActivity();
		assertEquals(RecordPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(guid, preview.getStringExtra("guid"));
		assertEquals(RecordPreviewActivity.VIDEO_TYPE_IMPORT, preview.getIntExtra("videoType", -1));
		// Back also records the clip as the app's current live guid before handing it to the
		// preview.
		assertEquals(guid, app.mCurLiveGuid);
		assertTrue(share.isFinishing());
		assertEquals(0, localRow().video.status);
	}
}
