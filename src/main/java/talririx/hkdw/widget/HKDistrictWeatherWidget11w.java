/*
 * Schedules a repeating refresh alarm for each instance of the "11w" widget and builds the
 * PendingIntents its alarm and taps use. onUpdate opens the shared preferences. For each confirmed
 * widget it skips work when autoTooFrequent finds the stored update label already at the current
 * minute; otherwise it calls setAlarm with the stored period, or cancels when auto-update is off.
 * Unconfirmed ids are routed to onDeleted, which cancels their alarm. Only refresh and launch-main
 * intents are built here.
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

public class HKDistrictWeatherWidget11w extends AppWidgetProvider {

    /**
     * Refresh action starts the service; any other action string passed to
     * makeControlPendingIntent, this launch action included, opens the main app.
     */
    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
    /**
     * 1,800,000 ms (30 minutes), the fallback when preUpdatePeriod is not stored for a widget.
     */
    public static int WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000;
    /**
     * During the first 120,000 ms of uptime the alarm is set even with auto-update turned off.
     */
    public static int BOOTUP_TIME = 2 * 60 * 1000;
    /**
     * Filled in by onUpdate before autoTooFrequent reads it; calling autoTooFrequent first would
     * dereference null.
     */
    private SharedPreferences settings;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            
            int appWidgetId = appWidgetIds[i];
            // Confirmed widgets get an alarm; others have any leftover alarm cancelled through
            // onDeleted.
            if (settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {
                // If an update already shows the current minute, the alarm is neither set nor
                // cancelled.
                if (!autoTooFrequent(appWidgetId,context)) {
                    //auto - update?
                    if (settings.getBoolean("preAutoUpdate" + appWidgetId,true) || SystemClock.uptimeMillis() < BOOTUP_TIME) {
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
        // Called after the last 11w instance is removed; stops the service started by the refresh
        // alarms.
        Intent intent = new Intent(context, HKDistrictWeatherWidgetService.class);
        context.stopService(intent);
        super.onDisabled(context);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
        for (int appWidgetId : appWidgetIds) {
            setAlarm(context,appWidgetId, -1);
        }
        super.onDeleted(context, appWidgetIds);

    }


    /**
     * True only when the text after the first colon of the stored label equals the current time in
     * the format the widget would use; empty labels and exceptions give false.
     */
    private boolean autoTooFrequent(int appWidgetId,Context context) {
        boolean rtnValue = false;
        boolean isUsingEng;
        boolean isUsing24Hour;
        // A per-widget language wins over the global preLang; 0 is Chinese, 1 English, anything
        // else follows the device locale.
        int preLangId = settings.getInt("preLang" + appWidgetId,settings.getInt("preLang",-1));
        if (preLangId == 0)
            isUsingEng = false;  // 0 - zh
        else if (preLangId == 1)
            isUsingEng = true;
        else
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        // A null TIME_12_24 setting counts as 12-hour.
        String strTime_12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if(strTime_12_24 == null)
            strTime_12_24 = "12";
        isUsing24Hour = strTime_12_24.equals("24");
        // Replaced by an English or Chinese 12-hour pattern unless the device uses 24-hour time.
        SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
        if (!isUsing24Hour) {
            if (isUsingEng) {
                sdfTitleDate = new SimpleDateFormat("hh:mm aa");
            } else
                sdfTitleDate = new SimpleDateFormat("aa hh:mm", Locale.CHINESE);

        }

        String strLastUpdate = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", "");
        if (strLastUpdate != null && strLastUpdate != "") {

            // The substring starts two characters past the first colon, skipping the colon and the
            // character after it; "Updated: 09:30" yields "09:30".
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
     * Non-negative rates start a repeating ELAPSED_REALTIME alarm that fires immediately and then
     * every updateRate ms; negative rates cancel it. Rescheduling with an equal PendingIntent
     * replaces the previous alarm.
     */
    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
        PendingIntent newPendingRefresh = makeControlPendingIntent(context, ACTION_WIDGET_REFRESH,appWidgetId);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (updateRate >= 0) {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newPendingRefresh);
        }
        else {
            alarms.cancel(newPendingRefresh);
        }
    }

    /**
     * Request code 0 is shared, so the data Uri holding command and id is what makes each widget's
     * PendingIntent distinct for FLAG_UPDATE_CURRENT and for cancel.
     */
    public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
        PendingIntent pi;
        Intent active;

        if (command.equals(ACTION_WIDGET_REFRESH)) {
            active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            // Marks the refresh as coming from the "11w" layout.
            active.putExtra("HKDW_WIDGET_TYPE" + appWidgetId, "11w");
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            pi = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  {  // launch the app
            // Every non-refresh command lands here and opens the main activity.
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
