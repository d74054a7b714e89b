/*
 * Drives a widget size that shows a clock as well as weather. Each widget gets two alarms: a
 * weather refresh on the elapsed clock and a once-a-minute clock tick on wall-clock time, both
 * starting the widget service with different type tags. onUpdate cancels unconfirmed widgets
 * through onDeleted and schedules confirmed ones unless the stored update time already equals the
 * current minute. The four-argument setAlarm always resets the clock alarm, then re-arms it or
 * stops the service depending on isDelete. makeControlPendingIntent also builds the intent that
 * launches a user-chosen app, read from settings.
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

public class HKDistrictWeatherWidget42 extends AppWidgetProvider{
	    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
	    public static String ACTION_WIDGET_CLOCK = "talririx.android.apps.hkdistictweather.ActionReceiverClock";
	    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
	    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
	    public static String ACTION_WIDGET_CUSTOM_APP = "talririx.android.apps.hkdistictweather.ActionCustomApp";
	    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
	    /**
	     * 30 * 60 * 1000 = 1,800,000 ms, used when the widget has no preUpdatePeriod.
	     */
	    public static int WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000; //30 minutes
	    /**
	     * 60,000 ms, the clock period and the boundary that the first tick is aligned to.
	     */
	    public static int CLOCK_UPDATE_INTERVAL = 60 * 1000; // 1 minute 
	    /**
	     * During the first 120,000 ms of uptime, auto-update off does not stop onUpdate from
	     * scheduling a refresh.
	     */
	    public static int BOOTUP_TIME = 2 * 60 * 1000; //2 minutes
	    
	    /**
	     * Set by onUpdate and by the custom-app branch, and read by autoTooFrequent.
	     */
	    private static SharedPreferences settings;
	    
	    @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    	settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	    	
	        for (int appWidgetId : appWidgetIds) {
	        	if(!settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {	        		
	        		onDeleted(context, new int[]{ appWidgetId });
	        	
	        	}else{
        			if (!autoTooFrequent(appWidgetId, context)) //auto update too frequent, so don't need update
			        	if(!(settings.getBoolean("preAutoUpdate" + appWidgetId, true)) && SystemClock.uptimeMillis() >= BOOTUP_TIME){
    						setAlarm(context, appWidgetId, -1);
    					}else{
    						setAlarm(context, appWidgetId, 
    								settings.getInt("preUpdatePeriod"+appWidgetId, 
    										WIDGET_UPDATE_INTERVAL));
			        	}
	        	}
	        }	        
	        super.onUpdate(context, appWidgetManager, appWidgetIds);
	    }
	    
	    @Override
	    public void onDisabled(Context context) {
	    	context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
	         super.onDisabled(context);
	    }
	    
	    @Override
		public void onDeleted(Context context, int[] appWidgetIds) {
	    	for (int appWidgetId : appWidgetIds) 
	    		setAlarm(context, appWidgetId, -1, true);
	    	super.onDeleted(context, appWidgetIds);
	    }
	    
	    // True when the widget's last update time equals the current minute
	    private boolean autoTooFrequent(int appWidgetId, Context context){
    		boolean timeTooFrequency;

    		boolean engSetting;

    		// The widget's own preLang wins, then the global one. Without either, a locale
    		// starting with "en" means English.
    		int preLangId = settings.getInt("preLang"+appWidgetId, settings.getInt("preLang", -1));
    		if (preLangId == 0){
    			engSetting = false;
    		}else if(preLangId == 1){
    			engSetting = true;
    		}else{
    			engSetting = Locale.getDefault().toString().startsWith("en");
    		}
    		
    		// A null TIME_12_24 is treated as "12", so the 12-hour patterns apply.
    		String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

            if (timeFormat == null) timeFormat = "12";
        
    		boolean is24hr = timeFormat.equals("24");
    		
    		SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
    		if(!is24hr){
   				if (engSetting)
   					sdfTitleDate = new SimpleDateFormat("hh:mm aa");
    			else
    				sdfTitleDate = new SimpleDateFormat("aa hh:mm",Locale.CHINESE);
    		}

    		String lastUpdate = settings.getString("widgetContent" + appWidgetId + "strLastUpdate", ""); 

    		timeTooFrequency = false;
    		if (lastUpdate != null && lastUpdate != ""){

    			try {
    				// Everything through the first colon plus one character is cut: "X: 14:05"
    				// leaves "14:05". If nothing follows the colon, substring throws and the
    				// method returns false.
    				lastUpdate = lastUpdate.substring(lastUpdate.indexOf(":")+2, lastUpdate.length());
    				timeTooFrequency = lastUpdate.equals(sdfTitleDate.format(Calendar.getInstance().getTime())); 
    			}catch (Exception ex){
    				timeTooFrequency = false;
    			}

    		}

    		return timeTooFrequency;
    	}

	    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
	    	// Callers that only reschedule keep the clock alarm running.
	    	setAlarm(context, appWidgetId, updateRate, false);
	    }
	    
	    public static void setAlarm(Context context, int appWidgetId, int updateRate, boolean isDelete) {
	    	PendingIntent pendingRefresh = makeControlPendingIntent(context, ACTION_WIDGET_REFRESH, appWidgetId);
	    	PendingIntent pendingColck = makeControlPendingIntent(context, ACTION_WIDGET_CLOCK, appWidgetId);
	    	AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    	
	    	// Cancelling first guarantees that at most one clock alarm exists per widget, whether
	    	// it is re-armed or not.
	    	alarms.cancel(pendingColck); //cancel previous setting

        	if (!isDelete){
        		// align the clock alarm to the start of the next minute
            	long firstTime = System.currentTimeMillis();
     			// Rounds up to the next whole minute. With now = 1,000,030,500 the remainder is
     			// 10,500, so the first tick is at 1,000,080,000. An exact boundary moves a full
     			// minute ahead.
     			firstTime += CLOCK_UPDATE_INTERVAL - firstTime % CLOCK_UPDATE_INTERVAL;
	    		// RTC follows wall-clock time and does not wake the device, so ticks arrive once
	    		// it is awake.
	    		alarms.setRepeating(AlarmManager.RTC, firstTime, 
	                CLOCK_UPDATE_INTERVAL, pendingColck);
        	} else{
    	    	context.stopService(new Intent(context, HKDistrictWeatherWidgetService.class));
        	}
    	    
	    	// A non-negative rate starts the weather refresh now and repeats every updateRate ms.
	    	// A negative rate cancels it.
	    	if(updateRate>=0 )
	    		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
	    			    updateRate, pendingRefresh);
	    	else
	    		alarms.cancel(pendingRefresh);
	    }
	    
	    
	    public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
	    	PendingIntent pi = null;
	    	Intent active = null;
	    	
			if (command.equals(ACTION_WIDGET_REFRESH)) { 
		        active = new Intent(context, HKDistrictWeatherWidgetService.class); 
	        	active.setAction(command);
	        	active.putExtra("appWidgetId", appWidgetId);
	            // The "42w" and "42c" tags tell the shared service whether a weather refresh or a
	            // clock tick started it.
	            active.putExtra("HKDW_WIDGET_TYPE"+appWidgetId, "42w");
	            
	       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
	       		active.setData(data);             		
	       		
	            pi = PendingIntent.getService(context, 0 /* no requestCode */, active, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (command.equals(ACTION_WIDGET_CLOCK)) { 
		        active = new Intent(context, HKDistrictWeatherWidgetService.class); 
	        	active.setAction(command);
	        	active.putExtra("appWidgetId", appWidgetId);
	            active.putExtra("HKDW_WIDGET_TYPE"+appWidgetId, "42c");
	            
	       		// The command differs from the refresh URI, so the clock PendingIntent stays
	       		// separate from the refresh one for the same widget.
	       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
	       		active.setData(data);             		
	       		
	            pi = PendingIntent.getService(context, 0 /* no requestCode */, active, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (command.equals(ACTION_WIDGET_CUSTOM_APP)){
				//handle custom event here

				settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);

				// stored as "package||activity"
				String timeApp = settings.getString("preClockApp" + appWidgetId, "");
				if (!timeApp.equals("")){
					// The stored value must contain "||": "a.b||a.b.Main" gives package "a.b" and
					// class "a.b.Main". The launcher intent carries no widget data, so widgets
					// that picked the same app share one PendingIntent.
					Intent timeAppIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(timeApp.substring(0, timeApp.indexOf("||")), timeApp.substring(timeApp.indexOf("||")+2)));
					pi = PendingIntent.getActivity(context, 0, timeAppIntent, 0);
				}else{
					// With no app chosen, null is returned, so callers must allow for no tap
					// action.
					pi = null;
				}
			}else if (command.equals(ACTION_WIDGET_SETTINGS)) { 
		            active = new Intent(context, WidgetSetting42.class);	
		        	active.setAction(command);
		        	active.putExtra("appWidgetId", appWidgetId);
		            
		       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
		       		active.setData(data);       		
		            pi = PendingIntent.getActivity(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
			}else {
		            active = new Intent(context, HKDistrictWeather.class);	
		        	active.setAction(command);
		        	active.putExtra("appWidgetId", appWidgetId);
		            
		       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweather" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
		       		active.setData(data);        		
		       		
		            pi = PendingIntent.getActivity(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
			}
	        
	        return pi;
		}
	    
}
