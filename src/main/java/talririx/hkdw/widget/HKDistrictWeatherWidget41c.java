/*
 * Drives the "41c" widget, which pairs the periodic weather refresh with a once-a-minute clock
 * alarm, both sent to the same service. onUpdate opens the shared preferences and, for each
 * confirmed widget not updated in the current minute, calls setAlarm. setAlarm always re-aligns
 * the clock alarm to the next whole minute and starts or cancels the refresh alarm. onDeleted
 * passes isDelete so the clock alarm is cancelled and the service stopped.
 * makeControlPendingIntent also builds taps for settings, the main app, and a user-chosen clock
 * app.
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

public class HKDistrictWeatherWidget41c extends AppWidgetProvider {

    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
    /**
     * Command for the per-minute clock alarm; its intent goes to the same service as refresh but
     * with its own data Uri.
     */
    public static String ACTION_WIDGET_CLOCK = "talririx.android.apps.hkdistictweather.ActionReceiverClock";
    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
    /**
     * Opens the app stored in preClockApp for the widget; this can yield null.
     */
    public static String ACTION_WIDGET_CUSTOM_APP = "talririx.android.apps.hkdistictweather.ActionCustomApp";
    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
    public static int WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000;
    /**
     * Clock alarm period, 60,000 ms; also the unit used to round the first trigger up to a whole
     * minute.
     */
    public static int CLOCK_UPDATE_INTERVAL = 60 * 1000;
    public static int BOOTUP_TIME = 2 * 60 * 1000;
    /**
     * Static here, so the value stored by onUpdate or by the custom-app branch of
     * makeControlPendingIntent is shared by every instance and by the static methods.
     */
    private static SharedPreferences settings;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            
            int appWidgetId = appWidgetIds[i];
            if (settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {
                // When the update label already shows this minute, setAlarm is skipped, so neither
                // the clock nor the refresh alarm is touched.
                if (!autoTooFrequent(appWidgetId,context)) {
                    //auto - update?
                    if (settings.getBoolean("preAutoUpdate" + appWidgetId,true) || SystemClock.uptimeMillis() < BOOTUP_TIME) {
                        // The three-argument setAlarm reschedules the clock alarm as well as the
                        // refresh alarm.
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
        // Runs after the last 41c instance is removed and stops the shared widget service.
        Intent intent = new Intent(context, HKDistrictWeatherWidgetService.class);
        context.stopService(intent);
        super.onDisabled(context);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
        for (int appWidgetId : appWidgetIds) {
            // isDelete true cancels the clock alarm without rescheduling it and stops the service
            // before the refresh alarm is cancelled.
            setAlarm(context,appWidgetId, -1,true);
        }
        super.onDeleted(context, appWidgetIds);

    }



    /**
     * Compares the time text after the first colon of the stored label with the current time in
     * the widget's chosen format; equality means this minute is already shown. No label or any
     * exception yields false.
     */
    private boolean autoTooFrequent(int appWidgetId,Context context) {
        boolean rtnValue = false;
        boolean isUsingEng;
        boolean isUsing24Hour;
        // Falls back from the per-widget language to the global preLang, then to -1, which means
        // device locale.
        int preLangId = settings.getInt("preLang" + appWidgetId,settings.getInt("preLang",-1));
        if (preLangId == 0)
            isUsingEng = false;  // 0 - zh
        else if (preLangId == 1)
            isUsingEng = true;
        else
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        // Null is treated as 12-hour, so only an explicit "24" selects HH:mm.
        String strTime_12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if(strTime_12_24 == null)
            strTime_12_24 = "12";
        isUsing24Hour = strTime_12_24.equals("24");
        SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
        if (!isUsing24Hour) {
            if (isUsingEng) {
                sdfTitleDate = new SimpleDateFormat("hh:mm aa");
            } else
                sdfTitleDate = new SimpleDateFormat("aa hh:mm", Locale.CHINESE);

        }

        String strLastUpdate = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", "");
        if (strLastUpdate != null && strLastUpdate != "") {

            // For "Updated: 14:05" the first colon is at 7, so text from index 9, "14:05", is
            // compared with the formatted current time.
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
     * Keeps the clock running: delegates with isDelete false.
     */
    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
        setAlarm(context,appWidgetId, updateRate,false);
    }

    public static void setAlarm(Context context, int appWidgetId, int updateRate,boolean isDelete) {
        PendingIntent newPendingRefresh = makeControlPendingIntent(context, ACTION_WIDGET_REFRESH,appWidgetId);
        PendingIntent newPendingColck = makeControlPendingIntent(context, ACTION_WIDGET_CLOCK, appWidgetId);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelled first in both paths, so a later setRepeating never stacks on an older clock
        // alarm.
        alarms.cancel(newPendingColck);
        if (!isDelete) {
            // align the clock alarm to the start of the next minute
            long firstTime = System.currentTimeMillis();
            // Rounds up to the next minute boundary: at 1,000,012,345 ms the remainder is 52,345,
            // so 7,655 is added and the first tick is 1,000,020,000. A time already on a boundary
            // moves a full minute ahead.
            firstTime += CLOCK_UPDATE_INTERVAL - firstTime % CLOCK_UPDATE_INTERVAL;
            // RTC follows the wall clock and does not wake the device; the tick repeats every
            // 60,000 ms.
            alarms.setRepeating(AlarmManager.RTC, firstTime, CLOCK_UPDATE_INTERVAL, newPendingColck);
        } else
            context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
        // Refresh alarm: zero or more starts it now and repeats every updateRate ms; negative
        // cancels it.
        if (updateRate >= 0) {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate, newPendingRefresh);
        }
        else {
            alarms.cancel(newPendingRefresh);
        }
    }

    /**
     * Refresh and clock intents share a scheme and request code 0, so the command and id in the
     * data Uri keep them apart. The custom-app branch returns null when no app is stored, so
     * callers must handle null.
     */
    public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
        PendingIntent resultIntent;
        Intent active;

        if (command.equals(ACTION_WIDGET_REFRESH)) {
            active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            // The refresh alarm tags its intent "41w" while the clock alarm tags "41c", which lets
            // the service tell the two apart for the same id.
            active.putExtra("HKDW_WIDGET_TYPE" + appWidgetId, "41w");
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget41c" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            resultIntent = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if (command.equals(ACTION_WIDGET_CLOCK)) {
            active = new Intent(context, HKDistrictWeatherWidgetService.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            active.putExtra("HKDW_WIDGET_TYPE" + appWidgetId, "41c");
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget41c" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            resultIntent = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if (command.equals(ACTION_WIDGET_CUSTOM_APP)) {
            // Loads preferences here too, since this static path can run before onUpdate has set
            // the field.
            settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
            // stored as "package||activity"
            String timeApp = settings.getString("preClockApp"+appWidgetId,"");
            // The stored value must contain "||": the part before it is the package, the part
            // after it the activity; with no "||", indexOf returns -1 and substring(0, -1) throws.
            if (!timeApp.equals("")) {
                Intent timeAppIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(timeApp.substring(0,timeApp.indexOf("||")),timeApp.substring(timeApp.indexOf("||")+2)));
                // This intent carries no data Uri, so it is told apart from others only by its
                // component.
                resultIntent =PendingIntent.getActivity(context,0,timeAppIntent,0);
            } else
                resultIntent = null;
        }
        else if (command.equals(ACTION_WIDGET_SETTINGS)) {
            // The settings button opens WidgetSetting41c for this widget.
            active = new Intent(context, WidgetSetting41c.class);
            active.setAction(command);
            active.putExtra("appWidgetId",appWidgetId);
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            resultIntent = PendingIntent.getActivity(context,0,active,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else  {  // launch main app
            // Any other command, including ACTION_WIDGET_LAUNCH_MAIN, opens the main activity.
            active = new Intent(context, HKDistrictWeather.class);
            active.setAction(command);
            active.putExtra("appWidgetId", appWidgetId);
            Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" +
                    "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
            active.setData(data);
            resultIntent =PendingIntent.getActivity(context,0,active,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return resultIntent;
    }

}
