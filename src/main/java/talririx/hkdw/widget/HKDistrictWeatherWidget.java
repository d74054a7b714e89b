/*
 * Keeps one repeating refresh alarm per widget instance and builds the PendingIntents that this
 * widget's alarms and buttons fire. onUpdate opens the shared preferences. For each confirmed
 * widget it asks autoTooFrequent whether the stored last-update label already shows the current
 * minute, and if not it calls setAlarm to start or cancel the alarm; unconfirmed widgets go
 * through onDeleted, which cancels theirs. Scheduling and cancelling both depend on
 * makeControlPendingIntent returning equal PendingIntents for the same widget id and command.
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

import talririx.android.apps.hkdistictweather.HKDistrictWeather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HKDistrictWeatherWidget extends AppWidgetProvider {

    /**
     * Action strings set on the intents built by makeControlPendingIntent; only the refresh and
     * settings actions have their own branch there, and any other command opens the main app.
     */
    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
    /**
     * Default refresh period in milliseconds, 30 × 60 × 1000 = 1,800,000, used when a widget has
     * no stored preUpdatePeriod value.
     */
    public static int WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000;
    /**
     * 2 × 60 × 1000 = 120,000 ms of uptime after boot; within this window onUpdate sets the
     * refresh alarm even if auto-update is off for the widget.
     */
    public static int BOOTUP_TIME = 2 * 60 * 1000;
    /**
     * Assigned at the start of onUpdate and read by autoTooFrequent, so autoTooFrequent must only
     * run after that assignment.
     */
    private SharedPreferences settings;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Mode 0 is Context.MODE_PRIVATE; every per-widget key is the setting name followed by the
        // widget id, e.g. preConfirmWidget42 for id 42.
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            
            int appWidgetId = appWidgetIds[i];
            // Only confirmed widgets get an alarm; any other id is sent through onDeleted so an
            // alarm left for it is cancelled.
            if (settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {
                // When the stored update time already equals the current minute, neither branch
                // runs and the existing alarm is left as it is.
                if (!autoTooFrequent(appWidgetId,context)) {
                    //auto - update?
                    if (settings.getBoolean("preAutoUpdate" + appWidgetId,true) || SystemClock.uptimeMillis() < BOOTUP_TIME) {
                        // Auto-update defaults to on; the period comes from preUpdatePeriod for
                        // this id, falling back to WIDGET_UPDATE_INTERVAL.
                        setAlarm(context, appWidgetId,settings.getInt("preUpdatePeriod" + appWidgetId,WIDGET_UPDATE_INTERVAL));
                    } else
                        setAlarm(context,appWidgetId,-1);
                }
            }
            else
                onDeleted(context,new int[]{appWidgetId});
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context){
        // Runs when the last instance of this provider is removed; it stops the service that the
        // refresh PendingIntents start.
        Intent intent = new Intent(context, HKDistrictWeatherWidgetService.class);
        context.stopService(intent);
        super.onDisabled(context);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
        for (int appWidgetId : appWidgetIds) {
            // A negative rate makes setAlarm cancel rather than schedule.
            setAlarm(context,appWidgetId, -1);
        }
        super.onDeleted(context, appWidgetIds);

    }


    /**
     * Returns true when the time part of the stored last-update label equals the current time
     * formatted the same way, i.e. an update already happened in this minute. A missing label or
     * any exception gives false, so the caller reschedules.
     */
    private boolean autoTooFrequent(int appWidgetId,Context context) {
        boolean rtnValue = false;
        boolean isUsingEng;
        boolean isUsing24Hour;
        // Per-widget language first, then the global preLang key, then -1, which falls through to
        // the device locale.
        int preLangId = settings.getInt("preLang" + appWidgetId,settings.getInt("preLang",-1));
        if (preLangId == 0)
            isUsingEng = false;  // 0 - zh
        else if (preLangId == 1)
            isUsingEng = true;
        else
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        // The system 12/24-hour setting picks the format; an unset value (null) is treated as
        // 12-hour.
        String strTime_12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if(strTime_12_24 == null)
            strTime_12_24 = "12";
        isUsing24Hour = strTime_12_24.equals("24");
        // 24-hour gives e.g. 14:05; 12-hour English gives 02:05 plus the AM/PM marker; 12-hour
        // Chinese puts the marker first and takes its text from Locale.CHINESE.
        SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
        if (!isUsing24Hour) {
            if (isUsingEng) {
                sdfTitleDate = new SimpleDateFormat("hh:mm aa");
            } else
                sdfTitleDate = new SimpleDateFormat("aa hh:mm", Locale.CHINESE);

        }

        String strLastUpdate = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", "");
        if (strLastUpdate != null && strLastUpdate != "") {

            // Drops everything up to the first colon plus one more character: for a stored label
            // such as "Updated: 14:05", indexOf(':') is 7, so the substring starts at 9 and yields
            // "14:05". With no colon, indexOf gives -1 and the substring starts at index 1.
            try {
                // if time report showed is the same as now, too frequent, no update
                strLastUpdate = strLastUpdate.substring(strLastUpdate.indexOf(":") + 2, strLastUpdate.length());
                if (strLastUpdate.equals(sdfTitleDate.format(Calendar.getInstance().getTime())))
                    rtnValue = true;
            } catch (Exception e) {
                rtnValue = false;
            }
        } else
            rtnValue = false;
        return rtnValue;

    }


    /**
     * A rate of zero or more sets a repeating ELAPSED_REALTIME alarm whose first trigger is now,
     * so the service starts right away and then every updateRate ms; this alarm type does not wake
     * a sleeping device. Setting it again with an equal PendingIntent replaces the earlier alarm
     * instead of adding one.
     */
    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
        PendingIntent newPendingRefresh = makeControlPendingIntent(context, ACTION_WIDGET_REFRESH,appWidgetId);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (updateRate >= 0) {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newPendingRefresh);
        }
        else {
            // Matches the scheduled alarm because makeControlPendingIntent builds an equal
            // PendingIntent for the same id and action.
            alarms.cancel(newPendingRefresh);
        }
    }

    /**
     * Every branch uses request code 0, so the data Uri, which embeds the command and the id, is
     * what keeps the PendingIntents of different widgets and commands apart. Without it
     * FLAG_UPDATE_CURRENT would overwrite the extras of one shared intent, and a cancel would hit
     * every widget.
     */
    public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
        PendingIntent pi;
        Intent active;

        if (command.equals(ACTION_WIDGET_REFRESH)) {
            active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            // Tags the refresh with this provider's layout type "21", under a key that also
            // carries the id.
            active.putExtra("HKDW_WIDGET_TYPE" + appWidgetId, "21");
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            pi = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if (command.equals(ACTION_WIDGET_SETTINGS)) {
            active = new Intent(context, WidgetSetting.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            pi = PendingIntent.getActivity(context,0,active,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  {  // launch the app
            // Any other command, including ACTION_WIDGET_LAUNCH_MAIN, opens the main
            // HKDistrictWeather activity for this widget.
            active = new Intent(context, HKDistrictWeather.class);
            active.setAction(command);
            active.putExtra("appWidgetId", appWidgetId);
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            pi =PendingIntent.getActivity(context,0,active,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

}
