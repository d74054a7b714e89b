/*
 * Runs a home-screen widget that keeps one repeating weather-refresh alarm per widget.
 * makeControlPendingIntent builds the PendingIntents behind its actions: refresh through the
 * widget service, a forecast-description dialog, the settings screen and the main app. onUpdate
 * reads per-widget preferences and cancels the refresh for widgets whose configuration was never
 * confirmed. Otherwise it schedules or cancels the refresh, skipping any widget whose stored
 * last-update text already shows the current minute. The static settings field is loaded in
 * onUpdate and read by autoTooFrequent, so that order is required.
 */
package talririx.hkdw.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import talririx.android.apps.hkdistictweather.ForecastDialog;
import talririx.android.apps.hkdistictweather.HKDistrictWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HKDistrictWeatherWidget51wf extends AppWidgetProvider {
    private static SharedPreferences settings;

    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
    public static String ACTION_SHOW_DESC = "talririx.android.apps.hkdistictweather.ActionReceiverShowDesc";

    /**
     * Default refresh period in milliseconds, 30 minutes; BOOTUP_TIME below is the two-minute
     * window after boot.
     */
    public static int WIDGET_UPDATE_INTERVAL = 1800000;

    public static int BOOTUP_TIME = 120000;

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);

        for (int appWidgetId : appWidgetIds) {
            // Check if user has set the config yet
            if (!settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {
                // For an unconfirmed widget this only cancels its refresh alarm; the service keeps
                // running.
                this.onDeleted(context, new int[]{appWidgetId});
            } else if (!autoTooFrequent(appWidgetId, context)) {
                // Only trigger AlarmManager if auto-update is on or if
                // uptimeMillis < 2 minutes
                if ((settings.getBoolean("preAutoUpdate" + appWidgetId, true))
                        || (SystemClock.uptimeMillis() < BOOTUP_TIME)) {
                    // Schedules with the stored period or the 30-minute default, and the first
                    // refresh fires immediately.
                    setAlarm(context, appWidgetId, settings.getInt("preUpdatePeriod" + appWidgetId, WIDGET_UPDATE_INTERVAL));
                } else {
                    setAlarm(context, appWidgetId, -1);
                }
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Called when the last instance of this provider is removed, so the service is stopped only
     * then.
     */
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
        super.onDisabled(context);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            setAlarm(context, appWidgetId, -1);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns true when the stored last-update text equals the current time, formatted by the
     * language and 12/24-hour rules below; any exception leaves it false.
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
            // Any other id, including the -1 default when neither per-widget nor global preLang
            // exists, uses whether the default locale name starts with "en".
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        }

        boolean use12Hour;
        String time12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if (time12_24 == null) {
            // A missing setting counts as 12-hour, and so does every value other than "24".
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
                // Non-English 12-hour text puts the AM/PM marker first, using Chinese locale
                // symbols.
                sdfTitleDate = new SimpleDateFormat("aa hh:mm", Locale.CHINESE);
            }
        }

        String last = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", "");
        if (last != null && last != "") {
            try {
                // Drops everything up to the first colon plus one character. For "At: 09:05 PM"
                // the colon is at index 2, so substring(4) gives "09:05 PM".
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

    /**
     * The rebuilt PendingIntent matches the registered one by action, data URI and component,
     * which is what lets cancel find it. The forecast argument is null because the refresh branch
     * ignores it.
     */
    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
        PendingIntent newPendingRefresh = makeControlPendingIntent(context,
                HKDistrictWeatherWidget51wf.ACTION_WIDGET_REFRESH, appWidgetId, null);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Zero or more schedules a non-waking ELAPSED_REALTIME repeat starting now; a negative
        // rate cancels the alarm.
        if (updateRate >= 0) {
            // Schedule the alarm!
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newPendingRefresh);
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
     * @param forecast Forecast description to show
     * @return PendingIntent
     */
    public static PendingIntent makeControlPendingIntent(Context context, String command, int intentId, String forecast) {
        PendingIntent resultIntent;
        // All branches use request code 0, so the data URI built from the command and widget id
        // keeps each widget's PendingIntent separate.
        if (command.equals(ACTION_WIDGET_REFRESH)) {
            Intent active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);
            active.putExtra("HKDW_WIDGET_TYPE" + intentId, "51wf");


            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getService(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (command.equals(ACTION_SHOW_DESC)) {
            Intent active = new Intent(context, ForecastDialog.class);
            active.setAction(command);
            active.putExtra("appWidgetId", intentId);
            // The forecast text sits under a key that includes the widget id. With
            // FLAG_UPDATE_CURRENT, a later call for the same widget replaces the text inside the
            // existing PendingIntent.
            active.putExtra("HKDW_FORECAST_DESC" + intentId, forecast);
            active.putExtra("HKDW_WIDGET_TYPE" + intentId, "51wf_desc");

            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget://widget/id/#" + command + intentId),
                    String.valueOf(intentId));
            active.setData(data);

            resultIntent = PendingIntent.getActivity(context, 0, active,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (command.equals(ACTION_WIDGET_SETTINGS)) {
            Intent active = new Intent(context, WidgetSetting51wf.class);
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
