/*
 * Runs one warning check per start and then stops itself. It loads the language and the chosen
 * warning ids from the HK_DISTRICT_WEATHER preferences into static fields. With a network it asks
 * Warning for fresh warning info; without one it re-checks notifications against the stored ids.
 */
package talririx.android.apps.hkdistictweather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.util.Locale;

public class HKDWWarningService extends Service {
	Intent curIntent;
	private static boolean isUsingEng;
	private static int[] warningsId;
	private static SharedPreferences settings;
	
	@Override
    public IBinder onBind(Intent intent) {
		
        return null;

	}
	@Override 
	  public void onStart(Intent intent, int startId) { 
		  try{
			  // VIBRATION defaults to true and START_MODE to false. A missing SOUND becomes the
			  // text DEFAULT_RINGTONE_URI. An intent without extras throws here and is ignored.
			  boolean vibration = intent.getExtras().getBoolean("VIBRATION",true);
			  String sound = intent.getExtras().getString("SOUND");
			  if (sound == null){
				  sound = "DEFAULT_RINGTONE_URI";
			  }
			  getWarning(
					  	getApplicationContext(),
					  	intent.getExtras().getBoolean("START_MODE",false),
					  	vibration,
					  	sound
			  		);
		  }catch (Exception e){}
		  super.onStart(intent, startId); 
		  // Runs whatever the check did.
		  stopSelf();
	  } 
	  
	private static int getWarning(Context context, boolean forceCheckingNotification, boolean vibration, String sound) {
		// Stays 1 when offline; otherwise it takes getWarningInfo's value.
		int rc = 1;
		getSetting(context);
		Warning w = new Warning(context, isUsingEng, true, vibration, sound);
		if (hasConnection(context)){
			rc = w.getWarningInfo(false, forceCheckingNotification);
		}
		else{
			w.checkNotification(warningsId, forceCheckingNotification);
		}
		return rc;
	}
	public static boolean hasConnection(Context context){
		boolean result = false;
		ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	if (connec.getActiveNetworkInfo()!=null){
        result = (connec.getActiveNetworkInfo().isConnectedOrConnecting());
    	}
    	return result;
	}
	private static void getSetting(Context context){
		settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		
		int preLangId = settings.getInt("preLang",-1);
    	if (preLangId == 0) {
    		isUsingEng = false;
    	} else if (preLangId == 1) {
    		isUsingEng = true;
    	} else {
    		// preLang 1 means English and 0 means not English. Any other value, including the
    		// default -1, follows the device locale.
    		isUsingEng = Locale.getDefault().toString().startsWith("en");
    	}
		
    	
		
		warningsId = new int[0];
		
		// Collects, in ascending order, the ids whose "warningN" flag is true. For example,
		// warning2 and warning5 give {2, 5}.
		for (int i=1; i<=Warning.ALL_WARNING_COUNT;i++){
			if (settings.getBoolean("warning"+ i, false)){
				//append the warning id to the array
				int[] newWarnginArr = new int[warningsId.length + 1];
				for (int j=0;j<warningsId.length;j++){
					newWarnginArr[j] = warningsId[j];
				}
				newWarnginArr[newWarnginArr.length-1] = i;
				warningsId = newWarnginArr;
			}
		}
		
	}
	
}
