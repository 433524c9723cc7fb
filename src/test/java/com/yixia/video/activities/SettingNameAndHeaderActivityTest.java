/*
 * Tests registration through SettingNameAndHeaderActivity against the server from ServerTestBase.
 * register types a nick and presses ok, and saved reads the user-info preferences where the result
 * is stored. The success path waits for the activity to finish, then checks the next screen, the
 * toast, the stored nick, a 32-character token and the avatar served at the stored icon address.
 * The failure path checks the local nick rules first, then points the app at a stopped server.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.yixia.stubserver.StubServer;
import com.yixia.video.model.User;
import com.yixia.videoeditor.nyx.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingNameAndHeaderActivityTest extends ServerTestBase {

	/**
	 * Kept so the test can inspect the activity after register returns.
	 */
	private SettingNameAndHeaderActivity activity;

	private void register(String nick) {
		activity = Robolectric.setupActivity(SettingNameAndHeaderActivity.class);
		((EditText) activity.findViewById(R.id.nick_edittext)).setText(nick);
		activity.findViewById(R.id.ok_button).performClick();
	}

	private SharedPreferences saved() {
		// The preferences file named by User.TOKEN.USERINFO.
		return app.getSharedPreferences(User.TOKEN.USERINFO.toString(), Context.MODE_PRIVATE);
	}

	@Test
	public void registersSavesUserWithAvatarAndOpensHome() throws Exception {
		register("小明abc");
		// Registration ends on another thread, so the test polls until the activity finishes.
		waitFor(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.register_success)));
		assertEquals("小明abc", saved().getString(User.TOKEN.NICK_YIXIA.toString(), null));
		// The default "" gives length 0 when no token is stored, so the check fails.
		assertEquals(32, saved().getString(User.TOKEN.TOKEN_YIXIA.toString(), "").length());
		// the avatar went up and is served at the user's icon address
		String icon = saved().getString(User.TOKEN.ICON_YIXIA.toString(), null);
		HttpURLConnection c = (HttpURLConnection) new URL(icon).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
	}

	@Test
	public void refusesBadNicksAndReportsServerDown() throws Exception {
		// An empty nick is refused with the nick_not_null toast.
		register("");
		assertEquals(activity.getString(R.string.nick_not_null), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.nick_edittext)).setText("abcdefghijklm");
		// "abcdefghijklm" has 13 characters and is refused under name_rule; the 12-character nick
		// below passes that check, so the failure that follows comes from the network.
		activity.findViewById(R.id.ok_button).performClick();
		assertEquals(activity.getString(R.string.name_rule), ShadowToast.getTextOfLatestToast());

		// Started on a free port and stopped at once, so nothing listens at its base URL.
		StubServer gone = StubServer.start(0);
		gone.stop();
		pointAt(gone);
		((EditText) activity.findViewById(R.id.nick_edittext)).setText("abcdefghijkl");
		activity.findViewById(R.id.ok_button).performClick();
		String error = activity.getString(R.string.upload_header_error_text);
		waitFor(() -> ShadowToast.showedToast(error));

		assertNull(shadowOf(activity).getNextStartedActivity());
		// No token is saved after the failed request.
		assertNull(saved().getString(User.TOKEN.TOKEN_YIXIA.toString(), null));
	}
}
