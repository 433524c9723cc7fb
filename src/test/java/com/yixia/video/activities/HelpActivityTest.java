/*
 * Checks that HelpActivity's three page dots follow the page its gallery shows. The dot for the
 * current page uses big_dot and shows the 1-based page number; the others use small_dot with empty
 * text.
 */
package com.yixia.video.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.video.views.ImageTextView;
import com.yixia.video.views.MyFocusGallery;
import com.yixia.videoeditor.nyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private static final int[] DOTS = { R.id.page_index, R.id.page_index2, R.id.page_index3 };

	/** only the dot of page (0-based) is big and numbered **/
	private static void assertDots(HelpActivity help, int page) {
		for (int i = 0; i < DOTS.length; i++) {
			ImageTextView dot = (ImageTextView) help.findViewById(DOTS[i]);
			// Each dot holds an ImageView as child 0 and a TextView as child 1, and the shadow
			// reports the drawable's resource id. For example, on page 1 the second dot must be
			// big_dot and read "2".
			int src = shadowOf(((ImageView) dot.getChildAt(0)).getDrawable()).getCreatedFromResId();
			assertEquals(i == page ? R.drawable.big_dot : R.drawable.small_dot, src);
			assertEquals(i == page ? String.valueOf(page + 1) : "", ((TextView) dot.getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void dotsFollowThePage() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		MyFocusGallery gallery = (MyFocusGallery) help.findViewById(R.id.focusGallery);
		assertDots(help, 0);
		// the gallery's page moves (a fling's animation never ends on the paused looper)
		for (int page : new int[] { 2, 1 }) {
			// setSelection moves the page without animation, and idling the paused main looper
			// lets the change reach the dots before they are checked. Pages 2 then 1 cover moving
			// both forward and back.
			gallery.setSelection(page);
			shadowOf(Looper.getMainLooper()).idle();
			assertDots(help, page);
		}
	}
}
