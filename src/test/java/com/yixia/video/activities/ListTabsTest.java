/*
 * Covers the home tabs row by row against the test server: the playing list's countdown, order
 * popup, playback and report; the save tab's link to the user's own follow list; the My tab's
 * counts and its follow and fans lists; and the one-time update offer. Each test signs in a fresh
 * user and sets up data through publish and httpService, then starts HomeActivity. It waits for
 * the wanted tab to finish loading before driving its views. Activities the app starts are read
 * from the shadow and then set up with the same intent, so the handoff between screens is tested
 * too.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yixia.stubserver.StubServer;
import com.yixia.video.model.User;
import com.yixia.video.model.Video;
import com.yixia.video.play.VideoPlayActivity;
import com.yixia.video.utils.Constants;
import com.yixia.video.utils.DateUtil;
import com.yixia.video.utils.Utils;
import com.yixia.videoeditor.nyx.R;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest extends ServerTestBase {

	private User signedIn() {
		User me = reg("me");
		signIn(me);
		return me;
	}

	/** the tab's list once its last page came (the footer goes) **/
	private static <T extends BaseListFragment> T loaded(HomeActivity home, Class<T> type) throws Exception {
		// The footer shows while more pages may come; its removal means the list is complete.
		T f = fragment(home, type);
		waitFor(() -> f.mListView.getFooterViewsCount() == 0);
		return f;
	}

	/** the shown row of position 0 **/
	private static View firstRow(BaseListFragment f) throws Exception {
		// Also waits for position 0 to be the first visible one, so child 0 really is row 0 after
		// a reload or scroll.
		waitFor(() -> f.mListView.getChildCount() > 0 && f.mListView.getFirstVisiblePosition() == 0);
		return f.mListView.getChildAt(0);
	}

	private static List<String> nicks(ListView list) {
		List<String> nicks = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			nicks.add(((TextView) list.getChildAt(i).findViewById(R.id.nick)).getText().toString());
		}
		return nicks;
	}

	private static void assertOpensList(Intent intent, User user, int type) {
		assertEquals(ManageSaveActivity.class.getName(), intent.getComponent().getClassName());
		// The user extra comes back as a deserialized object, so only its suid is compared.
		assertEquals(user.suid, ((User) intent.getSerializableExtra("user")).suid);
		assertEquals(type, intent.getIntExtra("type", -1));
	}

	@Test
	public void playingRowsCountDownReorderByStopTimePlayAndReport() throws Exception {
		User me = signedIn();
		// both live 24 h from publishing: v1, published first, stops first
		String v1 = publish(me, "title v1"), v2 = publish(me, "title v2");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		PlayingFragment playing = loaded(home, PlayingFragment.class);
		// The default order is newest first.
		assertEquals(List.of(v2, v1), scids(playing));

		// the countdown shows the time left until the finish and goes on each second
		View row = firstRow(playing);
		// One second of looper time lets the per-second countdown tick at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		String shown = ((TextView) row.findViewById(R.id.finish_time)).getText().toString();
		// Seconds left = (finish time in s × 1000 − now in ms) / 1000. The shown text may lag this
		// by a second, hence left or left + 1. Published just now with 24 h to live, the row must
		// read 23:59:xx.
		long left = (playing.feedAdapter.getItem(0).finishTime * 1000L - System.currentTimeMillis()) / 1000L;
		assertTrue(shown, shown.equals(Utils.getLeftTimeString(left)) || shown.equals(Utils.getLeftTimeString(left + 1)));
		assertTrue(shown, shown.startsWith("23:59:"));

		// order popup: stop time reloads the list soonest-ending first
		playing.getView().findViewById(R.id.title_layout).performClick();
		// The popup is taken from the application's shadow, which records the latest PopupWindow.
		PopupWindow order = shadowOf(app).getLatestPopupWindow();
		assertTrue(order.isShowing());
		order.getContentView().findViewById(R.id.video_stop_time_layout).performClick();
		// Picking an order closes the popup and reloads the list; the wait checks both the new
		// order v1, v2 and that the reload has finished.
		assertFalse(order.isShowing());
		waitFor(() -> scids(playing).equals(List.of(v1, v2)) && playing.mListView.getFooterViewsCount() == 0);

		// play: the row's video goes to the player
		row = firstRow(playing);
		// The row is fetched again because the reload rebinds the list.
		row.findViewById(R.id.video_play_button).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		Video video = (Video) play.getSerializableExtra(Constants.PLAY_VIDEO);
		assertEquals(v1, video.scid);
		assertEquals("title v1", video.title);
		// The url is the server base plus video/, the scid and .mp4.
		assertEquals(server.baseUrl() + "video/" + v1 + ".mp4", video.url);
		// the player plays that url (the host's media player is told it holds a clip of 3 s)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.url), new MediaInfo(3000, 0));
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((VideoView) player.findViewById(R.id.surface_view)).isPlaying());

		// report asks first, OK confirms
		row.findViewById(R.id.report_imageview).performClick();
		// The dialog's message must be the report_video_author text. The positive button sends the
		// report, and idling delivers the success toast.
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.report_video_author), shadowOf(report).getMessage().toString());
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(home.getString(R.string.report_success)));
	}

	@Test
	public void saveTabLeftButtonOpensOwnFollowList() throws Exception {
		User me = signedIn(), b = reg("b");
		app.httpService.follow(me.token, b.suid);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Page 1 is the save tab, and its top-left button opens the user's own follow list.
		home.mPager.setCurrentItem(1);
		fragment(home, SaveFragment.class).getTopLeftImageButton().performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertOpensList(intent, me, ManageSaveActivity.type_follow);
		// is_self true is the case whose rows show checkboxes, as the setup below checks.
		assertTrue(intent.getBooleanExtra("is_self", false));

		// the own list: follows with boxes to drop them
		ManageSaveActivity manage = Robolectric.buildActivity(ManageSaveActivity.class, intent).setup().get();
		waitFor(() -> manage.getListView().getChildCount() == 1);
		assertEquals(List.of("b"), nicks(manage.getListView()));
		assertEquals(View.VISIBLE, manage.getListView().getChildAt(0).findViewById(R.id.checkBox).getVisibility());
	}

	@Test
	public void myTabHeaderShowsServerCountsAndOpensFollowAndFansLists() throws Exception {
		User me = signedIn(), b = reg("b"), c = reg("c");
		app.httpService.follow(me.token, b.suid);
		app.httpService.follow(b.token, me.suid);
		app.httpService.follow(c.token, me.suid);
		publish(me, "mine");
		// The server's value is saved before the local copy is overwritten with one year in
		// seconds, a value the server never sent.
		long regTime = me.regTime;
		// the signed-in copy says otherwise: only the server's answer gives the right date
		me.regTime = 86400L * 365;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.mPager.setCurrentItem(2);
		MyFragment my = fragment(home, MyFragment.class);
		// The counts come from the server: two fans (b and c), one follow (b) and one shared
		// video.
		waitFor(() -> "2".equals(my.fansTextView.getText().toString()));
		assertEquals("1", my.followTextView.getText().toString());
		assertEquals("1", my.shareVideoTextView.getText().toString());
		// regTime is in seconds, so it is scaled to milliseconds for formatting.
		assertEquals(DateUtil.format(regTime * 1000, "yyyy-MM-dd"), my.registerTextView.getText().toString());

		// The save layout opens the follow list and the remove layout opens the fans list.
		my.mListViewHeader.findViewById(R.id.save_layout).performClick();
		assertOpensList(shadowOf(home).getNextStartedActivity(), me, ManageSaveActivity.type_follow);
		my.mListViewHeader.findViewById(R.id.remove_layout).performClick();
		Intent fans = shadowOf(home).getNextStartedActivity();
		assertOpensList(fans, me, ManageSaveActivity.type_fans);
		ManageSaveActivity manage = Robolectric.buildActivity(ManageSaveActivity.class, fans).setup().get();
		waitFor(() -> manage.getListView().getChildCount() == 2);
		// The fans are listed b, then c.
		assertEquals(List.of("b", "c"), nicks(manage.getListView()));
	}

	private static long updateDialogs(Context c) {
		String title = c.getString(R.string.latest_version_if_update);
		// Counts every shown AlertDialog whose title is the update question, so a repeated offer
		// would count twice.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	@Test
	public void automaticUpdateCheckOffersNewerVersionOnceAfterListsLoad() throws Exception {
		// The server is restarted with other start arguments, and the app is pointed at it before
		// anything is published.
		server.stop();
		server = StubServer.start(0, 2);
		pointAt(server);
		publish(signedIn(), "title");
		// a fresh process on Wi-Fi (the automatic check offers updates on Wi-Fi only)
		Field asked = BaseListFragment.class.getDeclaredField("requestNewVersion");
		asked.setAccessible(true);
		asked.setBoolean(null, false);
		// The active network reports TYPE_WIFI and the CONNECTED state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));

		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		PlayingFragment playing = loaded(home, PlayingFragment.class);
		// The offer comes once the playing list has loaded.
		waitFor(() -> updateDialogs(home) == 1);

		// later loads (a reload, the My tab) ask no more
		playing.refreshData();
		home.mPager.setCurrentItem(2);
		waitFor(() -> playing.mListView.getFooterViewsCount() == 0);
		// A full second passes after the further loads, so a late second dialog would have time to
		// appear before the count is checked.
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, updateDialogs(home));
	}
}
