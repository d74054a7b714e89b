/*
 * Builds the ongoing weather notification each time the alarm starts the service, then stops
 * itself. With a network, getWeather reads language and unit preferences into static fields and
 * loads matching resource strings. It then picks the district from the current location or the
 * default id, formats temperatures and humidity, stores the text in preferences and posts it.
 * Without a network it reposts the stored text only on a boot start, and otherwise posts nothing.
 * getSetting must run before setLang, because setLang reads isUsingEng and patchHKChar.
 */
package talririx.android.apps.hkdistictweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.util.Locale;

public class WeatherNotificationService extends Service {
	/**
	 * Static state shared by getWeather and its helpers across service starts. loadWeatherInfo
	 * also fills the three texts and icon.
	 */
	private static CharSequence tickerText, contentTitle, contentText;
	private static int icon;
	private static boolean isUsingEng, useUnitC, patchHKChar;
	private static String strDefault="-", strdegree, strHumHead, strADistrict[];
	private static SharedPreferences settings;
	Intent curIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	// Any exception while reading the extra or fetching the weather is caught, so
    	// super.onStart and stopSelf still run.
    	try {
    		boolean isBoot = intent.getExtras().getBoolean("START_MODE",false);
    		getWeather(getApplicationContext(),isBoot);
    	} catch (Exception e) {
    	}
        super.onStart(intent, startId);
        stopSelf();
    }
    
    private static int getWeather(Context context, boolean isBoot) {
    	// Stays 1 when there is no connection, and otherwise becomes whatever getAllInfo returns.
    	int rc=1;
        if (hasConnection(context)) {
        	getSetting(context); 
        	setLang(context);
		    LocationInfo myLocation = new LocationInfo(context);
	        Location currentLocation = myLocation.getLocation(-1);
	        District district;
	        // If no location is available, the default district id from HKDistrictWeather is used
	        // instead.
	        if (currentLocation!=null) {
	        	district = new District(context, currentLocation,isUsingEng);
	        } else {
	        	district = new District(context, HKDistrictWeather.DEFAULT_LOCATION_ID,isUsingEng);
	        }
            rc = district.getAllInfo(context,false);
            icon = district.getNotificationWeatherIconId();
            float temp = district.getCurrentTemp(useUnitC);
            float tempL = district.getTempL(useUnitC);
            float tempH = district.getTempH(useUnitC);
            float hum = district.getHumidity();
            
            // create notification info
	        String unit;
	        // useUnitC follows preUnit: 0 gives Celsius values from the district getters, and any
	        // other value gives F.
	        if (useUnitC) unit = "C";
	        else unit = "F";
	        String stemp,stempL, stempH, shum;
	        // DEFAULT_INT marks a missing reading. The district default is then shown in
	        // parentheses, or "-" if that is missing too. For example, 25.3 gives "25.3" +
	        // strdegree + "C".
	        if (temp == District.DEFAULT_INT) {
	        	if (district.getDefaultTemp(useUnitC) == District.DEFAULT_INT) {
	        		stemp =strDefault;
	        	} else {
	        		stemp = "("+ district.getDefaultTemp(useUnitC) +  strdegree + unit + ")";
	        	}
	        } else{
	        	stemp=  temp +  strdegree + unit;
	        }
	        if (tempL == District.DEFAULT_INT) {
	        	if (district.getDefaultTempL(useUnitC) == District.DEFAULT_INT) {
	        		stempL =strDefault;
	        	} else {
	        		stempL = "("+ district.getDefaultTempL(useUnitC) + strdegree + unit + ")";
	        	}
	        } else{
	        	stempL=  tempL +  strdegree + unit;
	        }
	        if (tempH == District.DEFAULT_INT) {
	        	if (district.getDefaultTempH(useUnitC) == District.DEFAULT_INT) {
	        		stempH =strDefault;
	        	} else {
	        		stempH = "("+ district.getDefaultTempH(useUnitC) + strdegree + unit + ")";
	        	}
	        } else{
	        	stempH=  tempH +  strdegree + unit;
	        }	        
	        if (hum == District.DEFAULT_INT) {
	        	if (district.getDefaultHumidity() == District.DEFAULT_INT) {
	        		shum =strDefault;
	        	} else {
	        		shum = "("+ district.getDefaultHumidity() + "%" +")";
	        	}
	        } else{
	        	shum=  hum +  "%"; 
	        }
	        String con;
	        if (isUsingEng) {
	        	con=district.getConditionE();
	        } else {
	        	con=district.getConditionC();
	        }
	        
        	// Ticker and title are the same string: district name, formatted temperature and
        	// condition joined by spaced dashes. The name comes from the array setLang picked,
        	// indexed by district id.
        	tickerText = strADistrict[district.getDistrictId()] +" - "+stemp + " - " + con;
        	contentTitle = tickerText;
        	// With tempL 20.0, tempH 27.5 and hum 80.0, this reads 20.0, strdegree and unit, a
        	// dash, 27.5, strdegree and unit, then a semicolon, the humidity header and 80.0%.
        	contentText = stempL+"-"+stempH + "; " +strHumHead +  shum;
            // Saving before posting keeps the stored copy in step with what is shown, so a later
            // offline boot start reposts the latest text.
            saveWeatherInfo(context, icon, tickerText, contentTitle, contentText);
            sendNotifcation(context, icon, tickerText, contentTitle, contentText);
        } else if (isBoot){
        	 // If nothing was ever saved, icon is 0 and all three texts are empty.
        	 loadWeatherInfo(context);
             sendNotifcation(context, icon, tickerText, contentTitle, contentText);
        }
        return rc;
    }

    private static void sendNotifcation(Context context, int icon, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText) {
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(context,HKDistrictWeather.class);
        // Tapping the notification opens the HKDistrictWeather activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new  Notification(icon, tickerText, when);
        notification.setLatestEventInfo(context,contentTitle, contentText,contentIntent);
        notification.flags = Notification.FLAG_ONGOING_EVENT;  // non cancelable
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel first
        mManager.cancel(20111030);
        // cancelNotifcation uses the same fixed id, so each post replaces the previous
        // notification instead of adding another.
        mManager.notify(20111030, notification);
    }

    public static void cancelNotifcation(Context context) {
    	NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(20111030);
    }

    public static boolean hasConnection(Context context) {
    	boolean result=false;
        ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting.
        if (connec.getActiveNetworkInfo() != null) {
        	result = connec.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return result;
    }
	 /**
	  * The keys here must match loadWeatherInfo. commit writes them synchronously before the
	  * notification is posted.
	  */
	 private static void saveWeatherInfo(Context context, int icon, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText){
	   	 settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	   	 SharedPreferences.Editor editor = settings.edit();
	   	 editor.putInt("preNotIcon", icon);
	   	 editor.putString("preNotTickerText", (String) tickerText);
	   	 editor.putString("preNotContentTitle", (String) contentTitle);
	   	 editor.putString("preNotContentText", (String) contentText);
	   	 editor.commit();
	 }
	 private static void loadWeatherInfo(Context context){
	   	 settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	   	 icon = settings.getInt("preNotIcon", 0);
	   	 tickerText= settings.getString("preNotTickerText", "");
	   	 contentTitle= settings.getString("preNotContentTitle", "");
	   	 contentText = settings.getString("preNotContentText", "");
	 }
	 
	 private static void getSetting(Context context){
		 settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
	     // preLang 0 forces non-English and 1 forces English. Minus 1 or any other value follows
	     // the device locale, which counts as English when it starts with en.
	     int preLangId= settings.getInt("preLang", -1);
	     if (preLangId ==0) {
	         isUsingEng=false;
	     } else if (preLangId ==1){
	         isUsingEng=true;
	     } else {
	         isUsingEng = Locale.getDefault().toString().startsWith("en");
	     }
	     patchHKChar=settings.getBoolean("prePatchHKChar", false);
	     int preUnit= settings.getInt("preUnit", 0);
	     if (preUnit ==0) {
	         useUnitC=true;
	     } else {
	         useUnitC=false;
	     }
	 }

	 private static void setLang(Context context) {
	    	Resources res=context.getResources();
	    	strdegree = res.getString(R.string.G_content_degree);
	        if (isUsingEng) {
	        	strADistrict = res.getStringArray(R.array.E_DistrictName);
	        	strHumHead=res.getString(R.string.E_header_Humidity);
	        } else {
	        	// patchHKChar true takes C_DistrictName, and false takes C_DistrictName_HK.
	        	if (patchHKChar) {
	    	       	strADistrict = res.getStringArray(R.array.C_DistrictName);
	        	} else
	        	{
	        		strADistrict = res.getStringArray(R.array.C_DistrictName_HK);
	        	}
	        	strHumHead=res.getString(R.string.C_header_Humidity);
	        }
	    }

}
