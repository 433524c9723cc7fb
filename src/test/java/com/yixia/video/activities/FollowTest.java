/*
 * Exercises following against the test server. Users are registered with reg, one is signed in,
 * and an activity is started with the extras the app uses. The follow state is checked both in the
 * UI (checkbox, toasts, confirmation dialog) and on the server through follows, which asks
 * httpService for the user's follow list. The first test follows and unfollows from another user's
 * page; the second drops a follow from the user's own follow list.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.video.model.User;
import com.yixia.videoeditor.nyx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowTest extends ServerTestBase {

	/** nicks of the users u follows, as the server has them **/
	private List<String> follows(User u) {
		List<String> nicks = new ArrayList<String>();
		// Asks the server directly with the user's token and suid, so the result does not depend
		// on any UI state.
		for (User f : app.httpService.followsByUser(u.token, u.suid, 1, 20)) {
			nicks.add(f.nick);
		}
		return nicks;
	}

	@Test
	public void followsAndUnfollowsOnAnotherUsersPage() throws Exception {
		User a = reg("a"), b = reg("b");
		signIn(a);
		Intent intent = new Intent(app, HeActivity.class).putExtra("suid", b.suid).putExtra("type", "he");
		HeActivity he = Robolectric.buildActivity(HeActivity.class, intent).setup().get();
		MyFragment page = (MyFragment) he.getSupportFragmentManager().getFragments().stream()
				.filter(MyFragment.class::isInstance).findFirst().get();
		// The page fills from the server asynchronously; waiting for the nick ensures the follow
		// box reflects the server before it is read.
		waitFor(() -> "b".equals(page.nickTextView.getText().toString()));
		CheckBox follow = (CheckBox) page.saveButtonLayout.findViewById(R.id.checkBox);
		assertFalse(follow.isChecked());

		follow.performClick();
		// The success toast marks the end of the request, after which both the box and the server
		// list have changed.
		waitFor(() -> ShadowToast.showedToast(he.getString(R.string.save_success)));
		assertTrue(follow.isChecked());
		assertEquals(List.of("b"), follows(a));

		// unchecking asks first; only OK removes the follow
		follow.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms the unfollow; the dialog is the latest one Robolectric
		// recorded.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast(he.getString(R.string.remove_follow_success)));
		assertFalse(follow.isChecked());
		assertEquals(List.of(), follows(a));
	}

	@Test
	public void removesUncheckedFollowsOnOwnFollowList() throws Exception {
		User a = reg("a"), b = reg("b"), c = reg("c");
		app.httpService.follow(a.token, b.suid);
		app.httpService.follow(a.token, c.suid);
		signIn(a);
		// Type 0 with is_self true opens the user's own follow list, where each row has a box.
		Intent intent = new Intent(app, ManageSaveActivity.class).putExtra("user", a).putExtra("type", 0)
				.putExtra("is_self", true);
		ManageSaveActivity manage = Robolectric.buildActivity(ManageSaveActivity.class, intent).setup().get();
		ListView list = manage.getListView();
		waitFor(() -> list.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			CheckBox keep = (CheckBox) row.findViewById(R.id.checkBox);
			// Every follow starts checked. Unchecking b's box marks it for removal when the right
			// button is pressed.
			assertTrue(keep.isChecked());
			if ("b".equals(((TextView) row.findViewById(R.id.nick)).getText().toString())) {
				keep.performClick();
			}
		}
		// The right button sends the removals, and the screen finishes once the request succeeds;
		// c, still checked, stays followed.
		manage.findViewById(R.id.right_imageview).performClick();
		waitFor(() -> manage.isFinishing());
		assertTrue(ShadowToast.showedToast(manage.getString(R.string.toast_request_ok)));
		assertEquals(List.of("c"), follows(a));
	}
}
