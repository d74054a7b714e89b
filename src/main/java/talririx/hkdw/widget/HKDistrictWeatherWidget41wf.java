/*
 * Keeps one refresh alarm per widget for this forecast widget size and builds the PendingIntents
 * behind its alarms and taps, including one that opens a dialog with forecast text. onUpdate walks
 * the widget ids. Unconfirmed widgets have their alarm cancelled through onDeleted. Confirmed ones
 * get a repeating service alarm unless autoTooFrequent finds their last update stamped with the
 * current minute. autoTooFrequent reads the static settings field that onUpdate loads, so it
 * relies on onUpdate running first.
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

public class HKDistrictWeatherWidget41wf extends AppWidgetProvider{
	    public static String ACTION_WIDGET_REFRESH = "talririx.android.apps.hkdistictweather.ActionReceiverRefresh";
	    public static String ACTION_WIDGET_SETTINGS = "talririx.android.apps.hkdistictweather.ActionReceiverSettings";
	    public static String ACTION_WIDGET_LAUNCH_MAIN = "talririx.android.apps.hkdistictweather.ActionReceiverMainApp";
	    public static String HKDISTRICT_WEATHER_WIDGET_UPDATE = "talririx.android.apps.hkdistictweather.ActionReceiverCustomUpdate";
	    
	    public static String ACTION_SHOW_DESC = "talririx.android.apps.hkdistictweather.ActionReceiverShowDesc";     
	    /**
	     * Default refresh period: 30 * 60 * 1000 = 1,800,000 ms, used when preUpdatePeriod is
	     * absent.
	     */
	    public static int WIDGET_UPDATE_INTERVAL = 30 * 60 * 1000; //30 minutes
	    /**
	     * Before 120,000 ms of uptime, onUpdate schedules refreshes even for widgets with
	     * auto-update off.
	     */
	    public static int BOOTUP_TIME = 2 * 60 * 1000; //2 minutes
	    
	    /**
	     * Assigned only in onUpdate and shared across instances.
	     */
	    private static SharedPreferences settings;
	    
	 
	    @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    	settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	    	
	        for (int appWidgetId : appWidgetIds) {
	        	// A missing preConfirmWidget flag reads as false, so the widget's alarm is
	        	// cancelled.
	        	if(!settings.getBoolean("preConfirmWidget" + appWidgetId, false)) {	        		
	        		onDeleted(context, new int[]{ appWidgetId });
	        	
	        	}else{
	        		// Without braces the else pairs with the inner if, so a true result here
	        		// leaves any existing alarm untouched.
	        		if(!autoTooFrequent(appWidgetId, context)) 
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
	    		setAlarm(context, appWidgetId, -1);
	    	super.onDeleted(context, appWidgetIds);
	    }

	    // True when the widget's last update time equals the current minute
	    private boolean autoTooFrequent(int appWidgetId, Context context){
    		boolean engSetting;
    		boolean timeTooFrequency;

    		// The per-widget language falls back to the global preLang and then to -1. With -1,
    		// the device locale decides.
    		int preLangId = settings.getInt("preLang"+appWidgetId, settings.getInt("preLang", -1));
    		if (preLangId == 0){
    			engSetting = false;
    		}else if(preLangId == 1){
    			engSetting = true;
    		}else{
    			engSetting = Locale.getDefault().toString().startsWith("en");
    		}
    		
    		String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

            if (timeFormat == null) timeFormat = "12";
        
    		boolean is24hr = timeFormat.equals("24");
    		
    		// Formats: 24-hour "14:05", English 12-hour "02:05 PM", otherwise the Chinese am/pm
    		// marker followed by the time.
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
    				// Everything through the first colon and the next character is dropped: "X:
    				// 14:05" becomes "14:05". A string ending in a colon throws, and the catch
    				// treats it as not too frequent.
    				lastUpdate = lastUpdate.substring(lastUpdate.indexOf(":")+2, lastUpdate.length());
    				timeTooFrequency = lastUpdate.equals(sdfTitleDate.format(Calendar.getInstance().getTime())); 
    			}catch (Exception ex){
    				timeTooFrequency = false;
    			}
    		}

    		return timeTooFrequency;
    	}

	    public static void setAlarm(Context context, int appWidgetId, int updateRate) {
	    	// The description is irrelevant for a refresh intent, so null is passed.
	    	PendingIntent pendingRefresh = makeControlPendingIntent(context, ACTION_WIDGET_REFRESH, appWidgetId, null);
	    	AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    	// Zero or more replaces the widget's alarm with one firing immediately and then every
	    	// updateRate ms on the non-waking elapsed clock. A negative rate cancels it.
	    	if(updateRate>=0 )
	    		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
	    			    updateRate, pendingRefresh);
	    	else
	    		alarms.cancel(pendingRefresh);
	    }
	    
	    
	    public static PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId, String description) {
	    	PendingIntent pi = null;
	    	Intent active = null;
	    	
			if (command.equals(ACTION_WIDGET_REFRESH)) { 
		        active = new Intent(context, HKDistrictWeatherWidgetService.class); 
	        	active.setAction(command);
	        	active.putExtra("appWidgetId", appWidgetId);
	            active.putExtra("HKDW_WIDGET_TYPE"+appWidgetId, "41wf");
	            
	       		// Extras do not count toward Intent equality, so the command and widget id in this
	       		// URI give each widget its own PendingIntent.
	       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
	       		active.setData(data);        		
	       		
	            pi = PendingIntent.getService(context, 0 /* no requestCode */, active, PendingIntent.FLAG_UPDATE_CURRENT);
			}else if (command.equals(ACTION_SHOW_DESC)) {
		            active = new Intent(context, ForecastDialog.class);	
		        	active.setAction(command);
		        	active.putExtra("appWidgetId", appWidgetId);
		        	active.putExtra("HKDW_FORECAST_DESC" + appWidgetId, description);	            
		            active.putExtra("HKDW_WIDGET_TYPE"+appWidgetId, "41wf_desc");
		       		// This URI uses the same scheme as refresh but a different command, so the
		       		// dialog intent stays distinct from the refresh intent.
		       		Uri data = Uri.withAppendedPath(Uri.parse("hkdistrictweatherwidget" + "://widget/id/#"+command+appWidgetId), String.valueOf(appWidgetId));
		       		active.setData(data);       		
		            pi = PendingIntent.getActivity(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);  
			}else if (command.equals(ACTION_WIDGET_SETTINGS)) { 
		            active = new Intent(context, WidgetSetting41wf.class);	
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
