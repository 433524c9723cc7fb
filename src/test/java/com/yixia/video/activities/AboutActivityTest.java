/*
 * Follows one path through the settings and about screens under Robolectric. The about click on
 * SettingActivity must start AboutActivity. AboutActivity, built from that same intent, must show
 * the app name and the manifest version, and must close when its left image is tapped.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.yixia.videoeditor.nyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void settingsOpenAboutWithNameAndVersion() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The handler is called directly rather than through a click, so it is passed a null view.
		settings.onClickAbout(null);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(about.getString(R.string.app_name),
				((TextView) about.findViewById(R.id.textview)).getText().toString());
		// versionName of the manifest
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.textview2)).getText().toString());
		about.findViewById(R.id.left_imageview).performClick();
		assertTrue(about.isFinishing());
	}
}
