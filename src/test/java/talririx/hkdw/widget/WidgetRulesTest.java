/*
 * Exercises widget behaviour beyond the first draw, reusing WidgetsTest's helpers to add,
 * configure and refresh widgets, and Stubbed's proxy and preferences. Taps go through the views
 * held by the shadow widget manager. Preference rows are clicked by their titles, and alarms are
 * found by the suffix of their intent's action together with the widget id. Several tests stop the
 * proxy or serve a folder with a page missing, to check that a failed fetch keeps what is cached
 * under the widgetContent keys. The clock app test waits for a background loader by alternating
 * short sleeps with looper idles.
 */
package talririx.hkdw.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talririx.hkdw.widget.WidgetsTest.*;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import talririx.android.apps.hkdistictweather.ForecastDialog;
import talririx.android.apps.hkdistictweather.HKDistrictWeather;
import talririx.android.apps.hkdistictweather.R;
import talririx.android.apps.hkdistictweather.Stubbed;

/** The widgets' taps, clock, gear, lock and removal, and the rules the widgets rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRulesTest extends Stubbed {
	/**
	 * Backing out of the configure screen confirms the widget, and the refresh then fills the
	 * cache, so the returned id already has cached values and scheduled alarms.
	 */
	private static int placed41c() throws Exception {
		Placed w = add(HKDistrictWeatherWidget41c.class);
		w.configure.onBackPressed();
		fireRefresh(w.id);
		return w.id;
	}

	private static void tap(int widgetId, int viewId) {
		host().getViewFor(widgetId).findViewById(viewId).performClick();
		// The click only queues work; the idle lets it run before the test reads the started
		// activities or services.
		idle();
	}

	/** Taps a preference row of a settings screen as a user does. */
	private static void click(PreferenceActivity screen, String title) {
		PreferenceScreen root = screen.getPreferenceScreen();
		ListAdapter rows = root.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Preference p = (Preference) rows.getItem(i);
			if (title.equals(String.valueOf(p.getTitle()))) {
				// Opens the row as a tap would, at the adapter index that matched the title.
				root.onItemClick(null, null, i, i);
				return;
			}
		}
		// fail throws, so a title that matches no row ends the test instead of doing nothing.
		fail("no row " + title);
	}

	private static void seekBars(View v, List<SeekBar> out) {
		// Collects SeekBars depth first in child order, which is the order in which the colour
		// picker's channels are set below.
		if (v instanceof SeekBar)
			out.add((SeekBar) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				seekBars(((ViewGroup) v).getChildAt(i), out);
	}

	private static int centre(int widgetId, int viewId) {
		Bitmap b = ((BitmapDrawable) view(widgetId, viewId).getDrawable()).getBitmap();
		// Reads one pixel at the bitmap's centre, so only the fill there is compared and the edges
		// are not.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void tapsRefreshOpenTheAppAndTheWidgetSettings() throws Exception {
		int id = placed41c();
		// The cached temperature is removed first, so finding it again proves that the tap on the
		// host started a fetch.
		prefs().edit().remove("widgetContent" + id + "strTemp").commit();
		tap(id, R.id.rlWidget41cHost);
		// The tap must have started HKDistrictWeatherWidgetService, because runService asserts
		// that the next started service is that class.
		runService();
		assertEquals("19°", cached(id, "strTemp"));
		tap(id, R.id.ivWidget41cIcon);
		// getNextStartedActivity removes the intent from the queue, so each tap's intent is
		// checked in turn.
		assertEquals(HKDistrictWeather.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		tap(id, R.id.ivWidget41cSetting);
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(WidgetSetting41c.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void theMinuteClockRedrawsTheTimeFromTheCache() throws Exception {
		Class<?>[] providers = {HKDistrictWeatherWidget41c.class, HKDistrictWeatherWidget42.class, HKDistrictWeatherWidget51c.class};
		int[] minutes = {R.id.ivWidget41cMinute, R.id.ivWidget42Minute, R.id.ivWidget51cMinute};
		for (int k = 0; k < 3; k++) {
			@SuppressWarnings("unchecked")
			Placed w = add((Class<? extends android.appwidget.AppWidgetProvider>) providers[k]);
			w.configure.onBackPressed();
			fireRefresh(w.id);
			proxy.stop(); // the clock tick must not need the network
			// The marker must survive the clock tick, which shows that the tick redraws from the
			// cache without rewriting strTempH.
			prefs().edit().putString("widgetContent" + w.id + "strTempH", "cached").commit();
			Object before = view(w.id, minutes[k]).getDrawable();
			ShadowAlarmManager.ScheduledAlarm clock = alarm("ActionReceiverClock", w.id);
			// The clock alarm repeats every 60 * 1000 ms, that is, once a minute.
			assertEquals(60 * 1000, clock.interval);
			clock.operation.send();
			runService();
			// A new drawable object on the minute view shows that the tick redrew it.
			assertNotSame(before, view(w.id, minutes[k]).getDrawable());
			assertEquals("cached", prefs().getString("widgetContent" + w.id + "strTempH", ""));
			// Restarts the proxy for the next widget type, since the one stopped above would leave
			// the next refresh offline.
			startStub();
		}
	}

	@Test
	public void theLockHidesTheGearAndSettingsReEnableShowsItOnTheNextDraw() throws Exception {
		Placed w = add(HKDistrictWeatherWidget41c.class);
		// The lock is set before the configure screen closes, so the very first draw already hides
		// the gear.
		click((PreferenceActivity) w.configure, "Lock settings");
		w.configure.onBackPressed();
		fireRefresh(w.id);
		assertEquals(View.GONE, view(w.id, R.id.ivWidget41cSetting).getVisibility());
		talririx.android.apps.hkdistictweather.Settings s = org.robolectric.Robolectric
				.buildActivity(talririx.android.apps.hkdistictweather.Settings.class).setup().get();
		click(s, "Re-enable widget settings");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		fireRefresh(w.id);
		assertEquals(View.VISIBLE, view(w.id, R.id.ivWidget41cSetting).getVisibility());
	}

	@Test
	public void removingAWidgetCancelsItsAlarms() throws Exception {
		int id = placed41c();
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The provider is called directly with the deleted broadcast; afterwards no alarm left in
		// the manager may carry this widget id.
		new HKDistrictWeatherWidget41c().onReceive(app(), deleted);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			assertNotEquals(id, shadowOf(a.operation).getSavedIntent().getIntExtra("appWidgetId", -1));
	}

	@Test
	public void anUnconfirmedWidgetDrawsNothingAndLosesItsAlarm() throws Exception {
		// The configure screen is left open, so the widget is never confirmed.
		Placed w = add(HKDistrictWeatherWidget41c.class);
		Object initial = view(w.id, R.id.ivWidget41cDistrict).getDrawable();
		// The alarm is scheduled by hand so that fireRefresh has one to find. For an unconfirmed
		// widget the service then neither caches nor redraws, and the following onUpdate leaves no
		// alarm scheduled.
		HKDistrictWeatherWidget41c.setAlarm(app(), w.id, 60000);
		fireRefresh(w.id);
		assertNull(cached(w.id, "strTemp"));
		assertSame(initial, view(w.id, R.id.ivWidget41cDistrict).getDrawable());
		new HKDistrictWeatherWidget41c().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[] {w.id});
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aFailedFetchDrawsTheCachedValues() throws Exception {
		int id = placed41c();
		// Every page now fails, yet the 19° cached by placed41c stays and the temperature view
		// still holds a bitmap.
		proxy.stop(); // offline: every page fails
		fireRefresh(id);
		assertEquals("19°", cached(id, "strTemp"));
		assertTrue(drawn(id, R.id.ivWidget41cTemp));
	}

	@Test
	public void theChosenColourIsWhatTheWidgetIsDrawnWith() throws Exception {
		Placed w = add(HKDistrictWeatherWidget41c.class);
		click((PreferenceActivity) w.configure, "Background colour");
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> channels = new ArrayList<SeekBar>();
		seekBars(picker.getWindow().getDecorView(), channels);
		// The four sliders are alpha, red, green and blue, set in that order to 255, 200, 30 and
		// 40.
		assertEquals(4, channels.size()); // the alpha slider is on
		int[] argb = {255, 200, 30, 40};
		for (int i = 0; i < 4; i++)
			channels.get(i).setProgress(argb[i]);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		w.configure.onBackPressed();
		// The colour is saved under preBgColor plus the widget id once the screen closes, and the
		// refresh paints the background with it.
		assertEquals(Color.argb(255, 200, 30, 40), prefs().getInt("preBgColor" + w.id, 0));
		fireRefresh(w.id);
		assertEquals(Color.argb(255, 200, 30, 40), centre(w.id, R.id.ivWidget41cBg));
	}

	@Test
	public void aFailedWarningFetchKeepsTheCachedWarnings() throws Exception {
		int id = placed41c();
		// The pages in stubs/www give two warnings on the first refresh.
		assertEquals(2, prefs().getInt("widgetContent" + id + "intWarnsCount", 0));
		// Null text deletes the warning page from the copy, so the next warning fetch fails; the
		// count of two and the second warning image must then come from the cache.
		serveVariant("www.weather.gov.hk/textonly/warning/warn.htm", null, "BIG5");
		fireRefresh(id);
		assertEquals(2, prefs().getInt("widgetContent" + id + "intWarnsCount", 0));
		assertTrue(drawn(id, R.id.ivWidget41cWarn2));
	}

	@Test
	public void theForecastDescriptionOpensItsDialog() throws Exception {
		// Each send starts ForecastDialog; the description extra's key ends with the number
		// passed, so 8 gives HKDW_FORECAST_DESC8.
		HKDistrictWeatherWidget41wf.makeControlPendingIntent(app(), HKDistrictWeatherWidget41wf.ACTION_SHOW_DESC, 7, "Fine").send();
		assertEquals(ForecastDialog.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		HKDistrictWeatherWidget51wf.makeControlPendingIntent(app(), HKDistrictWeatherWidget51wf.ACTION_SHOW_DESC, 8, "Fine").send();
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals("Fine", shown.getStringExtra("HKDW_FORECAST_DESC8"));
	}

	@Test
	public void clockSettingsOpenedWithoutAWidgetIdCloseAtOnce() {
		// Without a widget id in the intent, each clock settings screen finishes during setup.
		assertTrue(Robolectric.buildActivity(WidgetSetting41c.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(WidgetSetting42.class).setup().get().isFinishing());
	}

	@Test
	public void theClockAppListLoadsAnAppWithAStyledLabel() throws Exception {
		ResolveInfo clock = new ResolveInfo();
		// The launcher entry's label is styled text; List.contains compares with String.equals, so
		// the loader must turn it into a plain String entry.
		clock.nonLocalizedLabel = Html.fromHtml("<b>World Clock</b>");
		clock.activityInfo = new ActivityInfo();
		clock.activityInfo.name = "org.example.clock.Main";
		clock.activityInfo.packageName = "org.example.clock";
		clock.activityInfo.applicationInfo = new ApplicationInfo();
		clock.activityInfo.applicationInfo.packageName = "org.example.clock";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
		for (Class<? extends android.appwidget.AppWidgetProvider> type : List.of(
				HKDistrictWeatherWidget41c.class, HKDistrictWeatherWidget42.class, HKDistrictWeatherWidget51c.class)) {
			Placed w = add(type);
			click((PreferenceActivity) w.configure, "Clock app");
			ListPreference apps = (ListPreference) ((PreferenceActivity) w.configure).findPreference("preClockApp" + w.id);
			// the list loads on a thread of its own and is handed back to the screen's looper
			for (long end = System.currentTimeMillis() + 5000; apps.getEntries().length == 1 && System.currentTimeMillis() < end; idle())
				Thread.sleep(20);
			assertTrue(List.of(apps.getEntries()).contains("World Clock"));
			// Each value joins the package name and the activity class name with "||".
			assertTrue(List.of(apps.getEntryValues()).contains("org.example.clock||org.example.clock.Main"));
		}
	}
}
