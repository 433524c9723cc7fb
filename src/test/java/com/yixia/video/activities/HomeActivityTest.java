/*
 * Tests HomeActivity's tab pager, its two-step back exit, and the path from a feed avatar to
 * another user's page. It runs against the test server, with a freshly registered viewer signed in
 * before each test. The controller is kept in a field so the @After method destroys the activity
 * after every test, failing ones included.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.model.User;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.nyx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {

	private ActivityController<HomeActivity> home;

	@Before
	public void signInViewer() {
		signIn(reg("viewer"));
	}

	@After
	public void destroyHome() {
		// the static homeActivity must not outlive the test
		if (home != null) home.pause().stop().destroy();
	}

	private Fragment tab(int position) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
		// position, so this finds a tab's fragment without going through the adapter.
		return home.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static String title(Fragment fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.page_title_text)).getText().toString();
	}

	@Test
	@SuppressWarnings("removal")
	public void showsThreeTabsAndExitsOnSecondBack() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = home.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity, HomeActivity.homeActivity);
		// There are exactly three pages, and each fragment shows its own tab title string.
		assertEquals(3, activity.mPager.getAdapter().getCount());
		assertTrue(tab(0) instanceof PlayingFragment);
		assertTrue(tab(1) instanceof SaveFragment);
		assertTrue(tab(2) instanceof MyFragment);
		assertEquals(activity.getString(R.string.tab1), title(tab(0)));
		assertEquals(activity.getString(R.string.tab2), title(tab(1)));
		assertEquals(activity.getString(R.string.tab3), title(tab(2)));
		activity.mPager.setCurrentItem(2);
		assertEquals(2, activity.mPager.getCurrentItem());

		// The first back only shows the app_exit toast and keeps the activity alive.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());

		// The second back ends the process: the engine is kept out of it (it serves the
		// following tests) and System.exit is turned into an exception.
		UtilityAdapter engine = VideoApplication.utilityAdapter;
		VideoApplication.utilityAdapter = null;
		// checkPermission allows everything, so ordinary work and the later removal of this
		// manager still pass; checkExit turns System.exit into a SecurityException that carries
		// the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onBackPressed();
			// Reaching this line means the second back did not call System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
			VideoApplication.utilityAdapter = engine;
		}
		// The activity has been finished by the time exit is called.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedAvatarOpensThatUsersPage() throws Exception {
		User owner = reg("owner");
		publish(owner, "clip");

		home = Robolectric.buildActivity(HomeActivity.class).setup();
		ListView list = (ListView) tab(0).getView().findViewById(R.id.list_view);
		View[] avatar = new View[1];
		// Rows are bound after the feed loads, so the search repeats until some row has an avatar;
		// the one-element array carries the found view out of the lambda.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				avatar[0] = list.getChildAt(i).findViewById(R.id.mixed_feed_author_photo);
				if (avatar[0] != null) return true;
			}
			return false;
		});
		avatar[0].performClick();

		// The intent for the owner's page carries the owner's suid and type "he", and it is then
		// used to start HeActivity for real.
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(HeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(owner.suid, intent.getStringExtra("suid"));
		assertEquals("he", intent.getStringExtra("type"));

		ActivityController<HeActivity> he = Robolectric.buildActivity(HeActivity.class, intent).setup();
		// HeActivity keeps itself in a static field while alive; destroying it clears that field,
		// as the final assertNull checks.
		assertSame(he.get(), HeActivity.heActivity);
		Fragment page = he.get().getSupportFragmentManager().findFragmentByTag("he");
		assertTrue(page instanceof MyFragment);
		// the header shows the other user's nick once the page loaded
		waitFor(() -> "owner".equals(title(page)));
		// The header's left button finishes HeActivity.
		page.getView().findViewById(R.id.left_imageview).performClick();
		assertTrue(he.get().isFinishing());
		he.pause().stop().destroy();
		assertNull(HeActivity.heActivity);
	}
}
