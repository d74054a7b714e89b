/*
 * Schedules WeatherNotificationService through AlarmManager from the saved preferences, and also
 * acts as a broadcast receiver that reschedules it with the boot flag set to true. setNotification
 * first clears the old alarm and notification, then reloads the settings into static fields. It
 * sets a one-shot or repeating alarm only when notifications are enabled.
 */
package talririx.android.apps.hkdistictweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class WeatherNotification extends BroadcastReceiver {

	private static boolean enableWN, WNAutoUpdate;
	private static int  intWNUpdatePeriod;

	@Override
	public void onReceive(Context context, Intent intent) {
		setNotification(context, true);
	}
	
	public static void setNotification(Context context,boolean isBoot) {
		cancelNotification(context);
		getSettings(context); // update setting from prefs
		if (enableWN) {
	        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        Intent active = new Intent(context, WeatherNotificationService.class);
	        active.putExtra("START_MODE",isBoot); 
	        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the new
	        // START_MODE reaches the service. cancelNotification builds a matching one, with the
	        // same request code and target, to cancel it.
	        PendingIntent  piWarningNotification = PendingIntent.getService(context, 0, active,PendingIntent.FLAG_UPDATE_CURRENT);
	        if (!WNAutoUpdate) {
	        	alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),piWarningNotification);
	        } else {
	        	// The first run fires at once, then every intWNUpdatePeriod milliseconds.
	        	alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),intWNUpdatePeriod,piWarningNotification);
	        }
	    }
	}
	
	public static void cancelNotification(Context context) {
		  AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	      Intent active = new Intent(context, WeatherNotificationService.class);
	      PendingIntent  piWarningNotification = PendingIntent.getService(context, 0, active, 0);

	      // cancel the existing alarm
	      alarms.cancel(piWarningNotification);
	      WeatherNotificationService.cancelNotifcation(context);
	}
	
	 private static void getSettings(Context context){
		 SharedPreferences settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		 enableWN = settings.getBoolean("preEnableWN", false);
		 intWNUpdatePeriod = settings.getInt("preWNUpdatePeriod", HKDistrictWeather.WN_AUTO_UPDATE_PERIOD);
		 WNAutoUpdate = settings.getBoolean("preWNAutoUpdate", true);
	 }
}
