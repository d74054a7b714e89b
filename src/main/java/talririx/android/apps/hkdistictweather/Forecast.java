/*
 * Downloads a text nine-day forecast page and a second localised forecast page, both decoded as
 * Big5, and fills per-day arrays that callers read back by day index through the getters.
 * getWeatherForecast must run before the getters return anything but null or zero. It parses only
 * the lines between an exact "<pre>" line and an exact "</pre>" line, matching each line by
 * keyword and advancing a separate counter for each kind of field. The constructor stores the page
 * addresses and tags in static fields, so every instance uses whatever the latest construction
 * set.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class Forecast {
	// 9-Day forecast
	public static final int DAYS_OF_FORECAST =9;
	
	public static String strForeCastURL;
	public static String strCForeCastURL;

	
	public static String forecastDateMark,strContenStartTag,strContenEndTag;
	
	public static String[] strMonthValue;
	/**
	 * Each array has one slot per forecast day, filled in page order; slots the page never
	 * supplies stay null, or 0 for icon ids.
	 */
	public String[] strTempH     =new String[DAYS_OF_FORECAST];
	public String[] strTempL     =new String[DAYS_OF_FORECAST];
	public String[] strHumH      =new String[DAYS_OF_FORECAST];
	public String[] strHumL      =new String[DAYS_OF_FORECAST];
	public String[] strDay       =new String[DAYS_OF_FORECAST];
	public String[] strMonth     =new String[DAYS_OF_FORECAST];
	public String[] strDate      =new String[DAYS_OF_FORECAST];
	public String[] strCondi     =new String[DAYS_OF_FORECAST];
	public String[] strCondiC     =new String[DAYS_OF_FORECAST];
	public int[]   intIconId     =new int[DAYS_OF_FORECAST];
	/**
	 * Kept for the string resources that the second pass matches lines against.
	 */
	private Resources res;

	private URLConnection conn;
	/**
	 * Applied to both the connect and the read timeout, so each phase of a request gives up after
	 * 20 seconds.
	 */
	private static final int TIME_OUT_MS=20000;	
	
	public Forecast(Context context,int cfg){
			strContenStartTag = "<pre>";
			strContenEndTag ="</pre>";
		
			res=context.getResources();
			strForeCastURL=context.getResources().getString(R.string.E_url_ForeCast);
			strCForeCastURL=context.getResources().getString(R.string.C_url_ForeCast);
			

	}
	
	public int getForecastDays(){
		return DAYS_OF_FORECAST;
	}
	
	/**
	 * Getters do no bounds check: an index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public String getTempH(int i){
		return strTempH[i];
	}
	public String getTempL(int i){
		return strTempL[i];
	}
	public String getHumH(int i){
		return strHumH[i];
	}
	public String getHumL(int i){
		return strHumL[i];
	}
	public String getDay(int i){
		return strDay[i];
	}
	public String getMonth(int i){
		return strMonth[i];
	}
	public String getDate(int i){
		return strDate[i];
	}
	/**
	 * Returns the current year, or the next year when it is December and the day's month differs
	 * from the current month. For example, in December a day with month "1" gives next year, while
	 * in November a day with month "12" keeps this year. A null or non-numeric month leaves the
	 * current year.
	 */
	public String getYear(int i){
		Calendar c =Calendar.getInstance();
		String year=Integer.toString(c.get(Calendar.YEAR));
		try{
			// Calendar.MONTH counts from 0, so adding 1 makes it comparable with the page's
			// 1-based month text.
			if(strMonth[i] !=null && Integer.parseInt(strMonth[i])!=c.get(Calendar.MONTH)+1 ){
				if(c.get(Calendar.MONTH)==Calendar.DECEMBER)
					year=Integer.toString(c.get(Calendar.YEAR)+1);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return year;
	}

	public String getCondi(int i){
		return strCondi[i];
	}
	public int getIconId(int i){
		return intIconId[i];
	}
	
	public String getCondiC(int i){
		return strCondiC[i];
	}
	
	/**
	 * Returns 0 once both pages are read, or 1 if anything throws, such as a timeout, a bad
	 * address or a tenth record of one kind; the arrays keep whatever was filled before the
	 * failure.
	 */
	public int getWeatherForecast(){
		int status =1;
		try{

			URL url = new URL(strForeCastURL);
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			// Both pages are decoded as Big5 through an 8192-character buffer.
			BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);

			String inputLine = null;
			// isContent turns on only after the start-tag line, so that line itself is never
			// parsed; isWeatherContent records that the previous line began a condition.
			boolean isContent = false;
			boolean isWeatherContent = false;
			// Each field kind has its own counter, so the fields stay aligned by day only if the
			// page lists every field once per day.
			int cntday=0;
			int cntWeather=0;
			int cntTemp=0;
			int cntHum=0;
			int cntIcon=0;
			int cntCCondi=0;
			while ((inputLine = in.readLine()) != null) {
				
				// The end tag stops the first read at once, leaving the rest of the page unread.
				if( inputLine.equals(strContenEndTag) ){
					isContent=false;	
					break;
				}
				
				if (isContent) {
					
					
					// The first 11 characters are dropped and the rest is cut at '/' and the
					// parentheses: a remainder "12/3 (Mon)" gives date "12", month "3" with spaces
					// removed, and day "Mon".
					if(inputLine.contains("Date/Month")) {
						String temp = inputLine.substring(11);
						strDate[cntday] = temp.substring(0, temp.indexOf("/"));
						strDay[cntday] = temp.substring(temp.indexOf("(") + 1, temp.indexOf(")"));
						strMonth[cntday] = temp.substring(temp.indexOf("/") + 1, temp.indexOf("(")).replace(" ", "");
						cntday++;
					} else if (isWeatherContent && !inputLine.contains("Temp Range:")) {
						strCondi[cntWeather - 1] = strCondi[cntWeather - 1] + " " + inputLine;
						isWeatherContent = false;
					} else if (inputLine.contains("Weather:")) {
						isWeatherContent = true;
						// The condition starts two characters after the colon, skipping the colon
						// and one space.
						strCondi[cntWeather] = inputLine.substring(inputLine.indexOf(":") + 2);
						cntWeather++;
					} else if (inputLine.contains("Temp Range:")) {
						isWeatherContent = false;
						// For "Temp Range: 25 - 30 C" the low is "25" and the high is "30"; the
						// high ends one character before the first uppercase C in the line.
						strTempL[cntTemp] = inputLine.substring(inputLine.indexOf(":") + 2, inputLine.indexOf("-") - 1);
						strTempH[cntTemp] = inputLine.substring(inputLine.indexOf("-") + 2, inputLine.indexOf("C") - 1);
						cntTemp++;
					} else if (inputLine.contains("R.H. Range:")) {
						// Same slicing as the temperature, with the high ending before "Per Cent":
						// "R.H. Range: 60 - 85 Per Cent" gives 60 and 85.
						strHumL[cntHum] = inputLine.substring(inputLine.indexOf(":") + 2, inputLine.indexOf("-") - 1);
						strHumH[cntHum] = inputLine.substring(inputLine.indexOf("-") + 2, inputLine.indexOf("Per Cent") - 1);
						cntHum++;
					}else if (inputLine.contains("cartoon no.")) {
						
							// The icon code is the two characters at positions 18 and 19, and
							// non-digits there throw, which leaves status 1. Several codes share
							// one drawable, such as 71 to 75 using ic70, and unlisted codes get
							// the na drawable.
							switch (Integer.parseInt(inputLine.substring(18, 20))) {
							case 50:
								intIconId[cntIcon] = R.drawable.ic50;
							break;
							case 51:
								intIconId[cntIcon] = R.drawable.ic51;
							break;
							case 52:
								intIconId[cntIcon] = R.drawable.ic52;
   							break;
							case 53:
								intIconId[cntIcon] = R.drawable.ic53;
   							break;
							case 54:
								intIconId[cntIcon] = R.drawable.ic54;
   							break;
							case 60:
								intIconId[cntIcon] = R.drawable.ic60;
   							break;
							case 61:
								intIconId[cntIcon] = R.drawable.ic61;
   							break;
							case 62:
								intIconId[cntIcon] = R.drawable.ic62;
   							break;
							case 63:
								intIconId[cntIcon] = R.drawable.ic62;
   							break;
							case 64:
								intIconId[cntIcon] = R.drawable.ic64;
   							break;
							case 65:
								intIconId[cntIcon] = R.drawable.ic65;
   							break;
							case 70:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 71:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 72:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 73:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 74:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 75:
								intIconId[cntIcon] = R.drawable.ic70;
   							break;
							case 76:
								intIconId[cntIcon] = R.drawable.ic76;
   							break;
							case 77:
								intIconId[cntIcon] = R.drawable.ic77;
   							break;
							case 80:
								intIconId[cntIcon] = R.drawable.ic80;
   							break;
							case 81:
								intIconId[cntIcon] = R.drawable.ic81;
   							break;
							case 82:
								intIconId[cntIcon] = R.drawable.ic82;
   							break;
							case 83:
								intIconId[cntIcon] = R.drawable.ic83;
   							break;
							case 84:
								intIconId[cntIcon] = R.drawable.ic83;
   							break;
							case 85:
								intIconId[cntIcon] = R.drawable.ic85;
   							break;
							case 90:
								intIconId[cntIcon] = R.drawable.ic90;
   							break;
							case 91:
								intIconId[cntIcon] = R.drawable.ic91;
   							break;
							case 92:
								intIconId[cntIcon] = R.drawable.ic92;
   							break;
							case 93:
								intIconId[cntIcon] = R.drawable.ic93;
   							break;
							default:
  							   intIconId[cntIcon] = R.drawable.na;
							}
							cntIcon++;
	
					}
					
				}
				
				// This check comes after parsing, so the start-tag line is skipped and the line
				// after it is the first one parsed.
				if (inputLine.equals(strContenStartTag)) 	
					isContent = true;

			}
			
			in.close();	
			
			// In the second page only lines that begin with the localised prefix resource are
			// kept. Each one contributes the text starting two characters past the localised
			// column marker, with every space removed, stored into strCondiC in order.
			URL urlC = new URL(strCForeCastURL);
			conn = urlC.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
			while ((inputLine = in.readLine()) != null) {
				
				if( inputLine.equals(strContenEndTag) )	
					break;
					
				// isContent carries over from the first pass, which cleared it on meeting the end
				// tag, so this pass waits for its own start tag.
				if (isContent && inputLine.startsWith(res.getString(R.string.C_content_forecast_prefix))){
					strCondiC[cntCCondi] = inputLine.substring(inputLine.indexOf(res.getString(R.string.C_content_forecast_col))+2).replace(" ", "");
					cntCCondi++;
				}
				
				if (inputLine.equals(strContenStartTag)) 		
					isContent = true;

			}
			
			in.close();	
						
			// Reached only when both pages were read without an exception.
			status=0;
			
		}catch(Exception e){
			// any failure leaves the error status
		}	
			return status;
	}
	
}
