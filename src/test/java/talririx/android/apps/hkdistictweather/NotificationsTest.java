/*
 * Tests the background notifications end to end. A boot broadcast arms alarms, and fire() sends
 * the next scheduled alarm's PendingIntent, checks which service it starts and runs that service
 * once. The tests then read the posted notifications by id. Warning notifications use WARNING_BASE
 * plus the warning code, so each warning in force gets its own entry, while the weather
 * notification has the single id WEATHER_ID. Preferences set before boot choose language, sound,
 * vibration and which notifications are on.
 */
package talririx.android.apps.hkdistictweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Warning and weather notifications from their alarms, the LWP receiver, ForecastDialog. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends Stubbed {
	private static final int WARNING_BASE = 20101114;
	private static final int WEATHER_ID = 20111030;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The boot broadcast reaches the receiver as declared; its alarm fires and starts the service. */
	private static void bootAndFire(Class<? extends Service> service) throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle() lets the broadcast be delivered before fire() looks for an alarm.
		idle();
		fire(service);
	}

	private static void fire(Class<? extends Service> service) throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Takes the next scheduled alarm, whichever service armed it; the class check below makes
		// a wrong one fail.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		alarm.operation.send();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// The service is built from the started intent and given one onStartCommand with flags 0
		// and start id 1.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	private static String title(int id) {
		Notification n = shadowOf(notifications()).getNotification(id);
		// Null when no notification has this id, so tests can assert that one was not posted.
		return n == null ? null : shadowOf(n).getContentTitle().toString();
	}

	@Test
	public void bootArmsTheWarningCheckWhichPostsEachNewWarningSwitchedOn() throws Exception {
		bootAndFire(HKDWWarningService.class);
		// Warning 1 must be posted under base + 1, with its title and the tap text.
		assertEquals("Standby Signal No. 1 is in force", title(WARNING_BASE + 1));
		assertEquals("Tap to open HK District Weather", shadowOf(shadowOf(notifications()).getNotification(WARNING_BASE + 1)).getContentText());
		// thunderstorm (12) is in force but its switch is off by default
		assertNull(title(WARNING_BASE + 12));
		// Warning 12 is still recorded as in force even though its notification switch is off.
		assertTrue(prefs().getBoolean("warning12", false));
	}

	@Test
	public void aWarningStillInForceAtBootIsPostedAgain() throws Exception {
		// Although it is already marked before boot, the warning must be posted again.
		prefs().edit().putBoolean("warning1", true).commit();
		bootAndFire(HKDWWarningService.class);
		assertEquals("Standby Signal No. 1 is in force", title(WARNING_BASE + 1));
	}

	@Test
	public void aWarningNoLongerOnThePageIsCancelledAndAShownOneIsLeftAlone() throws Exception {
		prefs().edit().putBoolean("warning9", true).putBoolean("warning1", true).commit();
		// fire() below needs the alarm this leaves scheduled.
		WarningNotification.setNotification(app(), false);
		fire(HKDWWarningService.class);
		// Warning 9 is not on the page, so its flag is cleared. Warning 1 is on the page but
		// already marked, so it is not posted again and no notification exists at all.
		assertFalse(prefs().getBoolean("warning9", true));
		assertNull(title(WARNING_BASE + 1));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void warningNotificationsInChineseKeepSoundAndVibrationAsSet() throws Exception {
		// With preWarningKeep on the notification is ongoing, with vibration off the pattern is
		// all zeros, and the chosen sound URI is attached.
		prefs().edit().putInt("preLang", 0).putBoolean("preWarningKeep", true).putBoolean("preVibrationOn", false)
				.putString("preSound", "content://media/internal/audio/media/7").commit();
		bootAndFire(HKDWWarningService.class);
		Notification n = shadowOf(notifications()).getNotification(WARNING_BASE + 1);
		assertEquals("一號戒備信號現正生效", n.tickerText.toString());
		// assertEquals rather than a bit test: FLAG_ONGOING_EVENT must be the only flag set.
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
		assertArrayEquals(new long[] {0, 0, 0}, n.vibrate);
		assertEquals("content://media/internal/audio/media/7", n.sound.toString());
	}

	@Test
	public void weatherNotificationShowsDistrictTemperatureAndCondition() throws Exception {
		// With warning notifications off, the class check in fire() expects the weather service's
		// alarm.
		prefs().edit().putBoolean("preEnableWN", true).putBoolean("preEnableNotification", false).commit();
		bootAndFire(WeatherNotificationService.class);
		Notification n = shadowOf(notifications()).getNotification(WEATHER_ID);
		assertEquals("Hong Kong Observatory - 19.8°C - Sunny periods with a few showers", n.tickerText.toString());
		// The content line joins the low and high temperatures with the humidity, which is shown
		// with one decimal.
		assertEquals("15.9°C-22.2°C; Humidity: 63.0%", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.not_ic53, n.icon);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void offlineAtBootTheSavedWeatherNotificationIsPostedAgain() throws Exception {
		prefs().edit().putBoolean("preEnableWN", true).putBoolean("preEnableNotification", false).commit();
		bootAndFire(WeatherNotificationService.class);
		// The posted notification is cleared and the network goes away, so only saved content can
		// bring it back at the next boot.
		notifications().cancelAll();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		bootAndFire(WeatherNotificationService.class);
		assertEquals("Hong Kong Observatory - 19.8°C - Sunny periods with a few showers", title(WEATHER_ID));
	}

	@Test
	public void liveWallpaperBroadcastReachesLWPReceiverAndForecastDialogStarts() {
		Intent refresh = new Intent(LWPReceiver.ACTION_GET_WEATHER);
		// Exactly one receiver, an LWPReceiver, must answer the live wallpaper's refresh action.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(refresh).size());
		assertTrue(shadowOf(app()).getReceiversForIntent(refresh).get(0) instanceof LWPReceiver);
		assertNotNull(Robolectric.buildActivity(ForecastDialog.class).setup().get());
	}
}
