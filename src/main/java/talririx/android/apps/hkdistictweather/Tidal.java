package talririx.android.apps.hkdistictweather;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads sun, moon and tide times from a BIG5 page. Only lines between the start tag and the end
 * tag are parsed. The URL and tags are static and reset by each construction.
 */
public class Tidal 
{
	//url of Tidal information
	public static String strTideURL;
	//start tag of the astronomical info
	public static String strStartTag;
	//end tag of the astronomical info
	public static String strEndTag;
	//Time_Out limit 
	private static final int TIME_OUT_MS = 20000;
	//number of high / low tides
	public static final int TIDE_COUNT = 2;
	//sun and moon tidal
	public String strSunRise, strSunSet,strMoonRise, strMoonSet, 
		strHTideTime[] = new String[TIDE_COUNT], 
		strLTideTime[] = new String[TIDE_COUNT], 
		strHTideHeight[] = new String[TIDE_COUNT],
		strLTideHeight[] = new String[TIDE_COUNT];
	//http url(connection - read time out)
	private URLConnection conn;
	public Tidal()
	{
		strTideURL = "http://m.hko.gov.hk/wxreport/rsmt.htm";
		strStartTag = "Astronomical Info";
		strEndTag = "Real Time Tide";
	}
	/*******************Methods: set and read tidal information*************/
	/**
	 * Method: get Sun Rise
	 */
	public String getSunRise(){ return strSunRise; }
	/**
	 * Method: get Sun set time
	 */
	public String getSunSet() {	return strSunSet; }
	/**
	 * Method: get High tide
	 */
	public String getHighTide()
	{
		String temp = "";
		// Joins the parsed times in order, e.g. "03:12, 15:40". Unset slots are skipped, and the
		// result is empty when none was parsed.
		for(int i = 0; i < TIDE_COUNT; i++)
		{
			if(strHTideTime[i]!= null)
			{
				if(temp.equals(""))
					temp = strHTideTime[i];
				else
					temp+=", " + strHTideTime[i];
			}
		}
		return temp;
	}
	/**
	 * Method: get Low tide time
	 */
	public String getLowTide()
	{
		String temp = "";
		for(int i = 0; i < TIDE_COUNT; i++)
		{
			if(strLTideTime[i] != null)
			{
				if(temp.equals(""))
					temp = strLTideTime[i];
				else
					temp += ", " + strLTideTime[i];
			}
		}
		return temp;
	}
	/*******************End of Methods: set and read tidal information*****/
	/*******************Methods: get www data content********************/
	/**
	 * Method: get tidal data from server, 0 on success, 1 on failure
	 */
	public int getTidal()
	{
		//status: 0 = success, 1 = failure
		int status = 1;
		// Any exception returns 1. Fields parsed before the failure keep their values.
		try {
			URL urlHKO = new URL(strTideURL);
			//connection with time out
			conn = urlHKO.openConnection();
			//set time Out limit
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			//read in the website content in buffer reader
			final BufferedReader in = new BufferedReader
									(new InputStreamReader
										(conn.getInputStream(),"BIG5"),8192);
			String temp,inputLine;
			boolean isContent = false;
			int highTide = 0, lowTide = 0;
			// Stops at the end tag line. isContent is set after the label checks, so the start tag
			// line itself is never scanned for labels.
			while((inputLine = in.readLine()) != null)
			{
				//if already found
				if(inputLine.contains(strEndTag))
					break;
				//start
				if(isContent)
				{
					//value is on the next line
					if(inputLine.contains("Sun Rise"))
					{
						// The value is the text between the first ">" and the first "</" on the
						// line after the label. A missing next line or tag throws and yields
						// status 1.
						temp = in.readLine();
						strSunRise = temp.substring(temp.indexOf(">")+1,
														temp.indexOf("</"));
					}
					if(inputLine.contains("Sun Set"))
					{
						temp = in.readLine();
						strSunSet = temp.substring(temp.indexOf(">")+1,
														temp.indexOf("</"));
					}
					if(inputLine.contains("Moon Rise"))
					{
						temp = in.readLine();
						strMoonRise = 
						temp.substring(temp.indexOf(">")+1,temp.indexOf("</"));
					}
					if(inputLine.contains("Moon Set"))
					{
						temp = in.readLine();
						strMoonSet = temp.substring(temp.indexOf(">")+1,
														temp.indexOf("</"));
					}
					if(inputLine.contains("High Tide"))
					{
						// A tide takes two following lines, time then height. A third high tide
						// would index past TIDE_COUNT and throw, giving status 1.
						temp = in.readLine();
						strHTideTime[highTide] = 
						temp.substring(temp.indexOf(">")+1,temp.indexOf("</"));
						temp = in.readLine();
						strHTideHeight[highTide] = 
						temp.substring(temp.indexOf(">")+1,temp.indexOf("</"));
						highTide++;
					}
					if(inputLine.contains("Low Tide"))
					{
						// Same layout and TIDE_COUNT limit as high tides.
						temp = in.readLine();
						strLTideTime[lowTide] = 
						temp.substring(temp.indexOf(">")+1,temp.indexOf("</"));
						temp = in.readLine();
						strLTideHeight[lowTide] = 
						temp.substring(temp.indexOf(">")+1,temp.indexOf("</"));
						lowTide++;
					}
				}
				//found the starts tag
				if(inputLine.contains(strStartTag))
					isContent = true;
			}
			//close in
			in.close();
			//success
			status = 0;
		} catch (Exception e) {}
		return status;
	}
}
