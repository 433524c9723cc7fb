/*
 * Checks the settings screen. Two mobile-network checkboxes are unchecked, then the left button
 * discards the change and the right button saves it; both the app's flags and Utils' stored
 * settings are compared each time. Rows found by their text open About and Feedback. Each visit
 * builds a fresh activity, so the last visit shows only what was stored.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.yixia.video.application.VideoApplication;
import com.yixia.video.utils.Utils;
import com.yixia.videoeditor.nyx.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The shared app, whose isNetwork and isNetworkUpload flags must follow what was confirmed.
	 */
	private final VideoApplication app = VideoApplication.getInstance();

	/** opens settings and unchecks "play / upload over mobile networks" (checked means allowed off) **/
	private SettingActivity toggleBoth() {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		((CheckBox) setting.findViewById(R.id.checkBox)).performClick();
		((CheckBox) setting.findViewById(R.id.checkBox2)).performClick();
		return setting;
	}

	@Test
	public void switchesAreSavedOnlyOnConfirm() {
		SettingActivity setting = toggleBoth();
		// The left button leaves without saving, so both flags and both stored settings stay true.
		setting.findViewById(R.id.left_imageview).performClick();
		assertTrue(setting.isFinishing());
		assertTrue(app.isNetwork && app.isNetworkUpload);
		assertTrue(Utils.getNetworkSetting(app) && Utils.getNetworkUploadSetting(app));

		setting = toggleBoth();
		// The right button saves, so all four read false afterwards.
		setting.findViewById(R.id.right_imageview).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(app.isNetwork || app.isNetworkUpload);
		assertFalse(Utils.getNetworkSetting(app) || Utils.getNetworkUploadSetting(app));
		// the next visit shows what was saved
		setting = Robolectric.setupActivity(SettingActivity.class);
		// Both boxes come back checked because both settings were saved as false.
		assertTrue(((CheckBox) setting.findViewById(R.id.checkBox)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.checkBox2)).isChecked());
	}

	/** the screen opened by the row showing text **/
	private static String open(SettingActivity setting, int text) {
		ArrayList<View> rows = new ArrayList<View>();
		// Collects every view whose text matches; the first match is clicked.
		setting.getWindow().getDecorView().findViewsWithText(rows, setting.getString(text), View.FIND_VIEWS_WITH_TEXT);
		rows.get(0).performClick();
		// Answers the class name of the activity the click started.
		return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutAndFeedbackOpenFromSettings() {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(AboutActivity.class.getName(), open(setting, R.string.setting_about_text));
		assertEquals(FeedbackActivity.class.getName(), open(setting, R.string.setting_feedback_text));
	}
}
