/*
 * Lays out a SnappableScrollView 200 pixels wide with three 200-pixel pages and scrolls it to
 * x=350. It then sends a touch down and up at the same point, 600 ms apart, and expects the
 * listener to be told page 2 exactly once.
 */
package com.pelmelix.utility.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnappableScrollViewTest {

	/** A slow drag that ends nearer the third page snaps there and says so. */
	@Test
	public void liftWithoutFlingTellsTheListenerItsPage() {
		Context context = RuntimeEnvironment.getApplication();
		SnappableScrollView view = new SnappableScrollView(context);
		ArrayList<View> pages = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			View page = new View(context);
			page.setMinimumWidth(200);
			pages.add(page);
		}
		view.setFeatureItems(pages);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		List<Integer> snapped = new ArrayList<>();
		view.setSnappableScrollViewListener(snapped::add);

		// 350 over a 200-pixel page is 1.75 pages, nearest to index 2, the third page.
		view.scrollTo(350, 0);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Down and up at the same point, 600 ms apart, give no velocity for a fling, so the lift
		// snaps to the nearest page.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 100, 50, 0));

		assertEquals(List.of(2), snapped);
	}
}
