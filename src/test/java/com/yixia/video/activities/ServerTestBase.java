package com.yixia.video.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.yixia.stubserver.StubServer;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the server stand-in on the port the build reserved (the engine's uploader sends there)
 * and points the app at it.
 */
public abstract class ServerTestBase {

	protected StubServer server;
	protected VideoApplication app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(Integer.getInteger("stub.port", 0));
		app = VideoApplication.getInstance();
		pointAt(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void pointAt(StubServer s) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", s.baseUrl()).commit();
	}

	/** a user registered through the app's own service **/
	protected User reg(String nick) {
		User u = new User();
		u.init();
		u.nick = nick;
		app.httpService.reg(String.valueOf(System.currentTimeMillis()), u);
		return u;
	}

	/** sends the test clip to the server as the engine's uploader does, and answers its scid **/
	protected String sendClip() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "video/file.json").openConnection();
		c.setDoOutput(true);
		try (InputStream clip = ServerTestBase.class.getResourceAsStream("clip.mp4");
				OutputStream out = c.getOutputStream()) {
			clip.transferTo(out);
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("scid");
		}
	}

	/** a video of u published from a sent clip; answers its scid **/
	protected String publish(User u, String title) throws Exception {
		String scid = sendClip();
		assertTrue(app.httpService.uploadVideo(u.token, scid, title));
		return scid;
	}

	/** u is the signed-in user **/
	protected void signIn(User u) {
		app.user = u;
		app.save(u);
	}

	/** the fragment of that type once Home has it **/
	protected static <T> T fragment(HomeActivity home, Class<T> type) throws Exception {
		waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return type.cast(home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
				.findFirst().get());
	}

	/** the scids of the list's rows, in order **/
	protected static List<String> scids(BaseListFragment f) {
		List<String> scids = new ArrayList<String>();
		for (int i = 0; i < f.feedAdapter.getCount(); i++) {
			scids.add(f.feedAdapter.getItem(i).scid);
		}
		return scids;
	}

	/**
	 * runs the main looper, its clock going on in steps of 20 ms (layout passes, delayed
	 * messages), until done holds: tasks finish on real threads
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
