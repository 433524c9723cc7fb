/*
 * Runs the feedback and version-check flows against the server from ServerTestBase, with a freshly
 * registered user signed in. Feedback is refused with a toast while the text is empty; otherwise
 * it reaches the server's feedback list with its text and the chosen checkbox types. The version
 * check runs twice from the settings row: against a second StubServer started with 2, which gives
 * a dialog titled latest_version_if_update with the message "Version 2", and then against the base
 * server, which gives the latest_version message. dialogText reads the newest dialog both times.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yixia.stubserver.StubServer;
import com.yixia.videoeditor.nyx.R;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingServerTest extends ServerTestBase {

	@Test
	public void feedbackIsSentOrRefusedWhenEmpty() throws Exception {
		signIn(reg("a"));
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		feedback.findViewById(R.id.right_imageview).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_not_null), ShadowToast.getTextOfLatestToast());
		// The server's feedback list is still empty, which shows nothing was sent.
		assertTrue(server.feedback.isEmpty());

		((EditText) feedback.findViewById(R.id.edit_idea)).setText("too slow");
		((CheckBox) feedback.findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) feedback.findViewById(R.id.checkBox3)).setChecked(true);
		feedback.findViewById(R.id.right_imageview).performClick();
		waitFor(() -> feedback.isFinishing());
		assertTrue(ShadowToast.showedToast(feedback.getString(R.string.post_idea_content_send_success)));
		Map<String, String> sent = server.feedback.get(0);
		assertEquals("too slow", sent.get("content"));
		// checkBox and checkBox3 are checked and checkBox2 is not, which gives the types "1,3".
		assertEquals("1,3", sent.get("types"));
	}

	/** the row of the settings screen showing text **/
	private static void clickRow(SettingActivity setting, int text) {
		ArrayList<View> rows = new ArrayList<View>();
		setting.getWindow().getDecorView().findViewsWithText(rows, setting.getString(text), View.FIND_VIEWS_WITH_TEXT);
		rows.get(0).performClick();
	}

	@Test
	public void manualUpdateCheckOffersNewerVersionOrSaysLatest() throws Exception {
		signIn(reg("a"));
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		StubServer newer = StubServer.start(0, 2);
		// The finally block stops the second server even if waitFor times out.
		try {
			pointAt(newer);
			clickRow(setting, R.string.setting_version_text);
			String update = setting.getString(R.string.latest_version_if_update);
			waitFor(() -> update.equals(dialogText(true)));
			assertEquals("Version 2", dialogText(false));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		} finally {
			newer.stop();
		}

		// Back at the base server, with the same settings activity reused.
		pointAt(server);
		clickRow(setting, R.string.setting_version_text);
		String latest = setting.getString(R.string.latest_version);
		// The earlier dialog's message is "Version 2", so polling succeeds only once a new dialog
		// carries latest_version.
		waitFor(() -> latest.equals(dialogText(false)));
	}

	/** title or message of the latest dialog **/
	private static String dialogText(boolean title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog exists, so polling keeps going; String.valueOf turns the
		// CharSequence into a String for equals.
		return d == null ? null : String.valueOf(title ? shadowOf(d).getTitle() : shadowOf(d).getMessage());
	}
}
