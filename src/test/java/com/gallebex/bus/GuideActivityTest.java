/*
 * Checks the guide end to end: three pages, the start button only on the last, and a tap that
 * opens the main screen and finishes the guide.
 */
package com.gallebex.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Test
	public void startButtonOnLastPageOnlyOpensMainScreen() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		Gallery gallery = guide.findViewById(R.id.gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Passing null as the convertView makes the adapter inflate a fresh page.
		View last = gallery.getAdapter().getView(2, null, gallery);
		View start = last.findViewById(R.id.startfell);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.GONE, gallery.getAdapter().getView(1, null, gallery)
				.findViewById(R.id.startfell).getVisibility());

		start.performClick();
		// The handler gets message 0 only when the main looper runs, so the started intent is not
		// there before this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BusMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A recycled last page shown as another page hides its button again.
		gallery.getAdapter().getView(0, last, gallery);
		assertEquals(View.GONE, start.getVisibility());
	}
}
