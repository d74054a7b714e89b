/*
 * Fetches the mobile forecast page as UTF-8, in English or Chinese depending on the constructor
 * flag, and fills per-day arrays of icon, date, condition, temperature and humidity that the
 * getters read by day index. getWeatherForecast flattens the page into one string, cuts out the
 * forecast section, breaks it at every closing tag and walks the pieces. Each line containing
 * "listicon" gives one day's icon, and the line after it gives that day's text fields. The address
 * is a static field, so the latest constructor call sets the page for every instance, and the
 * isUsingEng passed to getWeatherForecast must match it for the dates to parse right.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Calendar;

public class ForecastM {
	// 9-Day forecast
	public static final int DAYS_OF_FORECAST =9;
	
	public static String strForeCastURL;
	public static String strCForeCastURL;

	
	public static String forecastDateMark,strContenStartTag,strContenEndTag;
	
	public static String[] strMonthValue;
	public String[] strTempH     =new String[DAYS_OF_FORECAST];
	public String[] strTempL     =new String[DAYS_OF_FORECAST];
	public String[] strHumH      =new String[DAYS_OF_FORECAST];
	public String[] strHumL      =new String[DAYS_OF_FORECAST];
	public String[] strDay       =new String[DAYS_OF_FORECAST];
	public String[] strMonth     =new String[DAYS_OF_FORECAST];
	public String[] strDate      =new String[DAYS_OF_FORECAST];
	public String[] strCondi     =new String[DAYS_OF_FORECAST];
	public int[]   intIconId     =new int[DAYS_OF_FORECAST];
	/**
	 * Raw icon code for each day, or 0 when the code has no drawable; it is kept because several
	 * codes share one drawable id.
	 */
	public int[]   intIconNum     =new int[DAYS_OF_FORECAST];

	private URLConnection conn;
	private static final int TIME_OUT_MS=20000;	
	
	public ForecastM(Context context,boolean isUsingEng){
			
			// Only the page address depends on the language; both tags get the same "wxforecast"
			// marker.
			if(isUsingEng){
				strForeCastURL="http://m.hko.gov.hk/forecast.htm";
				strContenEndTag = "wxforecast";
				strContenStartTag ="wxforecast";
			}else{
				strForeCastURL="http://m.hko.gov.hk/forecast_uc.htm";
				strContenEndTag = "wxforecast";
				strContenStartTag ="wxforecast";
			}

	}
	
	/**
	 * Celsius to Fahrenheit: 30 gives 86.
	 */
	private float toF(float c){
		return (float) (c*1.8 +32);
	}
	
	public int getForecastDays(){
		return DAYS_OF_FORECAST;
	}
	
	/**
	 * Parses the stored Celsius text and formats it with no decimals, rounding half-even: 25 gives
	 * "25" in Celsius or "77" in Fahrenheit, and 31 gives "88" from 87.8. A day that was never
	 * filled passes null to parseFloat, which throws.
	 */
	public String getTempH(int i,boolean unitC){
		
		DecimalFormat dec = new DecimalFormat("#");
		float result = unitC ? Float.parseFloat(strTempH[i]):toF(Float.parseFloat(strTempH[i]));
		return dec.format(result);
	}
	public String getTempL(int i,boolean unitC){
		DecimalFormat dec = new DecimalFormat("#");
		float result = unitC ? Float.parseFloat(strTempL[i]):toF(Float.parseFloat(strTempL[i]));
		return dec.format(result);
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
	 * Same rule as in Forecast: the next year only in December, for a day whose month text differs
	 * from the current month; "03" parses as 3.
	 */
	public String getYear(int i){
		Calendar c =Calendar.getInstance();
		String year=Integer.toString(c.get(Calendar.YEAR));
		try{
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
	
	public int getIconNum(int i){
		return intIconNum[i];
	}
	
	
	/**
	 * Returns 0 after parsing, or 1 if anything throws, such as a network error, a missing section
	 * marker, an unexpected piece layout or a tenth day; days already parsed keep their values.
	 */
	public int getWeatherForecast(Context context,boolean isUsingEng){
		int status =1;
		try{
			URL url = new URL(strForeCastURL);
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF8"), 8192);

			String inputLine = null;
			int cntday=0;
			String content = "";
			// Lines are joined with spaces, so markup that spans several lines can be searched as
			// one string.
			while ((inputLine = in.readLine()) != null) {
				content = content + inputLine + " ";
			}
			in.close();
			// Keeps the text from the first "wxforecast" up to the first "<td class=\"more\">"; if
			// either is missing or they are out of order, substring throws and the status stays 1.
			content=content.substring(content.indexOf("wxforecast"), content.indexOf("<td class=\"more\">"));
			// A line break before every closing tag gives each element's text its own line, ending
			// just before the next "</".
			content=content.replace("</", "\n");
			String[] lines=content.split("\\n");
			for(int x=0;x<lines.length;x++){
				if(lines[x].contains("listicon")) {
					// The icon code is the two characters just before the first '.' on the line,
					// so "pic62.png" gives 62.
					String value = lines[x].substring(lines[x].indexOf(".") - 2, lines[x].indexOf("."));
					
					// Codes 71 to 75 share ic70 and 84 shares ic83, while intIconNum keeps the
					// exact code; unlisted codes get the na drawable and number 0.
					switch (Integer.parseInt(value)) {
						case 50:
							intIconId[cntday] = R.drawable.ic50;
							intIconNum[cntday] = 50;
							break;
						case 51:
							intIconId[cntday] = R.drawable.ic51;
							intIconNum[cntday] = 51;
							break;
						case 52:
							intIconId[cntday] = R.drawable.ic52;
							intIconNum[cntday] = 52;
							break;
						case 53:
							intIconId[cntday] = R.drawable.ic53;
							intIconNum[cntday] = 53;
							break;
						case 54:
							intIconId[cntday] = R.drawable.ic54;
							intIconNum[cntday] = 54;
							break;
						case 60:
							intIconId[cntday] = R.drawable.ic60;
							intIconNum[cntday] = 60;
							break;
						case 61:
							intIconId[cntday] = R.drawable.ic61;
							intIconNum[cntday] = 61;
							break;
						case 62:
							intIconId[cntday] = R.drawable.ic62;
							intIconNum[cntday] = 62;
							break;
						case 63:
							intIconId[cntday] = R.drawable.ic62;
							intIconNum[cntday] = 63;
							break;
						case 64:
							intIconId[cntday] = R.drawable.ic64;
							intIconNum[cntday] = 64;
							break;
						case 65:
							intIconId[cntday] = R.drawable.ic65;
							intIconNum[cntday] = 65;
							break;
						case 70:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 70;
							break;
						case 71:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 71;
							break;
						case 72:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 72;
							break;
						case 73:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 73;
							break;
						case 74:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 74;
							break;
						case 75:
							intIconId[cntday] = R.drawable.ic70;
							intIconNum[cntday] = 75;
							break;
						case 76:
							intIconId[cntday] = R.drawable.ic76;
							intIconNum[cntday] = 76;
							break;
						case 77:
							intIconId[cntday] = R.drawable.ic77;
							intIconNum[cntday] = 77;
							break;
						case 80:
							intIconId[cntday] = R.drawable.ic80;
							intIconNum[cntday] = 80;
							break;
						case 81:
							intIconId[cntday] = R.drawable.ic81;
							intIconNum[cntday] = 81;
							break;
						case 82:
							intIconId[cntday] = R.drawable.ic82;
							intIconNum[cntday] = 82;
							break;
						case 83:
							intIconId[cntday] = R.drawable.ic83;
							intIconNum[cntday] = 83;
							break;
						case 84:
							intIconId[cntday] = R.drawable.ic83;
							intIconNum[cntday] = 84;
							break;
						case 85:
							intIconId[cntday] = R.drawable.ic85;
							intIconNum[cntday] = 85;
							break;
						case 90:
							intIconId[cntday] = R.drawable.ic90;
							intIconNum[cntday] = 90;
							break;
						case 91:
							intIconId[cntday] = R.drawable.ic91;
							intIconNum[cntday] = 91;
							break;
						case 92:
							intIconId[cntday] = R.drawable.ic92;
							intIconNum[cntday] = 92;
							break;
						case 93:
							intIconId[cntday] = R.drawable.ic93;
							intIconNum[cntday] = 93;
							break;
						default:
							intIconId[cntday] = R.drawable.na;
							intIconNum[cntday] = 0;
							break;
					}
					// The line after an icon line holds that day's text; splitting it on '>' puts
					// each element's text at the start of a piece.
					x++;
					String[] tmp_weathers =lines[x].split(">");
					for(int y=0;y<tmp_weathers.length;y++){
						// The first piece containing "br" holds the date, and the condition and
						// the range text are expected in the two pieces after it, which the y++
						// steps reach.
						if(tmp_weathers[y].contains("br")){
							strDay[cntday] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("(") + 1, tmp_weathers[y].indexOf(")"));

							// In Chinese the month is the first two characters and the date runs
							// from index 4 to two characters before '('. In English, "12/03 (Mon)"
							// gives date "12", month "03" and day "Mon".
							if (!isUsingEng) {
								strDate[cntday] = tmp_weathers[y].trim().substring(4, tmp_weathers[y].trim().indexOf("(") - 2).trim();
								strMonth[cntday] = tmp_weathers[y].trim().substring(0, 2).trim();
							} else {
								strMonth[cntday] = tmp_weathers[y].trim().substring(tmp_weathers[y].trim().indexOf("/")+1, tmp_weathers[y].trim().indexOf("/")+3).trim();
								strDate[cntday] = tmp_weathers[y].trim().substring(0, 2).trim();
							}
							y++;
							// The condition is everything before the next '<'; Chinese text also
							// loses all its spaces.
							strCondi[cntday] =tmp_weathers[y].trim().substring(0,tmp_weathers[y].trim().indexOf("<")).trim();
								if(!isUsingEng)
									strCondi[cntday] = strCondi[cntday].replace(" ", "");
							y++;
							strTempL[cntday] = tmp_weathers[y].substring(0, tmp_weathers[y].indexOf("-") - 1).trim();
							strTempH[cntday] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("-") + 1, tmp_weathers[y].indexOf("-") + 4).trim();
							//RH
							strHumL[cntday] = tmp_weathers[y].substring(0, tmp_weathers[y].indexOf("-") - 1).trim();
							strHumH[cntday] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("-") + 1, tmp_weathers[y].indexOf("-") + 4).trim();

							// The range piece is read as temperature, then humidity, split at '/'.
							// "25 - 30°C / 60 - 85%" gives low "25", high "30" after stripping all
							// but digits and dots, then humidity "60" and "85" from the part after
							// '/'.
							strTempL[cntday] = tmp_weathers[y].substring(0, tmp_weathers[y].indexOf("-") - 1).trim();
							strTempH[cntday] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("-") + 1, tmp_weathers[y].indexOf("/")).replaceAll("[^\\d.]", "");
							tmp_weathers[y] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("/") + 1);
							strHumL[cntday] = tmp_weathers[y].substring(0, tmp_weathers[y].indexOf("-")).trim();
							strHumH[cntday] = tmp_weathers[y].substring(tmp_weathers[y].indexOf("-") + 1, tmp_weathers[y].indexOf("%")).trim();
							// Only the first "br" piece of the line is used for each day.
							break;
						}
					}

					// One day is counted per icon line, so a tenth icon line overflows the nine
					// slots and throws.
					cntday++;
				}
			}			
			
			status=0;
			
		}catch(Exception e){
			// any failure leaves the error status
		}	
			return status;
	}
	
}
