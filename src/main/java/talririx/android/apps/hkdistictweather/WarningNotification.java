/*
 * Schedules the repeating warning check: on a broadcast it cancels the current alarm, reloads
 * settings from the HK_DISTRICT_WEATHER preferences and, if notifications are enabled, sets
 * AlarmManager alarms that start HKDWWarningService with START_MODE, SOUND and VIBRATION extras.
 * setNotification and cancelNotification both use request code 0 for the same service intent,
 * which is how the cancel matches the repeating alarm. getSettings fills the static settings
 * fields before they are read.
 */
package talririx.android.apps.hkdistictweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;

public class WarningNotification extends BroadcastReceiver  {

	private static boolean preEnableNotification;
	private static boolean vibrationOn;
	private static String strSound;
	private static int intNotificationUpdatePeriod;

	public static AsyncTask<Void, Void, Void> sRegisterTask;

	@Override
	public void onReceive(final Context context, Intent intent) {
		 // Every received broadcast is handled as a boot, so a check runs at once as well as the
		 // repeating one.
		 setNotification(context, true);
	}

	public static void setNotification(Context context, boolean isBoot)
	{
		cancelNotification(context);
		getSettings(context);
		if (preEnableNotification)
		{
		    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    Intent active = new Intent(context, HKDWWarningService.class);

		    active.putExtra("START_MODE", isBoot);
		    active.putExtra("SOUND", strSound);
		    active.putExtra("VIBRATION", vibrationOn);

		    PendingIntent piWarningNotification = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
		    if (isBoot)
		    {
		    	// The one-shot boot check has its own request code, so the repeat below can't replace it.
		    	alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PendingIntent.getService(context, 1, new Intent(active), PendingIntent.FLAG_UPDATE_CURRENT));
			    // Repeats run with START_MODE false; FLAG_UPDATE_CURRENT writes that extra into
			    // the request-code-0 PendingIntent.
			    active.putExtra("START_MODE", false);
			    piWarningNotification = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

			    // First repeat comes one full period after now, 300000 ms (5 minutes) with the
			    // default period.
			    alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+intNotificationUpdatePeriod, intNotificationUpdatePeriod, piWarningNotification);
		    }
		    else
		    {
		    	// Non-boot path: first check 10000 ms (10 s) from now, then once per period.
		    	alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+10000, intNotificationUpdatePeriod, piWarningNotification);
		    }

		}
	}

	public static void cancelNotification(Context context)
	{
	    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Intent active = new Intent(context, HKDWWarningService.class);
	    // AlarmManager.cancel matches by intent filter and ignores extras, so this plain intent
	    // cancels the request-code-0 alarm.
	    PendingIntent piWarningNotification = PendingIntent.getService(context, 0, active, 0);
	    alarms.cancel(piWarningNotification);
	}

	private static void getSettings(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		// push notification
		preEnableNotification = settings.getBoolean("preEnableNotification", true);
		vibrationOn = settings.getBoolean("preVibrationOn", true);
		strSound = settings.getString("preSound", "DEFAULT_RINGTONE_URI");
		// Period in milliseconds; falls back to Warning.DEFAULT_UPDATE_INTERVAL when unset.
		intNotificationUpdatePeriod = settings.getInt("preWarningUpdatePeriod", Warning.DEFAULT_UPDATE_INTERVAL);
	}
	
}
