/*
 * Checks that a feed row loads its images over HTTP at the expected sizes. A loopback HTTP server
 * stands in for the backend; its base URL is stored as the server_url preference, and HomeActivity
 * is started with a user set on the application. The server answers /video/new.json with one live
 * video whose cover and owner icon point back at itself, serves every .png path as a blank PNG,
 * and returns an empty list for any other path. The test then polls the playing list until both
 * images are shown.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.videoeditor.nyx.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedImagesTest {
	private HttpServer server;

	/** one live video whose cover (1280x960) and owner's avatar (96x96) it serves as PNGs **/
	private String serve() throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the base URL; binding to
		// loopback keeps the server on the host.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			if (path.endsWith(".png")) {
				// A path containing cover gets 1280 × 960 (1280·3/4). Any other png gets 96 × 96:
				// 96·3/4 is 72, and the extra 24 makes it square.
				int w = path.contains("cover") ? 1280 : 96;
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(w, w * 3 / 4 + (w == 96 ? 24 : 0), BufferedImage.TYPE_INT_RGB), "png", png);
				body = png.toByteArray();
			} else if (path.equals("/video/new.json")) {
				// start is now and finish an hour later, both in seconds, so the video counts as
				// live while the test runs.
				long now = System.currentTimeMillis() / 1000;
				body = ("{\"status\":200,\"total\":1,\"lastid\":\"s1\",\"result\":[{\"scid\":\"s1\",\"title\":\"t\","
						+ "\"img\":\"" + base + "cover.png\",\"url\":\"\",\"start\":" + now + ",\"finish\":" + (now + 3600)
						+ ",\"status\":1,\"exist\":1,\"owner\":{\"suid\":\"u1\",\"nick\":\"n\",\"icon\":\"" + base
						+ "icon.png\"}}]}").getBytes(StandardCharsets.UTF_8);
			} else {
				body = "{\"status\":200,\"total\":0,\"result\":[]}".getBytes(StandardCharsets.UTF_8);
			}
			// The body length must be sent before the body itself; close ends the exchange so the
			// client receives the whole response.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return base;
	}

	@After
	public void stop() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static Bitmap shown(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// Returns null when the view holds no drawable or one that is not a BitmapDrawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void rowShowsCoverAndAvatarOnceLoaded() throws Exception {
		VideoApplication app = VideoApplication.getInstance();
		// The preference is written with commit before HomeActivity starts, so the server URL is
		// already stored when the activity comes up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", serve()).commit();
		User me = new User();
		me.init();
		me.suid = "me";
		me.token = "t";
		// The user is set on the application directly, with suid and token filled in, instead of
		// through a sign-in.
		app.user = me;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

		// the cover comes decoded to the thumbnail size (320 px: halved once), the avatar as it is
		long end = System.currentTimeMillis() + 15000;
		Bitmap cover = null, avatar = null;
		// The loop runs for at most 15 s. It also goes on while the avatar is not 96 wide, so an
		// interim bitmap of another size does not end it. Idling delivers main-thread work, and
		// the 20 ms sleep gives background work time.
		while ((cover == null || avatar == null || avatar.getWidth() != 96) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The fragment is looked up on every pass, because it may not exist on the first ones.
			PlayingFragment playing = (PlayingFragment) home.getSupportFragmentManager().getFragments().stream()
					.filter(PlayingFragment.class::isInstance).findFirst().orElse(null);
			for (int i = 0; playing != null && i < playing.mListView.getChildCount(); i++) {
				View row = playing.mListView.getChildAt(i);
				if (row.findViewById(R.id.video) != null) {
					cover = shown(row, R.id.video);
					avatar = shown(row, R.id.mixed_feed_author_photo);
				}
			}
			Thread.sleep(20);
		}
		// 640 × 480 is the 1280 × 960 cover at half size.
		assertEquals(640, cover.getWidth());
		assertEquals(480, cover.getHeight());
		assertEquals(96, avatar.getWidth());
		assertEquals(96, avatar.getHeight());
	}
}
