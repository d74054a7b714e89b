/*
 * Runs a home-screen widget that keeps two repeating alarms per widget: a clock tick aligned to
 * the minute and a periodic weather refresh. Both alarms reach the widget service through
 * PendingIntents from makeControlPendingIntent. onUpdate reads per-widget preferences and tears
 * down widgets whose configuration was never confirmed. For the others it schedules or cancels the
 * refresh, unless the stored last-update text already shows the current minute. The static
 * settings field is shared, so onUpdate must load it before autoTooFrequent reads it.
 */
package talririx.hkdw.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import talririx.android.apps.hkdistictweather.HKDistrictWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HKDistrictWeatherWidget51c extends AppWidgetProvider {
    /**
     * Assigned in onUpdate and in the custom-app branch of makeControlPendingIntent;
     * autoTooFrequent reads it without loading it.
     */
    private static SharedPreferences settings;

    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
    public static String ACTION_WIDGET_CLOCK = "talririx.android.apps.hkdistictweather.ActionReceiverClock";
    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
    public static String ACTION_WIDGET_CUSTOM_APP = "talririx.android.apps.hkdistictweather.ActionCustomApp";
    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
    /**
     * Values are in milliseconds: 1800000 is a 30-minute default refresh, 60000 one clock tick,
     * and 120000 a two-minute window after boot.
     */
    public static int WIDGET_UPDATE_INTERVAL = 1800000;
    public static int CLOCK_UPDATE_INTERVAL = 60000;
    public static int BOOTUP_TIME = 120000;

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);

        for (int appWidgetId : appWidgetIds) {
            // Check if user has set the config yet
            if (!settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {
                // An unconfirmed widget gets the same teardown as a removed one, so it keeps no
                // alarm and the service is stopped.
                this.onDeleted(context, new int[]{appWidgetId});
            } else if (!autoTooFrequent(appWidgetId, context)) {
                // Only trigger AlarmManager if auto-update is on or if
                // uptimeMillis < 2 minutes
                if ((settings.getBoolean("preAutoUpdate" + appWidgetId, true))
                        || (SystemClock.uptimeMillis() < BOOTUP_TIME)) {
                    // The refresh also fires at once, because setAlarm uses the current elapsed
                    // time as the first trigger.
                    setAlarm(context, appWidgetId, settings.getInt("preUpdatePeriod" + appWidgetId, WIDGET_UPDATE_INTERVAL));
                } else {
                    // A rate of -1 cancels only the refresh alarm; the clock alarm is still
                    // rescheduled because isDelete is false.
                    setAlarm(context, appWidgetId, -1);
                }
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void onDisabled(Context context) {
        context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
        super.onDisabled(context);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // With isDelete true, setAlarm cancels the clock alarm and stops the service, and the
            // negative rate cancels the refresh.
            setAlarm(context, appWidgetId, -1, true);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns true when the stored last-update text already equals the current time. The time is
     * formatted with a pattern chosen by language and by the system 12/24-hour setting. Any
     * exception leaves the result false.
     */
    private boolean autoTooFrequent(int appWidgetId, Context context) {
        boolean result = false;
        int preLangId = settings.getInt("preLang" + appWidgetId, settings.getInt("preLang", -1));
        boolean isUsingEng;
        if (preLangId == 0) {
            isUsingEng = false;
        } else if (preLangId == 1) {
            isUsingEng = true;
        } else {
            // Any other id, including the -1 default when neither preference exists, falls back to
            // whether the default locale name starts with "en", for example "en_US".
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        }

        boolean use12Hour;
        String time12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if (time12_24 == null) {
            // A missing system value counts as 12-hour, and so does every value other than "24".
            time12_24 = "12";
        }
        if (time12_24.equals("24")) {
            use12Hour = false;
        } else {
            use12Hour = true;
        }

        SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
        if (use12Hour) {
            if (isUsingEng) {
                sdfTitleDate = new SimpleDateFormat("hh:mm aa");
            } else {
                sdfTitleDate = new SimpleDateFormat("aa hh:mm", Locale.CHINESE);
            }
        }

        String last = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", "");
        if (last != null && last != "") {
            try {
                // Keeps the text after the first colon and one more character. For "Last: 10:15"
                // the colon is at index 4, so the result is "10:15". With no colon, indexOf gives
                // -1 and only the first character is dropped.
                last = last.substring(last.indexOf(":") + 2, last.length());
                // Avoid system auto-update too frequent if user just updated it
                // manually
                if (last.equals(sdfTitleDate.format(Calendar.getInstance().getTime()))) {
                    result = true;
                }
            } catch (Exception e) {

            }
        } else {
            result = false;
        }

        return result;
    }


    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
        setAlarm(context, appWidgetId, updateRate, false);
    }

    /**
     * Rebuilt PendingIntents match the registered ones because Android compares action, data URI
     * and component, not extras. That match is what lets cancel remove the earlier alarms.
     */
    public static void setAlarm(Context context, int appWidgetId, int updateRate, boolean isDelete) {
        PendingIntent newPendingRefresh = makeControlPendingIntent(context,
                HKDistrictWeatherWidget51c.ACTION_WIDGET_REFRESH, appWidgetId);

        PendingIntent newPendingColck = makeControlPendingIntent(context,
                HKDistrictWeatherWidget51c.ACTION_WIDGET_CLOCK, appWidgetId);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarms.cancel(newPendingColck);
        if (!isDelete) {
            long firstTime = System.currentTimeMillis();
            // Rounds up to the next whole minute. At 125000 ms, 125000 % 60000 is 5000, so
            // firstTime becomes 180000; a time already on a boundary moves a full minute ahead.
            firstTime += CLOCK_UPDATE_INTERVAL - (firstTime % CLOCK_UPDATE_INTERVAL);

            // Schedule the alarm!
            alarms.setRepeating(AlarmManager.RTC, firstTime, CLOCK_UPDATE_INTERVAL, newPendingColck);
        } else {
            // The single service instance is stopped, even though every widget's intents target
            // it.
            context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
        }

        // Zero or more schedules a non-waking ELAPSED_REALTIME refresh starting now; a negative
        // rate cancels it.
        if (updateRate >= 0) {

            // Schedule the alarm!
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate,
                    newPendingRefresh);
        } else {
            alarms.cancel(newPendingRefresh);
        }
    }

    /**
     * Create a PendingIntent from a command
     *
     * @param context  Application context
     * @param command  Command
     * @param intentId AppWidgetId of the widget
     * @return PendingIntent
     */
    public static PendingIntent makeControlPendingIntent(Context context, String command, int intentId) {
        PendingIntent resultIntent;
        // Every branch that sets a data URI builds it from the command and the widget id. Since
        // all calls use request code 0, that URI keeps each widget's PendingIntent separate.
        // FLAG_UPDATE_CURRENT then replaces the extras of a matching one.
        if (command.equals(ACTION_WIDGET_REFRESH)) {
            Intent active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);
            active.putExtra("HKDW_WIDGET_TYPE" + intentId, "51w");


            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getService(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (command.equals(ACTION_WIDGET_CLOCK)) {
            Intent active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);
            active.putExtra("HKDW_WIDGET_TYPE" + intentId, "51c");


            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getService(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (command.equals(ACTION_WIDGET_CUSTOM_APP)) {
            settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
            // The value is stored as package and class separated by "||". An empty value makes
            // this method return null. A non-empty value without "||" makes substring throw
            // StringIndexOutOfBoundsException.
            String timeApp = settings.getString("preClockApp" + intentId, "");

            if (!timeApp.equals("")) {
                Intent timeAppIntent = new Intent(Intent.ACTION_MAIN).addCategory(
                        Intent.CATEGORY_LAUNCHER).setComponent(
                        new ComponentName(timeApp.substring(0, timeApp.indexOf("||")),
                                timeApp.substring(timeApp.indexOf("||") + 2)));

                resultIntent = PendingIntent.getActivity(context, 0, timeAppIntent, 0);
            } else {
                resultIntent = null;
            }

        } else if (command.equals(ACTION_WIDGET_SETTINGS)) {
            Intent active = new Intent(context, WidgetSetting51c.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);

            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getActivity(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            // Any other command, including ACTION_WIDGET_LAUNCH_MAIN and unrecognised strings,
            // opens the main app with that command as its action.
            Intent active = new Intent(context, HKDistrictWeather.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);

            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getActivity(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return resultIntent;
    }
}
