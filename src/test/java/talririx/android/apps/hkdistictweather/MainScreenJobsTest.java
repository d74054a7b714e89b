/*
 * Drives the main activity the way a user would and checks what each job puts on screen or into
 * preferences. Each test opens the screen through openMain() from the Stubbed base, acts by
 * clicks, taps, swipes or menu items, and calls idle() before asserting. Some tests first change a
 * preference or the served page, so the same screen shows another case.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the main screen does, each through HKDistrictWeather as a user runs it, on stubs/www. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest extends Stubbed {
	/**
	 * Shared with the other screen tests through a static import; it throws ClassCastException if
	 * the id is not a TextView.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down/up pair at (5, 5) inside the view, the up 50 ms after the down, so the view's
	 * own touch handling runs rather than performClick.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private static SwipeView pager(HKDistrictWeather a) {
		return (SwipeView) a.findViewById(R.id.svMainLowerHost);
	}

	/** Page 0 -> 1 by tapping the upper area, then one swipe to the typhoon page. */
	private static void toTyphoonPage(HKDistrictWeather a) {
		a.findViewById(R.id.rlMainUpper).performClick();
		SwipeView pager = pager(a);
		SwipeViewTest.swipe(pager, pager.getWidth() - 10, 10);
		idle();
		// Fails early if the swipe did not land on page 2, since the callers' page checks build on
		// it.
		assertEquals(2, pager.getCurrentPage());
	}

	@Test
	public void currentWeatherOfTheDefaultDistrict() {
		HKDistrictWeather a = openMain();
		assertEquals("Hong Kong Observatory", text(a, R.id.TextViewDistrict));
		assertEquals("Sunny periods with a few showers (12 mm)", text(a, R.id.TextViewCondition));
		assertEquals("19.8°C", text(a, R.id.TextViewTemp));
		assertEquals("Humidity: 63%", text(a, R.id.TextViewHumid));
		assertEquals("Low: 15.9 / High: 22.2", text(a, R.id.TextViewTempHL));
		assertEquals("UV: 4(Moderate)", text(a, R.id.TextViewUV));
		// The condition text must end left of the UV text, so the two never overlap.
		assertTrue(a.findViewById(R.id.TextViewCondition).getRight() <= a.findViewById(R.id.TextViewUV).getLeft());
		assertTrue(text(a, R.id.tvMainDetail).startsWith("\nA trough of low pressure"));
		// code 53's picture, or one that a warning in force (1, 12) may put in its place
		int bg = shadowOf(((ImageView) a.findViewById(R.id.ivMainBackground)).getDrawable()).getCreatedFromResId();
		assertTrue(bg == R.drawable.bg53 || bg == R.drawable.bg80 || bg == R.drawable.bg65);
		assertTrue(text(a, R.id.TextTitleBar).startsWith("Updated ("));
	}

	@Test
	public void currentWeatherOfTheDistrictChosenInSettings() {
		// preLocation 14 must make the screen show Sha Tin.
		prefs().edit().putInt("preLocation", 14).commit();
		HKDistrictWeather a = openMain();
		assertEquals("Sha Tin", text(a, R.id.TextViewDistrict));
		assertEquals("Sunny periods with a few showers", text(a, R.id.TextViewCondition));
	}

	@Test
	public void currentWeatherOfTheNearestDistrictToALocationFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A last known GPS fix at these coordinates is enough for the screen to show Tai Po
		// instead of the default district.
		fix.setLatitude(22.447);
		fix.setLongitude(114.170);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		HKDistrictWeather a = openMain();
		assertEquals("Tai Po", text(a, R.id.TextViewDistrict));
	}

	@Test
	public void forecastDrawerShowsNineDaysIconsAndTheChart() {
		HKDistrictWeather a = openMain();
		// The first forecast row and the ninth description together show that all nine days were
		// read.
		assertEquals("16/12 (Wed)", text(a, R.id.tvMainForeDate1));
		assertEquals("14°C - 19°C", text(a, R.id.tvMainForeTemp1));
		assertEquals("Cool", text(a, R.id.tvMainForeDesp9));
		assertEquals(1, ((RelativeLayout) a.findViewById(R.id.rlMainForecastIcon1)).getChildCount());
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.sdMainForecastDrawer);
		// Opening the drawer must swap the pager out for the chart.
		drawer.open();
		idle();
		ImageView chart = (ImageView) a.findViewById(R.id.ivTest);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, pager(a).getVisibility());
		// the whole chart is drawn above the drawer
		RectF drawn = new RectF(chart.getDrawable().getBounds());
		// The drawable's bounds go through the image matrix to find where it is drawn inside the
		// view. The view's left and top then move that rectangle into its parent's coordinates.
		chart.getImageMatrix().mapRect(drawn);
		drawn.offset(chart.getLeft(), chart.getTop());
		assertTrue(drawn.height() > 0 && drawn.top >= 0 && drawn.bottom <= drawer.getTop());
	}

	@Test
	public void updateRedrawsTheForecastIcons() throws Exception {
		HKDistrictWeather a = openMain();
		String page = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/www/m.hko.gov.hk/forecast.htm")), "UTF-8");
		// Only the first pic50 becomes pic65, so only the first forecast day changes to code 65.
		serveVariant("m.hko.gov.hk/forecast.htm", page.replaceFirst("pic50", "pic65"), "UTF-8");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menuUpdate));
		idle();
		RelativeLayout thunder = new RelativeLayout(a);
		// A fresh icon for code 65 gives the expected child count, so the test does not depend on
		// how many layers that icon has.
		new WeatherIcon(a.getWindowManager(), a).setIcon(thunder, 65, WeatherIcon.ICON_STATIC);
		assertEquals(thunder.getChildCount(), ((RelativeLayout) a.findViewById(R.id.rlMainForecastIcon1)).getChildCount());
	}

	@Test
	public void warningIconsOpenTheirDetail() {
		HKDistrictWeather a = openMain();
		assertEquals("2 warning(s) in force", text(a, R.id.tvMainWarnRemainder));
		LinearLayout icons = (LinearLayout) a.findViewById(R.id.LLayoutWarning);
		assertEquals(2, icons.getChildCount());
		// Child 1 is the second icon; its click must open the thunderstorm warning's text in an
		// AlertDialog.
		icons.getChildAt(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("THUNDERSTORM WARNING", shadowOf(dialog).getTitle().toString());
		assertEquals("The Thunderstorm Warning was issued at 10:20 a.m. Isolated thunderstorms are expected over Hong Kong.",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void tidesAndSunTimesWhenShowTidalIsOn() {
		// With preShowTidal on, the screen must fill the sun and tide rows.
		prefs().edit().putBoolean("preShowTidal", true).commit();
		HKDistrictWeather a = openMain();
		assertEquals("Sunrise/Sunset: 06:58/17:44", text(a, R.id.tvSun));
		assertTrue(text(a, R.id.tvHighTide).contains("03:12"));
		assertTrue(text(a, R.id.tvHighTide).contains("15:40"));
		assertTrue(text(a, R.id.tvLowTide).contains("09:40"));
	}

	@Test
	public void offlineShowsTheCachedContentAndNoConnectionTitle() {
		// The first open fills the cache while the network is up. The second runs with no active
		// network and must show that cache.
		openMain();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		HKDistrictWeather a = openMain();
		assertEquals("19.8°C", text(a, R.id.TextViewTemp));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.LLayoutWarning)).getChildCount());
		assertTrue(text(a, R.id.TextTitleBar).startsWith("No connection ("));
	}

	@Test
	public void rainLoopZoomAndHd() {
		HKDistrictWeather a = openMain();
		// Tapping the radar area must jump straight to page 4 and load a six-frame rain loop.
		tap(a.findViewById(R.id.rlMainUpperRadar));
		assertEquals(4, pager(a).getCurrentPage());
		ImageView rain = (ImageView) a.findViewById(R.id.ivRainDiagram);
		assertEquals(6, ((AnimationDrawable) rain.getBackground()).getNumberOfFrames());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivRainColor).getVisibility());
		// Zoom out and zoom in switch the stored radar size between 128 and 064. The getString
		// defaults differ from the expected values, so neither assert can pass on a missing key.
		a.findViewById(R.id.ivRainZoomOut).performClick();
		idle();
		assertEquals("128", prefs().getString("mainContent_rainSize", "064"));
		a.findViewById(R.id.ivRainZoomIn).performClick();
		idle();
		assertEquals("064", prefs().getString("mainContent_rainSize", ""));
		a.findViewById(R.id.tvMainLowerRainHD).performClick();
		idle();
		assertTrue(prefs().getBoolean("mainContent_RainHD", false));
		// The HD switch is stored, and the frame list under mainContent_rain5 still names the 064
		// size.
		assertTrue(prefs().getString("mainContent_rain5", "").contains("2d064radar_"));
	}

	@Test
	public void leavingWhileTheRadarLoadsLoadsItOnReturn() {
		ActivityController<HKDistrictWeather> main = Robolectric.buildActivity(HKDistrictWeather.class).setup();
		idle();
		HKDistrictWeather a = main.get();
		// The radar's AsyncTask work is collected here instead of run, so it is still pending when
		// the activity pauses.
		List<Runnable> loading = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		tap(a.findViewById(R.id.rlMainUpperRadar));
		main.pause();
		// Tasks run at once again, and the collected loads finish while the activity is paused.
		// The resume must still show page 4 with an animated rain loop.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loading.forEach(Runnable::run);
		idle();
		main.resume();
		idle();
		assertEquals(4, pager(a).getCurrentPage());
		assertTrue(((ImageView) a.findViewById(R.id.ivRainDiagram)).getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void cloudLoopAndHd() {
		HKDistrictWeather a = openMain();
		toTyphoonPage(a);
		// From the typhoon page, tapping the satellite area must move to page 3 and load a
		// six-frame cloud loop.
		tap(a.findViewById(R.id.rlMainUpperSatelite));
		assertEquals(3, pager(a).getCurrentPage());
		ImageView cloud = (ImageView) a.findViewById(R.id.ivCloudDiagram);
		assertEquals(6, ((AnimationDrawable) cloud.getBackground()).getNumberOfFrames());
		a.findViewById(R.id.tvMainLowerCloudHD).performClick();
		idle();
		assertTrue(prefs().getBoolean("mainContent_CloudHD", false));
		// After HD is turned on, the HD switch stays visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvMainLowerCloudHD).getVisibility());
	}

	@Test
	public void typhoonTrackAndZoom() {
		HKDistrictWeather a = openMain();
		toTyphoonPage(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tlMainUpperDiagram).getVisibility());
		// The typhoon indicator is drawn taller than the radar one, marking which page is shown.
		assertEquals(10, a.findViewById(R.id.tvMainUpperTyphoonIndicator).getHeight());
		assertEquals(5, a.findViewById(R.id.tvMainUpperRadarIndicator).getHeight());
		assertEquals(View.GONE, a.findViewById(R.id.rlMainUpper).getVisibility());
		ImageView map = (ImageView) a.findViewById(R.id.ivTyphoonDiagram);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertNotNull(map.getDrawable());
		// Zooming out stores tc as the typhoon map size; the zoom default makes a missing key
		// fail.
		a.findViewById(R.id.ivTyphoonZoomOut).performClick();
		idle();
		assertEquals("tc", prefs().getString("mainContent_typhoonSize", "zoom"));
		assertEquals(View.GONE, a.findViewById(R.id.tvMainLowerNoTyphoon).getVisibility());
	}

	@Test
	public void menuUpdateSettingsAndShare() {
		HKDistrictWeather a = openMain();
		// An old timestamp makes the update visible, because a successful update writes a newer
		// one.
		prefs().edit().putString("mainContent_dtLastUpdate", "2000-01-01-00-00").commit();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menuUpdate));
		idle();
		assertNotEquals("2000-01-01-00-00", prefs().getString("mainContent_dtLastUpdate", ""));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
		assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menuShare));
		// Share starts a chooser wrapping the share intent, whose stream must point at the
		// HKDW.jpg picture.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("HKDistrictWeather/HKDW.jpg"));
	}
}
