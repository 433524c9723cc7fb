/*
 * Checks under Robolectric that both ways of picking an avatar on SettingNameAndHeaderActivity end
 * with a resized bitmap on the user_header ImageView. Each test clicks a button and reads the
 * intent that the activity started for a result. It then feeds a faked result back through the
 * shadow with that same intent, so the activity's result handling runs. The album path returns a
 * file URI; the camera path returns a bitmap in the extras.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.yixia.videoeditor.nyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AbsEditUserHeaderActivityTest {

	@Test
	public void albumImageBecomesTheAvatar() throws Exception {
		SettingNameAndHeaderActivity register = Robolectric
				.buildActivity(SettingNameAndHeaderActivity.class).setup().get();
		ImageView header = (ImageView) register.findViewById(R.id.user_header);
		Drawable before = header.getDrawable();
		register.findViewById(R.id.open_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// the gallery hands back a 1200x900 picture
		Bitmap picture = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		// The picture is written to the activity's own cache dir, so the app under test can read
		// the file URI handed back.
		File file = new File(register.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Passing pick.intent lets Robolectric match the result to the request code the activity
		// used when it started the picker.
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));

		assertNotSame(before, header.getDrawable());
		Bitmap avatar = ((BitmapDrawable) header.getDrawable()).getBitmap();
		// The 1200x900 source must come out at the fixed small-icon size, so both dimensions are
		// checked to prove it was scaled.
		assertEquals(SettingNameAndHeaderActivity.SMALL_ICON_WIDTH, avatar.getWidth());
		assertEquals(SettingNameAndHeaderActivity.SMALL_ICON_HEIGHT, avatar.getHeight());
	}

	@Test
	public void cameraPictureBecomesTheAvatar() {
		SettingNameAndHeaderActivity register = Robolectric
				.buildActivity(SettingNameAndHeaderActivity.class).setup().get();
		register.findViewById(R.id.camera_now).performClick();
		ShadowActivity.IntentForResult take = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());

		// without an output file the camera returns its picture in the extra "data"
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		shadowOf(register).receiveResult(take.intent, Activity.RESULT_OK, result);
		Drawable avatar = ((ImageView) register.findViewById(R.id.user_header)).getDrawable();
		// Only the width is checked here; the 160x120 camera bitmap must still end up at the
		// small-icon width.
		assertEquals(SettingNameAndHeaderActivity.SMALL_ICON_WIDTH, ((BitmapDrawable) avatar).getBitmap().getWidth());
	}
}
