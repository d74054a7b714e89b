/*
 * Downloads the six newest radar frames for the size in previousURL[0], time-stamps HD frames,
 * crops each to a square and saves it as rain_0.jpg to rain_5.jpg. It returns each frame's source
 * URL. getURL_HD finds the newest 12-minute frame on the server. hasOldFiles reuses a saved file
 * when a URL matches one from the previous run, and only the remaining frames are downloaded.
 */
package talririx.android.apps.hkdistictweather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class GraphRainAsyncTask extends AsyncTask<String, Integer, String[]> {
	public static final int MAX_HR = 6;
	@Override
	protected String[] doInBackground(String... previousURL) {
		String[] sourceURL;
		String[] result = new String[MAX_HR];
		
		publishProgress(4);
		//10 frame version
		sourceURL = getURL_HD(previousURL);

		publishProgress(8);
		
		for (int i=0;i<6;i++){
			
			if (isCancelled() == true) break;
			
			try {
				// The frames are the last six of ten URLs, oldest first. previousURL[7] holds the
				// "HD" flag, so the argument array needs at least eight elements.
				if (hasOldFiles(previousURL, sourceURL[sourceURL.length-MAX_HR + i], i) == false){
	
					Bitmap bmTemp;
					if (previousURL[7].equals("HD")){
						bmTemp = drawable_from_url(sourceURL[sourceURL.length-MAX_HR + i]);
						
						
						// The URL ends in yyyyMMddHHmm.png, so counting back from its length
						// yields the label yyyy-MM-dd HH:mm.
						String t = sourceURL[sourceURL.length-MAX_HR+i];
						int l = t.length();
						
						bmTemp = addTime(
								bmTemp, 
								t.substring(l-16,l-12)+"-"+
								t.substring(l-12,l-10)+"-"+
								t.substring(l-10,l-8)+" "+
								t.substring(l-8,l-6)+":"+
								t.substring(l-6,l-4)
						);

					}
					else{
						bmTemp = drawable_from_url("http://pda.weather.gov.hk/radar/rad_" + previousURL[0] + "_320/rad" + previousURL[0] + "_" + (i+1) +".jpg");
					}
	    			
	    			// Keeps a height-by-height square from the top-left corner, e.g. 400×400 of a
	    			// 480×400 image. An image narrower than it is tall makes createBitmap throw.
	    			bmTemp = Bitmap.createBitmap(bmTemp,0,0,bmTemp.getHeight(),bmTemp.getHeight());
	    			HKDistrictWeather.saveFile(bmTemp,"rain_" + i + ".jpg");
				}
				
				result[i] = sourceURL[sourceURL.length-MAX_HR + i];
				// Over the six frames this gives 16, 33, 50, 66, 83 and 100.
				publishProgress((int) (((i + 1) / (float) MAX_HR) * 100));
				
			}catch (Exception e) {
				Log.e("GraphRainAsyncTask doInBackground",e.toString());
			}
			
		}
		
		// Cancelling stops between frames and returns null instead of a partial list.
		if (isCancelled() == true) {
			result = null;
		}
		
		return result;
	}
	/**
	 * Copies the frame into a new ARGB_4444 bitmap. The white, size-20 text is drawn on a
	 * transparent 300×20 strip placed at x=230, y=5.
	 */
	private Bitmap addTime(Bitmap bmTemp,String t){
		Bitmap bmResult = Bitmap.createBitmap(bmTemp.getWidth(),bmTemp.getHeight(), Bitmap.Config.ARGB_4444);
		
		Paint paintResult = new Paint();
		Canvas cvResult = new Canvas(bmResult);
		
		Bitmap myBitmap = Bitmap.createBitmap(300,20, Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.LEFT);
		myCanvas.drawText(t,0,20, paint);
		
		cvResult.drawBitmap(bmTemp, 0, 0, paintResult);
		cvResult.drawBitmap(myBitmap,230,5,paintResult);
		
		return bmResult;
		
	}
	
    
    // return the Url sources of the latest radar frames, 12 minutes apart
	  private String[] getURL_HD(String[] previousURL){
		  String[] result = new String[10];
		  String size = previousURL[0];

	      Calendar calRainURL1 =  Calendar.getInstance();
		  String fullHour = new SimpleDateFormat("m").format(calRainURL1.getTime());
		  // Rounds the current minute down to a multiple of 12. Minute 37 gives diff 1, so the
		  // newest candidate is minute 36.
		  int diff = Integer.parseInt(fullHour) % 12;
		  calRainURL1.add(Calendar.MINUTE, -diff);
		  fullHour = new SimpleDateFormat("yyyyMMddHHmm").format(calRainURL1.getTime());
		  
		  // If that frame is not yet served, fall back one step, e.g. from minute 36 to 24.
		  if (urlOK("http://www.hko.gov.hk/wxinfo/radars/rad_" + size + "_png/2d" + size + "radar_" + fullHour + ".png")==false){
			  calRainURL1.add(Calendar.MINUTE,-12);
			  fullHour = new SimpleDateFormat("yyyyMMddHHmm").format(calRainURL1.getTime());
		  }
		  
		  // Fills from the newest slot backwards, so result[0] is 108 minutes older than
		  // result[9].
		  for (int i = result.length-1; i >=0;i--){
			  result[i] = "http://www.hko.gov.hk/wxinfo/radars/rad_" + size + "_png/2d" + size + "radar_" + fullHour + ".png";
			  calRainURL1.add(Calendar.MINUTE, -12);
			  fullHour = new SimpleDateFormat("yyyyMMddHHmm").format(calRainURL1.getTime());
		  }
		  
		  return result;
	  }
	
	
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
		}catch (Exception e){Log.e("GraphRainAsyncTask urlOK",e.toString());}
		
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
	// check if any file has same source url
	private boolean hasOldFiles(String[] previousURL, String currentURL, int idx){
		boolean result = false;
		for (int i = 0;i<previousURL.length-1;i++){// -1 as previousURL[0] is not a url
			if (currentURL.equals(previousURL[i+1])){ // +1 due to index of previousURL[0]==size
				//Check the file exist or not
				File sdCard = Environment.getExternalStorageDirectory();
	            File HKDWDir = new File (sdCard, "HKDistrictWeather");
	            File outputFile = new File(HKDWDir,"rain_" + i + ".jpg");
	            if (outputFile.exists()) {
	            	//rename file
	                outputFile.renameTo(new File(HKDWDir,"rain_" + idx + ".jpg").getAbsoluteFile());
	                return true;
	            }
			}
		}
		return result;
	}
}
