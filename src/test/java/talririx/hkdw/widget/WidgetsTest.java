/*
 * Supplies the helpers the widget tests share and checks each widget type end to end. add reads a
 * provider's appwidget-provider XML through its manifest metadata. It then creates a widget with
 * the initial layout in the shadow AppWidgetManager and opens the named configure activity for
 * that id. Backing out of that screen confirms the widget. fireRefresh then finds the refresh
 * alarm by its action suffix and widget id, sends it, and runs the service it starts. Results are
 * read from the widgetContent preferences and from the host's ImageViews; the last test lays each
 * type out at its pixel size to check that nothing drawn spills over its edges.
 */
package talririx.hkdw.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import talririx.android.apps.hkdistictweather.HKDistrictWeather;
import talririx.android.apps.hkdistictweather.R;
import talririx.android.apps.hkdistictweather.Stubbed;

/** Every widget type added, configured and drawn as a home screen joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends Stubbed {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** A widget as the home screen holds it: its id, its view and its configure screen. */
	static class Placed {
		/**
		 * The id assigned by the shadow manager; it appears in every preference key and alarm
		 * extra for this widget.
		 */
		int id;
		Activity configure;
	}

	/**
	 * Adds a widget of this provider as a home screen does: reads the provider info the manifest
	 * names, creates the widget with its initial layout and opens its configure screen.
	 */
	static Placed add(Class<? extends AppWidgetProvider> provider) throws Exception {
		PackageManager pm = app().getPackageManager();
		XmlResourceParser info = pm.getReceiverInfo(new ComponentName(app(), provider), PackageManager.GET_META_DATA)
				.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Skips the start of the document and any elements before the provider element, whose
		// attributes are read next.
		while (info.getName() == null || !info.getName().equals("appwidget-provider"))
			info.next();
		String ns = "http://schemas.android.com/apk/res/android";
		int layout = info.getAttributeResourceValue(ns, "initialLayout", 0);
		// The configure value is a fully qualified class name, used both for the component and for
		// Class.forName.
		String configure = info.getAttributeValue(ns, "configure");
		Placed placed = new Placed();
		placed.id = host().createWidget(provider, layout);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(new ComponentName(app(), configure))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placed.id);
		// Exactly one activity must answer the configure intent, which shows that the manifest
		// declares the screen.
		assertEquals(1, pm.queryIntentActivities(intent, 0).size());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(configure);
		// The intent carries the widget id, and the screen stays open until the test backs out of
		// it.
		placed.configure = Robolectric.buildActivity(screen, intent).setup().get();
		return placed;
	}

	/** The widget's refresh alarm fires: its PendingIntent starts the service, which draws. */
	static void fireRefresh(int id) throws Exception {
		// The alarm's PendingIntent only starts the service, and runService then runs it; alarm
		// throws when no refresh alarm is scheduled for the id.
		alarm("ActionReceiverRefresh", id).operation.send();
		runService();
	}

	/** The widget's alarm whose intent action ends with this command. */
	static ShadowAlarmManager.ScheduledAlarm alarm(String command, int id) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// Only the action's suffix is matched, and the widget id comes from the appWidgetId
			// extra, with -1 when it is absent.
			if (i.getAction() != null && i.getAction().endsWith(command) && i.getIntExtra("appWidgetId", -1) == id)
				return a;
		}
		throw new AssertionError(command + " alarm of widget " + id);
	}

	static void runService() {
		// Takes the next started service off the queue; when none was started this is null and the
		// next line throws NullPointerException.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(HKDistrictWeatherWidgetService.class.getName(), started.getComponent().getClassName());
		// With Stubbed's inline executor, any background task the command starts finishes before
		// this call returns.
		Robolectric.buildService(HKDistrictWeatherWidgetService.class, started).create().startCommand(0, 1);
	}

	static ImageView view(int widgetId, int viewId) {
		return (ImageView) host().getViewFor(widgetId).findViewById(viewId);
	}

	static boolean drawn(int widgetId, int viewId) {
		// True only when the view holds a BitmapDrawable, the type the drawn images are checked
		// for.
		return view(widgetId, viewId).getDrawable() instanceof BitmapDrawable;
	}

	static String cached(int id, String key) {
		// Keys are widgetContent, then the id, then the field, as in widgetContent7strTemp; the
		// result is null when nothing was cached.
		return prefs().getString("widgetContent" + id + key, null);
	}

	private Placed configureAndRefresh(Class<? extends AppWidgetProvider> provider, int... bitmapViews) throws Exception {
		Placed w = add(provider);
		w.configure.onBackPressed();
		// Backing out must store preConfirmWidget for this id and finish the screen.
		assertTrue(prefs().getBoolean("preConfirmWidget" + w.id, false));
		assertTrue(w.configure.isFinishing());
		fireRefresh(w.id);
		assertEquals("19°", cached(w.id, "strTemp"));
		// strDistrcit is the key as the code spells it; the district cached from the stubs/www
		// pages begins with Hong Kong Observatory.
		assertTrue(cached(w.id, "strDistrcit").startsWith("Hong Kong Observatory"));
		for (int v : bitmapViews)
			assertTrue(drawn(w.id, v));
		return w;
	}

	@Test
	public void widget21ConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget.class, R.id.ivWidgetDistrict, R.id.tvWidgetTemp, R.id.tvWidgetCondi);
	}

	@Test
	public void widget11wConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget11w.class, R.id.ivWidget11wDistrict, R.id.ivWidget11wTemp);
	}

	@Test
	public void widget41cConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget41c.class, R.id.ivWidget41cDistrict, R.id.ivWidget41cTemp, R.id.ivWidget41cHour);
	}

	@Test
	public void widget41fConfiguresAndDrawsTheForecast() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget41f.class, R.id.ivWidget41fDistrict, R.id.ivWidget41fForecastDay7, R.id.ivWidget41fForecastTemp1);
	}

	@Test
	public void widget41wfConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget41wf.class, R.id.ivWidget41wfDistrict, R.id.ivWidget41wfTemp, R.id.ivWidget41wfForecastDay3);
	}

	@Test
	public void widget42ConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget42.class, R.id.ivWidget42District, R.id.ivWidget42Minute, R.id.ivWidget42UV);
	}

	@Test
	public void widget51cConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget51c.class, R.id.ivWidget51cDistrict, R.id.ivWidget51cUV, R.id.ivWidget51cDay);
	}

	@Test
	public void widget51wfConfiguresAndDraws() throws Exception {
		configureAndRefresh(HKDistrictWeatherWidget51wf.class, R.id.ivWidget51wfDistrict, R.id.ivWidget51wfForecastIcon1);
	}

	/** Checks that every view drawn under this one lies inside the widget's bounds. */
	private static void assertInside(View v, ViewGroup root, Rect widget) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
			// Moves the view's own bounds into the root's coordinates so they can be compared with
			// the widget rectangle, which sits at the origin.
			root.offsetDescendantRectToMyCoords(v, r);
			assertTrue(v.getResources().getResourceEntryName(v.getId()) + " " + r, widget.contains(r));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				assertInside(((ViewGroup) v).getChildAt(i), root, widget);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void everyTypeFitsItsWidgetWithTheWarningsAndTheForecast() throws Exception {
		// provider, widget size in dip, a view that must be drawn: a warning or forecast one where the type has them
		Object[][] types = {
				{HKDistrictWeatherWidget.class, 146, 85, R.id.ivWidgetWarning2},
				{HKDistrictWeatherWidget11w.class, 74, 74, R.id.ivWidget11wDistrict},
				{HKDistrictWeatherWidget41c.class, 320, 95, R.id.ivWidget41cWarn2},
				{HKDistrictWeatherWidget41f.class, 320, 95, R.id.ivWidget41fForecastTemp7},
				{HKDistrictWeatherWidget41wf.class, 320, 95, R.id.ivWidget41wfForecastIcon3},
				{HKDistrictWeatherWidget42.class, 320, 190, R.id.ivWidget42Warn2},
				{HKDistrictWeatherWidget51c.class, 400, 95, R.id.ivWidget51cWarn2},
				{HKDistrictWeatherWidget51wf.class, 400, 95, R.id.ivWidget51wfWarn2}};
		for (Object[] type : types) {
			@SuppressWarnings("unchecked")
			Placed w = configureAndRefresh((Class<? extends AppWidgetProvider>) type[0], (Integer) type[3]);
			ViewGroup root = (ViewGroup) host().getViewFor(w.id);
			// The hdpi qualifier makes one dip 1.5 pixels, so 320 by 95 dip becomes 480 by 142
			// pixels, since the int cast truncates 142.5.
			Rect widget = new Rect(0, 0, (int) ((Integer) type[1] * 1.5f), (int) ((Integer) type[2] * 1.5f));
			// Exact measure specs force the root to the widget's size, as a home screen cell
			// would, before layout places every child.
			root.measure(View.MeasureSpec.makeMeasureSpec(widget.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(widget.height(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, widget.width(), widget.height());
			assertInside(root, root, widget);
		}
	}
}
