/*
 * Checks what the two feed tabs list and how the playing tab pages its results. Videos are
 * published on the test server, a user is signed in and HomeActivity is set up; then each tab's
 * rows are compared with the expected scids, newest first. waitForEnd treats the disappearing
 * footer as the sign that the last page has arrived.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import com.yixia.video.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest extends ServerTestBase {

	/** waits until the list got its last page (the footer goes) **/
	private static void waitForEnd(BaseListFragment f) throws Exception {
		waitFor(() -> f.mListView.getFooterViewsCount() == 0);
	}

	@Test
	public void playingListShowsVideosOfAllUsersPagedByLastId() throws Exception {
		User a = reg("a"), b = reg("b");
		String a1 = publish(a, "title a1");
		String b1 = publish(b, "title b1");
		String b2 = publish(b, "title b2");
		// a clip the server never received can't be published
		assertFalse(app.httpService.uploadVideo(a.token, "never-sent", "title x"));
		signIn(a);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		PlayingFragment playing = fragment(home, PlayingFragment.class);
		waitForEnd(playing);
		assertEquals(List.of(b2, b1, a1), scids(playing));

		// pages of two; a video published between two pages must not shift the next page
		playing.pageCount = 2;
		String a2 = publish(a, "title a2");
		playing.refreshData();
		waitFor(() -> playing.feedAdapter.getCount() == 2 && playing.hasNext);
		String b3 = publish(b, "title b3");
		// Scrolling to the last row and reporting idle asks for the next page, repeated until the
		// footer goes. b3, published after the first page, must not appear: with offset paging it
		// would push b2 into the second page a second time.
		for (int pages = 2; pages <= 3; pages++) {
			playing.mListView.setSelection(playing.mListView.getCount() - 1);
			waitFor(() -> playing.mListView.getLastVisiblePosition() == playing.mListView.getCount() - 1);
			playing.onScrollStateChanged(playing.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> playing.hasNext || playing.mListView.getFooterViewsCount() == 0);
		}
		assertEquals(0, playing.mListView.getFooterViewsCount());
		assertEquals(List.of(a2, b2, b1, a1), scids(playing));

		// the top-right button starts a reload; tapped again while that runs, it stops it
		View button = playing.getTopRightImageButton();
		// The first tap starts a reload, the second cancels it, and the third starts a new
		// feedLoad that is not cancelled.
		button.performClick();
		button.performClick();
		assertTrue(playing.feedLoad.isCancelled());
		button.performClick();
		assertFalse(playing.feedLoad.isCancelled());
	}

	@Test
	public void saveListShowsOnlyFollowedUsersVideos() throws Exception {
		User a = reg("a"), b = reg("b"), c = reg("c");
		app.httpService.follow(a.token, b.suid);
		String b1 = publish(b, "title b1");
		String c1 = publish(c, "title c1");
		String b2 = publish(b, "title b2");
		signIn(a);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		SaveFragment save = fragment(home, SaveFragment.class);
		waitForEnd(save);
		// Only b is followed, so c's video is left out; b2 comes before b1 because the list is
		// newest first.
		assertEquals(List.of(b2, b1), scids(save));
		assertEquals("b", save.feedAdapter.getItem(0).user.nick);
	}
}
