/*
 * Works the Settings and SettingsWarning preference screens from a test. Screens are opened as the
 * app or a test would open them, entries are found by their shown title, and changes are made by
 * calling each entry's change listener directly. Because the listener runs without the framework
 * around it, anything found in preferences afterwards was written by the screen's own code. Alarm
 * checks find the scheduled alarm whose intent starts a given service.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talririx.android.apps.hkdistictweather.MainScreenJobsTest.text;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The Settings and SettingsWarning screens, as a user changes their entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Stubbed {
	private static Settings openSettings() {
		// Goes through the main screen's settings menu item, so Settings gets the intent the app
		// itself sends.
		HKDistrictWeather main = openMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** Every preference on the screen, in screen order. */
	private static List<Preference> shown(PreferenceGroup group) {
		// Depth first: a group is listed before its children, so nested screens and categories are
		// searched too.
		List<Preference> all = new ArrayList<Preference>();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			all.add(p);
			if (p instanceof PreferenceGroup)
				all.addAll(shown((PreferenceGroup) p));
		}
		return all;
	}

	private static Preference titled(PreferenceScreen screen, String title) {
		// Groups are skipped, so a category with the same title cannot be returned; the first
		// match in screen order wins.
		for (Preference p : shown(screen))
			if (!(p instanceof PreferenceGroup) && title.equals(String.valueOf(p.getTitle())))
				return p;
		throw new AssertionError("no entry " + title);
	}

	/** What the screen does when the user sets the entry to this value. */
	private static boolean change(Preference p, Object value) {
		// Returns the listener's answer, and throws NullPointerException when the entry has no
		// change listener.
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowAlarmManager.ScheduledAlarm armed(Class<?> service) {
		// Matches on the class named in the saved intent of each alarm's PendingIntent; returns
		// null when that service has no alarm.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName()))
				return a;
		return null;
	}

	@Test
	public void settingsChangeWhatTheMainScreenShowsWhenTheUserComesBack() {
		ActivityController<HKDistrictWeather> mainScreen = Robolectric.buildActivity(HKDistrictWeather.class).setup();
		idle();
		HKDistrictWeather main = mainScreen.get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuSettings));
		// The main screen is paused and stopped as it would be behind Settings, so the later
		// restart runs its return path.
		mainScreen.pause().stop();
		Settings s = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		PreferenceScreen screen = s.getPreferenceScreen();
		// In English, the language entry's summary is the Chinese word for language.
		assertEquals("語言", titled(screen, "Language").getSummary().toString());
		// After the switch to Chinese the titles change at once, which is why the next entries are
		// found by Chinese titles.
		assertTrue(change(titled(screen, "Language"), "0"));
		change(titled(screen, "地區"), "14");
		change(titled(screen, "單位"), "1");
		change(titled(screen, "顯示潮汐"), true);
		change(titled(screen, "修正香港字"), true);
		change(titled(screen, "總是更新"), false);
		assertFalse(prefs().getBoolean("preAlwaysUpdate", true));
		// Coming back must apply district 14, Fahrenheit, the tides and the patched character.
		mainScreen.restart().start().resume();
		idle();
		assertEquals("沙田", text(main, R.id.TextViewDistrict));
		assertTrue(text(main, R.id.TextViewTemp).endsWith("°F"));
		assertEquals("日出/日落: 06:58/17:44", text(main, R.id.tvSun));
		assertTrue(text(main, R.id.tvMainDetail).contains("赤臘角"));
	}

	@Test
	public void notificationSwitchesArmAndCancelTheirAlarms() {
		Settings s = openSettings();
		PreferenceScreen screen = s.getPreferenceScreen();
		Preference chooser = titled(screen, "Warning notification settings");
		assertEquals(SettingsWarning.class.getName(), chooser.getIntent().getComponent().getClassName());
		change(titled(screen, "Warning notifications"), false);
		assertNull(armed(HKDWWarningService.class));
		// The warning chooser entry is disabled while warning notifications are off.
		assertFalse(chooser.isEnabled());
		change(titled(screen, "Warning notifications"), true);
		assertNotNull(armed(HKDWWarningService.class));
		assertTrue(chooser.isEnabled());

		assertNull(armed(WeatherNotificationService.class));
		change(titled(screen, "Weather notification"), true);
		assertNotNull(armed(WeatherNotificationService.class));
		change(titled(screen, "Update period"), "3");
		// Update period index 3 stores two hours in milliseconds, 7,200,000, and re-arms the alarm
		// with that interval.
		assertEquals(2 * 60 * 60 * 1000, prefs().getInt("preWNUpdatePeriod", 0));
		assertEquals(2 * 60 * 60 * 1000, armed(WeatherNotificationService.class).interval);
		change(titled(screen, "Auto update"), false);
		// With auto update off the alarm stays armed, but with interval 0, so it is not repeating.
		assertEquals(0, armed(WeatherNotificationService.class).interval);
		change(titled(screen, "Weather notification"), false);
		assertNull(armed(WeatherNotificationService.class));
	}

	@Test
	public void reEnableClearsTheWidgetLocksAndLinksAndAboutOpen() {
		// A stored widget confirmation flag, which confirming the dialog must clear.
		prefs().edit().putBoolean("preConfirmSetting42", true).commit();
		Settings s = openSettings();
		PreferenceScreen screen = s.getPreferenceScreen();
		// The click listener is called with null, so it must not need the clicked preference.
		titled(screen, "Re-enable widget settings").getOnPreferenceClickListener().onPreferenceClick(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs().getBoolean("preConfirmSetting42", true));
		// Each link entry carries an intent; only its form is checked here.
		assertEquals("http://homepage.example/", titled(screen, "Home page").getIntent().getData().toString());
		assertEquals(Intent.ACTION_VIEW, titled(screen, "Facebook").getIntent().getAction());
		assertEquals("mailto:developer@mail.example", titled(screen, "Email").getIntent().getData().toString());
		assertTrue(titled(screen, "Market").getIntent().getData().toString().startsWith("market://"));
		titled(screen, "About").getOnPreferenceClickListener().onPreferenceClick(null);
		assertEquals("About HK District Weather (1.0)", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void theWarningSettingsAreStoredWhereTheNotificationsReadThem() {
		prefs().edit().putBoolean("warning1", true).commit();
		SettingsWarning s = Robolectric.buildActivity(SettingsWarning.class).setup().get();
		PreferenceScreen screen = s.getPreferenceScreen();
		List<Preference> all = shown(screen);
		ListPreference period = (ListPreference) titled(screen, "Check period");
		String[] minutes = {"3", "5", "10", "15", "20", "25", "30", "60"};
		for (int i = 0; i < 8; i++) {
			assertTrue(period.getEntries()[i].toString().startsWith(minutes[i] + " "));
			// Index i stores minutes[i] in milliseconds; for example, index 2 gives 10 × 60 × 1000
			// = 600,000.
			change(period, Integer.toString(i));
			assertEquals(Integer.parseInt(minutes[i]) * 60 * 1000, prefs().getInt("preWarningUpdatePeriod", 0));
		}
		change(titled(screen, "Thunderstorm Warning"), true);
		assertTrue(prefs().getBoolean("preEnableNotification12", false));
		change(titled(screen, "Vibration"), false);
		assertFalse(prefs().getBoolean("preVibrationOn", true));
		change(titled(screen, "Sound"), "content://media/internal/audio/media/9");
		assertEquals("content://media/internal/audio/media/9", prefs().getString("preSound", ""));
		// Keep re-posts the warning in force, with the sound and vibration just stored
		change(titled(screen, "Keep notifications"), true);
		assertTrue(prefs().getBoolean("preWarningKeep", false));
		// 20101115 is WARNING_BASE + 1 in NotificationsTest, the id of warning 1, which the
		// warning1 preference above marks as in force.
		Notification n = shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20101115);
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
		assertEquals("content://media/internal/audio/media/9", n.sound.toString());
		assertArrayEquals(new long[] {0, 0, 0}, n.vibrate);
		// The screen holds 28 entries, groups included, as listed by shown().
		assertEquals(3 + 2 + 2 + 21, all.size());
	}

	@Test
	public void theWarningSettingsCountAsInFrontAgainAfterTheRingtonePicker() {
		ActivityController<SettingsWarning> warning = Robolectric.buildActivity(SettingsWarning.class).setup();
		// A full pause, stop, restart, start and resume, as happens around the ringtone picker,
		// must leave isForeground true.
		warning.pause().stop().restart().start().resume();
		assertTrue(SettingsWarning.isForeground.get());
	}
}
