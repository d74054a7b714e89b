/*
 * Holds the weather for one Hong Kong district and fetches it by scraping plain-text weather pages
 * over HTTP. Each constructor first runs commonInit, which sizes the per-district arrays from
 * resources and reloads the static name and coordinate arrays. It then runs setLocationInfo and
 * picks districtId, either as given or as the district nearest a location. getAllInfo runs the
 * blocking fetches that fill the arrays, conditions and texts. The getters then read the arrays at
 * districtId, or at DEFAULT_DISTRICT_ID for the getDefault* variants, with Fahrenheit values made
 * by toF.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Per-instance fields hold the fetched readings, while the static fields are shared by every
 * instance and overwritten whenever any instance is constructed.
 */
public class District {
	/**
	 * Filled from C_content_Details; browseGeneral picks conditionC from it by condition code, and
	 * codes 70 to 75 all share entry 11.
	 */
	private String [] AlldetailC;
	Context context;
	/**
	 * Applied separately to the connect and to each blocking read, so one fetch can wait well
	 * beyond 20 s before its catch returns status 1.
	 */
	private static final int TIME_OUT_MS = 20000;
	/**
	 * Marks a missing reading in the float arrays and uvIdx; toF and getUVConditionId pass it
	 * through unchanged.
	 */
	public static final int DEFAULT_INT = -999;
    /**
     * Used when the nearest-district search throws, and always by the getDefault* getters whatever
     * districtId is.
     */
    private static final int DEFAULT_DISTRICT_ID = 3;
	private int weatherBgId;
	/**
	 * The reading arrays have one slot per district, indexed like the district resource arrays; a
	 * district whose row is never matched keeps 0, not DEFAULT_INT.
	 */
	private float [] currentTemp;
	private float [] humidity;
	private float [] tempH;
	private float [] tempL;
	private int weatherIconId;
	private int notificationWeatherIconId;
	/**
	 * Filled by browseGeneral, where one regional reading is copied into several district slots.
	 */
	private int [] rainfall;
	/**
	 * Reset to DEFAULT_INT by commonInit and changed only if a UV Index line is parsed.
	 */
	private float uvIdx;
	private String detailE;
	private String detailC;
	private String conditionE;
	private String conditionC;
	private int uvConditionId;
	/**
	 * English names that browseDetail matches against the trimmed row names.
	 */
	private static String [] districtName;	
	/**
	 * Selects the slot every non-default getter reads; it must be below maxdistrict or those
	 * getters throw.
	 */
	private int districtId = DEFAULT_DISTRICT_ID;
	private boolean isUsingEng;
	private URLConnection conn;
	private static String [] districtLat;
	private static String [] districtLong;
	private static String [] districtAlt;

	/**
	 * Taken from the length of C_DistrictName; the coordinate, name and detail arrays must have at
	 * least this many entries, or setLocationInfo or browseDetail throws.
	 */
	private static int maxdistrict;
	private static Location[] locationArr;
	

	/**
	 * The id is not range-checked here, and an exception from setLocationInfo is not caught in
	 * this constructor.
	 */
	public District(Context context, int districtId, boolean isUsingEng) {	
		this.districtId = districtId;
		this.isUsingEng = isUsingEng;	
		this.context = context;
		commonInit(context);
		setLocationInfo();
	}

	public District(Context context, Location currentLocation, boolean isUsingEng) {				
		this.context = context;
		this.isUsingEng = isUsingEng;	
		commonInit(context);
		try {			
			// Starts far above any distance on Earth, so the first district always becomes the
			// first candidate.
			double resultDist = 999999999.0;
			double distance;
			double altitude = 0.0;
			setLocationInfo();
			// A "Custom" provider skips the elevation lookup and the altitude term, so only the
			// surface distance counts; a null provider throws and falls back to
			// DEFAULT_DISTRICT_ID.
			if (!currentLocation.getProvider().equals("Custom"))
				altitude = getAltitude(currentLocation);
			for (int i = 0; i < maxdistrict; i++) {			
				distance = currentLocation.distanceTo(locationArr[i]);
				if (!currentLocation.getProvider().equals("Custom"))
					distance = Math.sqrt(distance * distance + Math.pow(Math.abs(altitude - locationArr[i].getAltitude()), 2.5)); // altitude count once the vector square sum				
				// A strict comparison, so on equal distances the lower index wins.
				if (distance < resultDist){				
					resultDist = distance;
					districtId = i;
				}
			}		
		} catch (Exception e) {
			// Any failure, such as a null location or an unparsable coordinate string, selects the
			// default district, even if the loop had already chosen one.
			districtId = DEFAULT_DISTRICT_ID;
		}
	}	
	/**
	 * Must run before setLocationInfo, which needs maxdistrict, locationArr and the coordinate
	 * arrays set here.
	 */
	private void commonInit(Context context) {
		maxdistrict = context.getResources().getStringArray(R.array.C_DistrictName).length; 
		locationArr = new Location[maxdistrict];
		currentTemp = new float[maxdistrict];
		humidity = new float[maxdistrict];
		tempH= new float[maxdistrict];
		tempL= new float[maxdistrict];
		rainfall = new int[maxdistrict];
		uvIdx = DEFAULT_INT;		
		districtLat = context.getResources().getStringArray(R.array.DistrictLat);
		districtLong = context.getResources().getStringArray(R.array.DistrictLong);
		districtName = context.getResources().getStringArray(R.array.E_DistrictName);
		districtAlt = context.getResources().getStringArray(R.array.DistrictAlt);
		AlldetailC = context.getResources().getStringArray(R.array.C_content_Details);		
	}
	
	/**
	 * Queries the elevation service for the location and reads the reply line by line. The first
	 * line containing "elevation" gives the value: the text after its first colon, with commas
	 * removed. For example, `"elevation" : 12.5,` yields " 12.5", which parseDouble reads as 12.5.
	 * Any failure returns 0.0, or the already parsed value if the error comes later.
	 */
	private double getAltitude(Location l) { 	
		String inputLine;
		double result = 0.0;
		try {
			String strURL = "http://maps.googleapis.com/maps/api/elevation/json?locations=" + String.valueOf(l.getLatitude()) + "," + String.valueOf(l.getLongitude()) + "&sensor=false";
			URL url = new URL(strURL);
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);			
			while ((inputLine = in.readLine()) != null) {
				if (inputLine.contains("elevation")){
					 result = Double.parseDouble(inputLine.substring(inputLine.indexOf(":") + 1).replace(",", ""));
					break;
				}
			}
			in.close();		
			return result;	
		} catch (Exception e) {
			return result;
		}		
	}
	
	/**
	 * Each browse method returns 0 on success or 1 on failure, so the result counts failed
	 * fetches: 0 to 2, or 0 to 3 when more is set. Only the chosen language's bulletin is fetched,
	 * and the other language's text is set to a please-refresh message.
	 */
	public int getAllInfo(Context context, boolean more) {	
		int rc = 0;
		rc += browseDetail();
		rc += browseGeneral();
		if (more) {
			if (isUsingEng){
				rc += browseTextDetailE();	
				detailC = context.getString(R.string.C_content_Please_refresh);
			} else {
				rc += browseTextDetailC(context);	
				detailE = context.getString(R.string.E_content_Please_refresh);
			}
		}
		return rc;
	}

	public int getDistrictId() {
		return districtId;
	}
	
	public int getWeatherBgId() {
		return weatherBgId;
	}
	
	public int getWeatherIconId() {
		return weatherIconId;
	}
	
	public int getNotificationWeatherIconId() {
		return notificationWeatherIconId;
	}
	
	/**
	 * Rounds to one decimal, so 25.3 °C gives 77.54, which becomes 77.5. -999 stays the missing
	 * reading marker.
	 */
	private float toF(float c){		
		if (c == DEFAULT_INT) return c;
		// The point is fixed, so parseFloat reads the text whatever the device locale.
		DecimalFormat dec = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		return Float.parseFloat(dec.format((float) (c * 1.8 + 32)));
	}
	
	/**
	 * The Celsius value is the stored reading; the Fahrenheit value goes through toF, so
	 * DEFAULT_INT comes back unchanged in either unit.
	 */
	public float getCurrentTemp(boolean useUnitC) {
		float result;
		if (useUnitC)
			result = currentTemp[districtId];
		else
			result = toF(currentTemp[districtId]);
		return result;
	}
	
	/**
	 * Reads the fixed default slot, not districtId.
	 */
	public float getDefaultTemp(boolean useUnitC) {
		return useUnitC ? currentTemp[DEFAULT_DISTRICT_ID] : toF(currentTemp[DEFAULT_DISTRICT_ID]);
	}
	
	public float getHumidity() {
		return humidity[districtId];
	}
	
	public float getDefaultHumidity() {
		return humidity[DEFAULT_DISTRICT_ID];
	}
	
	/**
	 * The raw index, or DEFAULT_INT if no UV line was parsed.
	 */
	public float getuvIdx() {
		return uvIdx;
	}

	public float getTempH(boolean useUnitC) {
		float result;
		if (useUnitC)
			result = tempH[districtId];
		else
			result = toF(tempH[districtId]);
		return result;
	}
	
	public float getTempL(boolean useUnitC) {
		float result;
		if (useUnitC)
			result = tempL[districtId];
		else
			result = toF(tempL[districtId]);
		return result;
	}
	
	public float getDefaultTempH(boolean useUnitC) {
		return useUnitC ? tempH[DEFAULT_DISTRICT_ID] : toF(tempH[DEFAULT_DISTRICT_ID]);
	}
	
	public float getDefaultTempL(boolean useUnitC) {
		return useUnitC ? tempL[DEFAULT_DISTRICT_ID] : toF(tempL[DEFAULT_DISTRICT_ID]);
	}
	
	public int getRainfall() {
		return rainfall[districtId];
	}
	
	/**
	 * The bands are 0–2 to 0, 3–5 to 1, 6–7 to 2, 8–10 to 3 and 11 and up to 4, with -999 mapped
	 * to DEFAULT_INT. A fraction stays in the band of its whole part, the number shown, so 2.5
	 * gives 0.
	 */
	public int getUVConditionId(){
		if (uvIdx == DEFAULT_INT)
			uvConditionId = DEFAULT_INT;
		else if (uvIdx >= 0 && uvIdx < 3)
			uvConditionId = 0;
		else if (uvIdx >= 3 && uvIdx < 6)
			uvConditionId = 1;
		else if (uvIdx >= 6 && uvIdx < 8)
			uvConditionId = 2;
		else if (uvIdx >= 8 && uvIdx < 11)
			uvConditionId = 3;
		else if (uvIdx >= 11)
			uvConditionId = 4;
		return uvConditionId;
	}

	public String getConditionE() {
		return conditionE;
	}
	
	public String getConditionC() {
		return conditionC;
	}
	
	public String getDetailE() {
		return detailE;
	}
	
	public String getDetailC() {
		return detailC;
	}
	
	/**
	 * Reads the readings page decoded as BIG5. Rows count as data only after the line containing
	 * "Celsius)", and parsing stops at the line containing "(km/hour)". Returns 0 on success; any
	 * exception returns 1 and leaves the rows parsed so far in the arrays.
	 */
	public int browseDetail() {
		int status = 0;		
		String inputLine;
		int districtIndex;
		boolean isContent = false;	
		try {
			URL url = new URL("http://www.weather.gov.hk/wxinfo/ts/text_readings_e.htm");
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);			
			while ((inputLine = in.readLine()) != null) {
				// Checked before parsing, so the "(km/hour)" line itself is never treated as a
				// row.
				if (inputLine.contains("(km/hour)")) break;
				if (isContent) {
					for (districtIndex = 0; districtIndex < maxdistrict; districtIndex++){
						// The row name is columns 0–30 trimmed and matched against the English
						// names. Values come from columns 31–34, 41–43, 52–55 and 59–62, and "N/A"
						// stores DEFAULT_INT. A matching row shorter than 63 chars throws and
						// aborts the whole parse with status 1.
						if (inputLine.length() > 31 && inputLine.substring(0, 31).trim().equals(districtName[districtIndex])){
							// Values are read from fixed column positions
							if (inputLine.substring(31, 35).contains("N/A"))
								currentTemp[districtIndex] = DEFAULT_INT;
							else 
								currentTemp[districtIndex] = Float.parseFloat(inputLine.substring(31, 35).replace(" ", ""));
							if (inputLine.substring(41, 44).contains("N/A"))
								humidity[districtIndex] = DEFAULT_INT;
							else 
								humidity[districtIndex] = Float.parseFloat(inputLine.substring(41, 44).replace(" ", ""));
							if (inputLine.substring(52, 56).contains("N/A"))
								tempH[districtIndex] = DEFAULT_INT;
							else 
								tempH[districtIndex] = Float.parseFloat(inputLine.substring(52, 56).replace(" ", ""));	
							if (inputLine.substring(59, 63).contains("N/A"))
								tempL[districtIndex] = DEFAULT_INT;
							else 
								tempL[districtIndex] = Float.parseFloat(inputLine.substring(59, 63).replace(" ", ""));	
							break;
						}
					}
				}
				// Set after the row check, so the header line that turns parsing on is not parsed
				// itself.
				if (inputLine.contains("Celsius)")) isContent = true;
			}				
			in.close();		
			return status;	
		} catch (Exception e) {			
			status = 1;
		}		
		return status;
	}
	
	/**
	 * Reads the general page between the line containing "<pre" and the one containing "</pre>".
	 * From the content lines it takes the UV index from column 65 on and the condition from the
	 * fourth line. Each line containing " mm" gives a regional rainfall figure. The two-character
	 * code at columns 22–23 then chooses the background, icons and conditionC. Returns 0, or 1 on
	 * any exception.
	 */
	private int browseGeneral() {	
		int status = 0;	
		String inputLine;
		String strWeatherCondition = null;
		boolean isContent = false;	
		int lineNumber = 0;
		int rain;
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/forecast/englishwx.htm");
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);			
			while ((inputLine = in.readLine()) != null) {		
				if (inputLine.contains("</pre>")) break;
				if (isContent){					
					if (inputLine.contains("UV Index")) uvIdx = Float.parseFloat(inputLine.substring(65));
					// lineNumber counts only content lines, so the condition comes from the fourth
					// line after the "<pre" line.
					if (++lineNumber == 4) {
						conditionE = inputLine.substring(27);
						strWeatherCondition = inputLine.substring(22, 24);
					}
					if (inputLine.contains(" mm")) {					
						rain = 0;
						try {
							// The rainfall figure is read from the five characters ending four
							// before the line end. For a 40-character line that is characters
							// 31–35; if they don't parse, rain stays 0.
							rain = Integer.parseInt(inputLine.substring(inputLine.length() - 9, inputLine.length() - 4).trim());
						} catch (Exception e) {}						
						// The region name is the text before the first double space; a " mm" line
						// without one throws and ends the whole method with status 1. The fixed
						// indices must match the order of the district resource arrays.
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Lantau Island")){
							rainfall[0] = rain;
							rainfall[1] = rain;
							rainfall[10] = rain;
							rainfall[12] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Tsuen Wan")){
							rainfall[25] = rain;
							rainfall[26] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Kowloon East")){
							rainfall[7] = rain;
							rainfall[8] = rain;
							rainfall[31] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("North District")){
							rainfall[17] = rain;
							rainfall[18] = rain;
							rainfall[20] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Tuen Mun"))
							rainfall[27] = rain;
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Yuen Long")){
							rainfall[9] = rain;
							rainfall[29] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Central & Western District")){
							rainfall[2] = rain;
							rainfall[4] = rain;
							rainfall[22] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Kowloon West")) {
							rainfall[3] = rain;
							rainfall[6] = rain;
							rainfall[15] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Kwai Tsing"))
							rainfall[24] = rain;
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Sha Tin"))
							rainfall[14] = rain;
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Tai Po"))
							rainfall[21] = rain;
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Eastern District")){	
							rainfall[16] = rain;
							rainfall[30] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Sai Kung")){
							rainfall[11] = rain;
							rainfall[13] = rain;
							rainfall[23] = rain;
						}
						if (inputLine.substring(0, inputLine.indexOf("  ")).equals("Southern District")){
							rainfall[5] = rain;
							rainfall[19] = rain;
							rainfall[28] = rain;
						}			
					}
				}
				if (inputLine.contains("<pre")) isContent = true;
			}				
			in.close();	
			// If no fourth content line was seen, strWeatherCondition is null and parseInt throws,
			// so the drawables stay unset and status is 1.
			switch (Integer.parseInt(strWeatherCondition)) {			
				case 50:	
					weatherBgId = R.drawable.bg50;
					weatherIconId = R.drawable.ic50;		
					conditionC = AlldetailC[0];	
					notificationWeatherIconId = R.drawable.not_ic50;
					break;
					
				case 51:							
					weatherBgId = R.drawable.bg51;
					weatherIconId = R.drawable.ic51;
					conditionC = AlldetailC[1];
					notificationWeatherIconId = R.drawable.not_ic51;
					break;
					
				case 52:	
					weatherBgId = R.drawable.bg52;
					weatherIconId = R.drawable.ic52;	
					conditionC = AlldetailC[2];
					notificationWeatherIconId = R.drawable.not_ic52;
					break;
					
				case 53:
					weatherBgId = R.drawable.bg53;
					weatherIconId = R.drawable.ic53;	
					conditionC = AlldetailC[3];
					notificationWeatherIconId = R.drawable.not_ic53;
					break;
					
				case 54:	
					weatherBgId = R.drawable.bg53;
					weatherIconId = R.drawable.ic54;		
					conditionC = AlldetailC[4];
					notificationWeatherIconId = R.drawable.not_ic54;
					break;
					
				case 60:	
					weatherBgId = R.drawable.bg60;
					weatherIconId = R.drawable.ic60;		
					conditionC = AlldetailC[5];
					notificationWeatherIconId = R.drawable.not_ic60;
					break;
					
				case 61:	
					weatherBgId = R.drawable.bg61;
					weatherIconId = R.drawable.ic61;
					conditionC = AlldetailC[6];
					notificationWeatherIconId = R.drawable.not_ic61;
					break;
					
				case 62:	
					weatherBgId = R.drawable.bg62;
					weatherIconId  = R.drawable.ic62;
					conditionC = AlldetailC[7];
					notificationWeatherIconId = R.drawable.not_ic62;
					break;
					
				case 63:	
					weatherBgId = R.drawable.bg63;
					weatherIconId = R.drawable.ic62;
					conditionC = AlldetailC[8];
					notificationWeatherIconId = R.drawable.not_ic62;
					break;
					
				case 64:	
					weatherBgId = R.drawable.bg64;
					weatherIconId = R.drawable.ic64;
					conditionC = AlldetailC[9];
					notificationWeatherIconId = R.drawable.not_ic64;
					break;
					
				case 65:	
					weatherBgId = R.drawable.bg65;
					weatherIconId = R.drawable.ic65;
					conditionC = AlldetailC[10];
					notificationWeatherIconId = R.drawable.not_ic65;
					break;
					
				case 70:	
					weatherBgId = R.drawable.bg70;
					weatherIconId = R.drawable.ic70;		
					conditionC = AlldetailC[11];
					notificationWeatherIconId = R.drawable.not_ic70;
					break;
					
				case 71:	
					weatherBgId = R.drawable.bg71;
					weatherIconId = R.drawable.ic70;	
					conditionC = AlldetailC[11];	
					notificationWeatherIconId = R.drawable.not_ic70;
					break;
					
				case 72:	
					weatherBgId = R.drawable.bg72;
					weatherIconId = R.drawable.ic70;		
					conditionC = AlldetailC[11];	
					notificationWeatherIconId = R.drawable.not_ic70;
					break;
					
				case 73:	
					weatherBgId = R.drawable.bg73;
					weatherIconId = R.drawable.ic70;	
					conditionC = AlldetailC[11];
					notificationWeatherIconId = R.drawable.not_ic70;
					break;
					
				case 74:	
					weatherBgId = R.drawable.bg74;
					weatherIconId = R.drawable.ic70;	
					conditionC = AlldetailC[11];	
					notificationWeatherIconId = R.drawable.not_ic50;
					break;
					
				case 75:	
					weatherBgId = R.drawable.bg75;
					weatherIconId = R.drawable.ic70;	
					conditionC = AlldetailC[11];	
					notificationWeatherIconId = R.drawable.not_ic50;
					break;
					
				case 76:	
					weatherBgId = R.drawable.bg76;
					weatherIconId = R.drawable.ic76;	
					conditionC = AlldetailC[12];	
					notificationWeatherIconId = R.drawable.not_ic76;
					break;
					
				case 77:	
					weatherBgId = R.drawable.bg77;
					weatherIconId = R.drawable.ic77;	
					conditionC = AlldetailC[13];	
					notificationWeatherIconId = R.drawable.not_ic77;
					break;
					
				case 80:	
					weatherBgId = R.drawable.bg80;
					weatherIconId = R.drawable.ic80;		
					conditionC = AlldetailC[14];
					notificationWeatherIconId = R.drawable.not_ic80;
					break;
					
				case 81:	
					weatherBgId = R.drawable.bg81;
					weatherIconId = R.drawable.ic81;		
					conditionC = AlldetailC[15];
					notificationWeatherIconId = R.drawable.not_ic81;
					break;
					
				case 82:	
					weatherBgId = R.drawable.bg82;
					weatherIconId = R.drawable.ic82;		
					conditionC = AlldetailC[16];
					notificationWeatherIconId = R.drawable.not_ic82;
					break;
					
				case 83:	
					weatherBgId = R.drawable.bg83;
					weatherIconId = R.drawable.ic83;		
					conditionC = AlldetailC[17];
					notificationWeatherIconId = R.drawable.not_ic83;
					break;
					
				case 84:	
					weatherBgId = R.drawable.bg84;
					weatherIconId = R.drawable.ic83;	
					conditionC = AlldetailC[18];
					notificationWeatherIconId = R.drawable.not_ic83;
					break;
					
				case 85:	
					weatherBgId = R.drawable.bg85;
					weatherIconId = R.drawable.ic85;	
					conditionC = AlldetailC[19];
					notificationWeatherIconId = R.drawable.not_ic85;
					break;
					
				case 90:	
					weatherBgId = R.drawable.bg90;
					weatherIconId = R.drawable.ic90;
					conditionC = AlldetailC[20];
					notificationWeatherIconId = R.drawable.not_ic90;
					break;
					
				case 91:	
					weatherBgId = R.drawable.bg91;
					weatherIconId = R.drawable.ic91;	
					conditionC = AlldetailC[21];	
					notificationWeatherIconId = R.drawable.not_ic91;
					break;
					
				case 92:	
					weatherBgId = R.drawable.bg92;
					weatherIconId = R.drawable.ic92;	
					conditionC = AlldetailC[22];
					notificationWeatherIconId = R.drawable.not_ic92;
					break;
					
				case 93:	
					weatherBgId = R.drawable.bg93;
					weatherIconId = R.drawable.ic93;	
					conditionC = AlldetailC[23];
					notificationWeatherIconId = R.drawable.not_ic93;
					break;		
					
				// Unknown codes get the fallback drawables, and conditionC keeps its earlier
				// value, null on the first call.
				default :	
					weatherBgId = R.drawable.bg50;
					weatherIconId = R.drawable.na;	
					notificationWeatherIconId = R.drawable.not_na;
					break;
			}
		} 
		catch (Exception e) {
			status = 1;
		}		
		return status;
	}
	
	/**
	 * Rebuilds the English bulletin from the text between the "<pre>" and "</pre>" lines, skipping
	 * the two fixed intro lines. Text lines are joined with single spaces and each blank line
	 * becomes "\n\n"; blank lines before any text are dropped. A single leading space on the first
	 * line is removed. Returns 0, or 1 on any exception.
	 */
	public int browseTextDetailE(){	
		int status = 0;	
		String inputLine;
		boolean isContent = false;
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/forecast/local.htm");
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);		
			detailE = "";
			while ((inputLine = in.readLine()) != null) {			
				if (inputLine.contains("</pre>")) break;
				if (isContent){					
					if (!inputLine.equals("Here is the latest weather bulletin issued by the Hong Kong")
						&& !inputLine.equals("Observatory.")){						
						if (inputLine.length() == 0 && detailE.length() > 0)
							detailE += "\n\n";
						else if (detailE.length() > 0)
							detailE += inputLine + " ";
						else {
							detailE = inputLine + " ";	
							if (detailE.startsWith(" "))
								detailE = detailE.substring(1);
						}
					}
				}
				if (inputLine.contains("<pre>")) isContent = true;
			}
			// Drops the last two characters, which are the "\n\n" when the body ends with a blank
			// line.
			if (detailE.length() > 2)
				detailE = detailE.substring(0, detailE.length() - 2);
			
			// Two passes are needed because two blank lines in a row give four newlines: the first
			// pass leaves three and the second leaves two.
			detailE = detailE.replace("\n\n\n", "\n\n");
			detailE = detailE.replace("\n\n\n", "\n\n");
			in.close();
			return status;	
		} catch (Exception e) {			
			status = 1;
		}		
		return status;
	}
	
	/**
	 * Rebuilds the bulletin in the C variant: all spaces are removed and lines are joined with no
	 * separator, while blank lines still become "\n\n". The same trimming and newline collapsing
	 * as browseTextDetailE follow. Returns 0, or 1 on any exception.
	 */
	public int browseTextDetailC(Context context){	
		int status = 0;	
		String inputLine;
		boolean isContent = false;
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/forecast/localc.htm");
			conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
			detailC = "";
			while ((inputLine = in.readLine()) != null) {			
				if (inputLine.contains("</pre>")) break;
				if (isContent){					
					if (inputLine.length() == 0 && detailC.length() > 0)
						detailC += "\n\n";
					else 
						detailC += inputLine.replace(" ", "");
				}
				if (inputLine.contains("<pre>")) isContent = true;
			}
			if (detailC.length() > 2)
				detailC = detailC.substring(0, detailC.length() - 2);
			
			detailC = detailC.replace("\n\n\n", "\n\n");
			detailC = detailC.replace("\n\n\n", "\n\n");
			
			// The text from the first occurrence of the name's first character through the first
			// occurrence of its third character is replaced by the whole name. With name "XYZ",
			// "aaXqZbb" becomes "aaXYZbb". The name needs at least three characters, or substring
			// throws and the method returns 1.
			String origDistrictName = context.getResources().getStringArray(R.array.C_DistrictName_HK)[0];
			String firstCharString = origDistrictName.substring(0, 1);
			String thirdCharString = origDistrictName.substring(2, 3);
			
			if (detailC.contains(firstCharString) && detailC.contains(thirdCharString)){
				detailC = detailC.substring(0, detailC.indexOf(firstCharString)) + origDistrictName + detailC.substring(detailC.indexOf(thirdCharString) + 1, detailC.length());
			}			
			in.close();
			return status;	
		} catch (Exception e) {			
			status = 1;
		}		
		return status;
	}
	
	/**
	 * Builds one Location per district, named by its index, from the coordinate strings that
	 * commonInit loaded. An unparsable string throws NumberFormatException to the caller.
	 */
	private static void setLocationInfo(){
		for (int i = 0; i < maxdistrict; i++) {			
			locationArr[i] = new Location(Integer.toString(i));
			locationArr[i].setLatitude(Float.parseFloat(districtLat[i]));
			locationArr[i].setLongitude(Float.parseFloat(districtLong[i]));				
			locationArr[i].setAltitude(Float.parseFloat(districtAlt[i]));	
		}
	}
}
