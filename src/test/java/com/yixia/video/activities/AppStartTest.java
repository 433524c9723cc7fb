package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yixia.video.model.User;
import com.yixia.video.utils.Utils;
import com.yixia.video.views.MyFocusGallery;
import com.yixia.videoeditor.nyx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way the phone does (README: the start command): the launcher activity of
 * the manifest, the splash passing, then the screen that opens; each screen's name is printed and
 * a screenshot of it saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestBase {

	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** a fresh process: no Home left behind by an earlier test in this JVM **/
	@Before
	public void freshProcess() {
		HomeActivity.homeActivity = null;
	}

	/** later tests in this JVM see no screen of this one **/
	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(intent);
	}

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		Activity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return shoot(activity);
	}

	private Activity shoot(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("screen: " + name);
		File dir = new File("target");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "start-" + name + ".png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}

	/** lets the splash wait pass and returns what it started **/
	private Intent passSplash(Activity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsHelpGuideThenNameAndHeaderScreen() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		// the first start asks the launcher for a shortcut
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
		Intent guide = passSplash(splash);
		assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());
		Activity help = show(guide);

		// the last page, then a swipe to the left closes the guide
		MyFocusGallery gallery = (MyFocusGallery) help.findViewById(R.id.focusGallery);
		gallery.setSelection(gallery.getCount() - 1);
		long now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 100, 0));
		assertTrue(help.isFinishing());
		shadowOf(splash).receiveResult(guide, Activity.RESULT_CANCELED, null);

		Intent next = passSplash(splash);
		assertEquals(SettingNameAndHeaderActivity.class.getName(), next.getComponent().getClassName());
		show(next);
	}

	@Test
	public void startWithRegisteredUserOpensHomeOnPlayingList() throws Exception {
		User author = reg("作者");
		publish(author, "第一段");
		publish(author, "第二段");
		signIn(reg("观众"));
		app.initUser();
		// the guide was seen at an earlier start of this version
		Utils.putSharePreference(app, User.TOKEN.WELCOME_GUID.toString(),
				User.TOKEN.WELCOME_GUID.toString(), app.versionCode);

		Activity splash = launch();
		Intent next = passSplash(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = (HomeActivity) show(next);
		assertEquals(0, home.mPager.getCurrentItem());
		waitFor(() -> home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof PlayingFragment && ((PlayingFragment) f).feedAdapter.getCount() == 2));
		shoot(home);

		// the launcher tapped again while Home is open: the splash closes and opens nothing
		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
		started.add(again);
		assertTrue(again.get().isFinishing());
		assertNull(passSplash(again.get()));
	}
}
