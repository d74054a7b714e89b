/*
 * Opens the main activity once and checks its starting layout: five pages with page 0 shown, the
 * title bar present, the typhoon map hidden and the forecast heading filled.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Stubbed {
	@Test
	public void mainScreenOpensWithItsViewsAndFivePages() {
		// Built directly, without openMain() or idle(), so it sees the screen right after setup.
		HKDistrictWeather activity = Robolectric.buildActivity(HKDistrictWeather.class).setup().get();
		SwipeView pager = (SwipeView) activity.findViewById(R.id.svMainLowerHost);
		assertEquals(5, pager.getChildCount());
		assertEquals(0, pager.getCurrentPage());
		assertNotNull(activity.findViewById(R.id.TextTitleBar));
		assertEquals(View.GONE, activity.findViewById(R.id.ivTyphoonDiagram).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.TextWeatherForecastH)).getText().length() > 0);
	}
}
