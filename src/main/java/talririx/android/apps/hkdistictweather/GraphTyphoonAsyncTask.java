/*
 * Fetches the current tropical cyclone track image in the background and saves it as typhoon.jpg.
 * getTyphoonId reads the track page and stores a four-character id in typhoonId. doInBackground
 * builds the image URL from that id and the size argument. The task returns 1 when a track line
 * was found and 0 when none was.
 */
package talririx.android.apps.hkdistictweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GraphTyphoonAsyncTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT_MS = 20000;
	private String typhoonId;
	
	@Override
	protected Integer doInBackground(String... size) {
		int statusCode = 0;
		publishProgress(10);
		
		// getTyphoonId returns 0 and sets typhoonId only when a track line was found.
		if (getTyphoonId() != 1){
		
			try {
				publishProgress(20);
    			
    			Bitmap bmTemp = drawable_from_url("http://www.hko.gov.hk/wxinfo/currwx/" + size[0] + "_" + typhoonId + ".png");
    			publishProgress(80);
    			
    			HKDistrictWeather.saveFile(bmTemp,"typhoon.jpg");
    			
    			publishProgress(100);
			}catch (Exception e) {
				Log.e("GraphTyphoonAsyncTask doInBackground",e.toString());
			}
			// Set after the try, so a failed download or save still returns 1.
			statusCode = 1;
		}
		else{
			publishProgress(100);
			statusCode = 0;
		}
		return statusCode;
	}

	private int getTyphoonId(){
		int result = 1;	
		
		try{
		
			URL urlLink = new URL("http://www.weather.gov.hk/wxinfo/currwx/tc_fixarea_e.htm");
			
			 /* Open a connection to that URL. */
	        URLConnection conn = urlLink.openConnection();
	        conn.setConnectTimeout(TIME_OUT_MS);
	        conn.setReadTimeout(TIME_OUT_MS);

	        /*
	         * Define InputStreams to read from the URLConnection.
	         */
	        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
	        String inputLine;
	        
	        /*
	         * Read from the Stream
	         */
	        while ((inputLine = in.readLine()) != null) {
	        	
	        	// Takes the four characters after the first underscore. With no underscore,
	        	// indexOf gives -1 and the first four characters are taken.
	        	if (inputLine.contains("Tropical Cyclone Track at")){
	        		typhoonId =inputLine.substring(
	        						inputLine.indexOf("_")+1,
	        						inputLine.indexOf("_")+5
	        						);
	        			result = 0;
	        			break;
	        	}
	        }
	        
	        in.close();
			
		}catch (Exception e){}
		return result;
	}
	
	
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
