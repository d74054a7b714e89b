/*
 * Downloads the six newest hourly satellite cloud frames in the background, crops each one and
 * saves it as cloud_0.jpg to cloud_5.jpg. It returns each frame's source URL so that the next run
 * can pass them back in. getURL_HD probes the server to pick the current hourly URL list.
 * hasOldFiles then reuses a saved file whose URL matches. drawable_from_url fetches only the
 * frames that are left.
 */
package talririx.android.apps.hkdistictweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GraphCloudAsyncTask extends AsyncTask<String,Integer,String[]> {
	public static final int MAX_HR = 6;
	
	@Override
	protected String[] doInBackground(String... previousURL) {
		String[] sourceURL;
		// Only the first MAX_HR slots are filled, and a frame that fails leaves a null.
		String[] result = new String[MAX_HR+1];
		Bitmap bmTemp;
		
		publishProgress(4);
		sourceURL = getURL_HD(previousURL);
		publishProgress(8);
		
		for (int i=0;i<MAX_HR;i++){
			try {
				// The frames are the last six of the 24 built URLs, oldest first. previousURL[6]
				// must exist and holds the "HD" flag. Without that flag, the fixed low-resolution
				// frame i+1 is fetched.
				if (hasOldFiles(previousURL, sourceURL[sourceURL.length-MAX_HR + i], i) == false){
					if (previousURL[6].equals("HD")){
						bmTemp = drawable_from_url(sourceURL[sourceURL.length-MAX_HR + i]);
					}
					else{
						bmTemp = drawable_from_url("http://pda.weather.gov.hk/mtsate/MTSAT1RIR/mtsat_" + (i+1) +".jpg");
					}
					//trim the left border of the image
					bmTemp = Bitmap.createBitmap(bmTemp,1,0,(int)(bmTemp.getWidth()*0.75),bmTemp.getHeight());
					
					HKDistrictWeather.saveFile(bmTemp,"cloud_" + i + ".jpg");
				}
				
				result[i] = sourceURL[sourceURL.length-MAX_HR + i];
				// With i=0 this gives (1/6)*100 = 16.67, which casts to 16. The sixth frame gives
				// 100.
				publishProgress((int) (((i + 1) / (float) MAX_HR) * 100));
				
			}catch (Exception e) {
				// A null decode makes the crop throw here, so only that frame is skipped.
				Log.e("GraphCloudAsyncTask doInBackground",e.toString());
			}
			
		}
		
		return result;
	}
    
    // check if any file has same source url
	private boolean hasOldFiles(String[] previousURL, String currentURL, int idx){
		boolean result = false;
		for (int i = 0;i<previousURL.length;i++){
			if (currentURL.equals(previousURL[i])){
				//Check the file exist or not
				File sdCard = Environment.getExternalStorageDirectory();
	            File HKDWDir = new File (sdCard, "HKDistrictWeather");
	            File outputFile = new File(HKDWDir,"cloud_" + i + ".jpg");
	            if (outputFile.exists()) {
	            	//rename file
	                outputFile.renameTo(new File(HKDWDir,"cloud_" + idx + ".jpg").getAbsoluteFile());
	                return true;
	            }
			}
		}
		
		return result;
	}
	
	// return the 6 Url sources of the low resolution images
	private String[] getURL(){
		String[] result = new String[MAX_HR];
		for (int i=1;i<=MAX_HR;i++){
			result[i-1] = "http://pda.weather.gov.hk/mtsate/MTSAT1RIR/mtsat_" + i +".jpg";
		}
		return result;
	}
	
	/**
	 * Builds 25 URLs per pattern: index 24 is the current hour, and each lower index is one hour
	 * earlier. It keeps indexes 1 to 24 if the newest answers, else 0 to 23. In HD mode, set2
	 * replaces set1 when set1URL[23] fails. Example at hour 14: if set1URL[24] answers, the
	 * caller's six frames cover hours 9 to 14.
	 */
	private String[] getURL_HD(String[] previousURL){
		String[] result = new String[MAX_HR*4];
		String[] set1URL = new String[MAX_HR*4 + 1];
		String[] set2URL = new String[MAX_HR*4 + 1];
		Calendar calCloudURL1 = Calendar.getInstance();
	    Calendar calCloudURL2 = Calendar.getInstance();
	    calCloudURL2.add(Calendar.HOUR, -9);
	    String fullHour = new SimpleDateFormat("yyyyMMddHH").format(calCloudURL1.getTime());
		String shortHour = new SimpleDateFormat("ddHH").format(calCloudURL2.getTime());
		
		for (int i = MAX_HR*4; i >=0;i--){ //Loop back hour by hour
			set1URL[i] = "http://www.hko.gov.hk/wxinfo/intersat/mtsat_400/"
					+ fullHour + "03+" + shortHour + "32mtsat_7_36Ne.png";
			
			set2URL[i] = "http://www.hko.gov.hk/wxinfo/intersat/mtsat_400/" 
					+ fullHour + "01+" + shortHour + "30mtsat_7_36Ne.png";
			
			calCloudURL1.add(Calendar.HOUR, -1); 
		    calCloudURL2.add(Calendar.HOUR, -1);
		    fullHour = new SimpleDateFormat("yyyyMMddHH").format(calCloudURL1.getTime());
			shortHour = new SimpleDateFormat("ddHH").format(calCloudURL2.getTime());
			
		}
		
		if (previousURL[6].equals("HD") && urlOK(set1URL[MAX_HR*4-1]) == false){
			if (urlOK(set2URL[MAX_HR*4])){
				for (int i=0;i<MAX_HR*4;i++){
					result[i] = set2URL[i+1];
				}
			} else {
				for (int i=0;i<MAX_HR*4;i++){
					result[i] = set2URL[i];
				}
			}
		}
		else if(urlOK(set1URL[MAX_HR*4])) {
			for (int i=0;i<MAX_HR*4;i++){
				result[i] = set1URL[i+1];
			}
		}
		else{
			for (int i=0;i<MAX_HR*4;i++){
				result[i] = set1URL[i];
			}
		}
		return result;
	}
	
	/**
	 * Only HTTP 200 gives true. Any exception is logged and gives false.
	 */
	private boolean urlOK(String url){
		boolean result = false;
		try {
		URL httpUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)httpUrl.openConnection();
		conn.setRequestProperty("User-agent", "Mozilla/4.0");
		conn.connect();
		
		if (conn.getResponseCode() == 200){
			result = true;
		} else{
			result = false;
		}
		}catch (Exception e){Log.e("GraphCloudAsyncTask urlOK",e.toString());}
		
		return result;
	}
	
	/**
	 * BitmapFactory.decodeStream returns null for undecodable data. Network errors are thrown to
	 * the caller.
	 */
	private static Bitmap drawable_from_url(String url) throws MalformedURLException, IOException {
        Bitmap x;

        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestProperty("User-agent","Mozilla/4.0");

        connection.connect();
        InputStream input = connection.getInputStream();

        x = BitmapFactory.decodeStream(input);
        return x;
    }
}
