/*
 * Checks AsyncImageLoader against the test server with the card mounted. An avatar uploaded for a
 * new user is loaded by URL into an ImageView, kept in the caller's memory cache as a soft
 * reference keyed by the URL's hash, and saved on the card under DIR with that hash as file name.
 * The tests also cover a view handed a second URL while the first loads, a failed load being tried
 * again, and a thumbnail already on the card being read. isOpen compares a file with the process's
 * entries under /proc/self/fd, so it needs a system that has that directory.
 */
package com.yixia.video.asyncimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.yixia.video.activities.ServerTestBase;
import com.yixia.video.model.User;
import com.yixia.video.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest extends ServerTestBase {

	/**
	 * Joined after Constants.SDCARDPATH to form the cache folder; the loader gets it as the second
	 * element of its argument array.
	 */
	private static final String DIR = "/nyx/cache/imagecache/headimagecache/";

	/** the avatar (48x32) of a new user, served by the server at its icon address **/
	private String avatar() {
		User u = reg("a");
		// 48 by 32 makes width and height differ, so a swapped or scaled image would fail the size
		// checks.
		assertTrue(app.httpService.uploadUserHead(Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888), u.iconUploadUri));
		return u.icon;
	}

	private Bitmap load(String url, ImageView view, HashMap<Integer, SoftReference<Bitmap>> cache) {
		return AsyncImageLoader.getInstance().loadImage(new String[] { url, DIR }, view, cache);
	}

	/** whether this process still holds file open **/
	private static boolean isOpen(File file) throws IOException {
		// Each entry of /proc/self/fd is a link to an open file; canonical paths resolve both
		// sides so they compare equal when they name the same file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (file.getCanonicalPath().equals(fd.getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loadsImageByUrlAndCachesItOnTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = avatar();
		ImageView view = new ImageView(app);
		HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();
		// A first load has nothing cached, so it returns null and the view gets its image later
		// from a background task; waitFor runs the looper until that happens.
		assertNull(load(url, view, cache));
		waitFor(() -> view.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(48, shown.getWidth());
		assertEquals(32, shown.getHeight());
		File saved = new File(Constants.SDCARDPATH + DIR + url.hashCode());
		assertTrue(saved.length() > 0);
		assertFalse(isOpen(saved));
		// A second load with the same map returns the very same bitmap object, taken from memory
		// instead of the server.
		assertSame(shown, load(url, new ImageView(app), cache));

		// a later start (memory cache empty) reads it from the card, the server gone
		server.stop();
		// A fresh map has no entry and the server is stopped, so only the card copy can answer,
		// and it does so directly.
		Bitmap fromCard = load(url, new ImageView(app), new HashMap<Integer, SoftReference<Bitmap>>());
		assertNotNull(fromCard);
		assertEquals(48, fromCard.getWidth());
	}

	@Test
	public void viewReusedForAnotherUrlKeepsItsImageAndFailedLoadCanRetry() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = avatar(), missing = server.baseUrl() + "user/icon/99.jpg";
		ImageView view = new ImageView(app);
		HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();
		load(url, view, cache);
		// The second URL goes to the same view while the first may still be loading; the server
		// has no icon 99, so that load fails.
		load(missing, view, cache);
		waitFor(() -> AsyncImageLoader.taskHashMap.isEmpty());
		// Neither result ends up in the view, yet the first URL's bitmap still reaches the memory
		// cache and the card.
		assertNull(view.getDrawable());
		assertNotNull(cache.get(url.hashCode()).get());
		assertTrue(new File(Constants.SDCARDPATH + DIR + url.hashCode()).length() > 0);
		// A failed URL is not remembered as done: loading it again returns null and queues a new
		// task under its hash.
		assertNull(load(missing, view, cache));
		assertTrue(AsyncImageLoader.taskHashMap.containsKey(missing.hashCode()));
		waitFor(() -> AsyncImageLoader.taskHashMap.isEmpty());
	}

	@Test
	public void feedThumbnailIsReadFromTheCardAndClosed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The URL is never fetched here: the file written below at the hashed path lets the load
		// answer at once.
		String url = "http://127.0.0.1:1/thumb.jpg", dir = "/nyx/cache/imagecache/feedvideoimagecache/";
		File file = new File(Constants.SDCARDPATH + dir + url.hashCode());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(AsyncImageLoader.getInstance().loadImage(new String[] { url, dir }, new ImageView(app),
				new HashMap<Integer, SoftReference<Bitmap>>()));
		// Reading from the card must leave the file closed.
		assertFalse(isOpen(file));
	}
}
