/*
 * Drives the main screen's SwipeView with synthetic drags and checks its paging and its change
 * listener. swipe sends a down, two moves and an up at a fixed y of 100, 50 ms apart, so the pager
 * sees one drag from fromX to toX. The listener records the pair it receives together with
 * getCurrentPage at the moment of the call. This shows that the current page is already updated
 * when the report arrives.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewTest extends Stubbed {
	static void swipe(SwipeView pager, float fromX, float toX) {
		// Every event shares the same down time t, which marks the four events as one gesture.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void swipesMoveOnePageAndEachChangeIsReportedOnce() {
		HKDistrictWeather activity = Robolectric.buildActivity(HKDistrictWeather.class).setup().get();
		SwipeView pager = (SwipeView) activity.findViewById(R.id.svMainLowerHost);
		final List<String> changes = new ArrayList<String>();
		pager.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
			public void onPageChanged(int fromPage, int toPage) {
				changes.add(fromPage + ">" + toPage + "@" + pager.getCurrentPage());
			}
		});
		int width = pager.getWidth();
		assertTrue(width > 0);
		// A drag from right to left over almost the full width moves forward one page, from 0 to
		// 1.
		swipe(pager, width - 10, 10);
		assertEquals(1, pager.getCurrentPage());
		// A 20 pixel drag stays below the paging threshold, so the page stays 1 and no change is
		// reported.
		swipe(pager, width / 2, width / 2 - 20); // too short: snaps back
		assertEquals(1, pager.getCurrentPage());
		pager.smoothScrollToPage(1); // no change, no report
		// The jump from 1 straight to 4 is reported once as 1>4, not as steps through 2 and 3.
		pager.smoothScrollToPage(4);
		// A drag from left to right moves back one page, from 4 to 3.
		swipe(pager, 10, width - 10);
		assertEquals(3, pager.getCurrentPage());
		assertEquals("[0>1@1, 1>4@4, 4>3@3]", changes.toString());
	}
}
