/*
 * Fetches the weather service's text-only warning pages and turns them into icon ids, warning
 * codes and per-warning detail text, then raises or removes one system notification per warning
 * code. browseWarning must run first: it reads the active codes from warn.htm and sizes warningsId
 * and both detail arrays, which the detail parsers then fill by position. checkNotification
 * compares those codes with the per-code "warning"+n flags in the HK_DISTRICT_WEATHER preferences,
 * so a notification fires when a code appears and is cancelled when it goes. Context, language,
 * sound and vibration sit in static fields that the static notification methods read.
 */
package talririx.android.apps.hkdistictweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Warning {
	/**
	 * Highest code the notification loops visit, running from 1 through this value; the icon maps
	 * cover only codes 1 to 21, and any other code gets the default icon.
	 */
	public static int ALL_WARNING_COUNT = 40;
	/**
	 * In milliseconds: 300000 ms is 5 minutes, used by WarningNotification when
	 * preWarningUpdatePeriod is unset.
	 */
	public static int DEFAULT_UPDATE_INTERVAL = 300000;
	private static Context context ;
	/**
	 * Parallel with warningsId: warningsIconId[i] is the drawable for code warningsId[i]. Both are
	 * static, so every instance sees the last successful browseWarning result.
	 */
	private static int[] warningsIconId;
	private static int[] warningsId;
	/**
	 * Indexed like warningsId, not by code; each successful browseWarning replaces these with
	 * arrays of null entries.
	 */
	private String[] warningsDetailE;
	private String[] warningsDetailC;
	private URLConnection conn;
	/**
	 * In milliseconds: 20000 ms is 20 s for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT_MS = 20000;
	/**
	 * Warning titles from resources, indexed by code minus 1; the detail parsers build their
	 * "<!--title-->" section markers from them.
	 */
	private static String[] allWarnE;
	private static String[] allWarnC;
	/**
	 * Static, together with context, sound and vibration, so the static sendNotification uses
	 * whatever the most recent constructor (or, for sound and vibration, resetNotification) stored.
	 */
	private static boolean isUsingEng=false;
	private int[][] temp;
	private static SharedPreferences settings;
	private static String sound;
	private boolean forceCheckingNotification;
	private static boolean vibration;
	/**
	 * Set from the constructor's detailNotification argument; browseWarning runs checkNotification
	 * only when this is true.
	 */
	private boolean showNotification;

	/**
	 * Stores language, sound and vibration in static fields, so they apply to every later static
	 * sendNotification call, not just this instance.
	 */
	public Warning(Context context, boolean isUsingEng,
	boolean detailNotification,
	boolean vibration, String sound)
	{
		Warning.isUsingEng=isUsingEng;
		Warning.context=context;
		this.showNotification = detailNotification;
		Warning.sound=sound;
		Warning.vibration=vibration;
		commonInit(context);
	}

	private void commonInit(Context context)
	{
		// Empty arrays make the getters return nothing and the detail loops run zero times until
		// browseWarning succeeds.
		warningsIconId=new int[0];
		warningsId=new int[0];
		warningsDetailE=new String[0];
		warningsDetailC=new String[0];
		allWarnC=context.getResources().getStringArray(R.array.C_content_Warnings);
		allWarnE=context.getResources().getStringArray(R.array.E_content_Warnings);
	}

	/**
	 * Returns the number of failed fetches, 0 to 2; for example, codes read fine but a detail page
	 * timing out gives 1. Detail is fetched only for the active language and after browseWarning,
	 * because the parsers look up titles through warningsId.
	 */
	public int getWarningInfo(boolean alldetail, boolean forceCheckingNotification) {
		int rc=0;
			rc+=browseWarning(forceCheckingNotification);
			if(alldetail)
			{
				if(isUsingEng)
					rc+=browseWarningsDetailE();
				else
					rc+=browseWarningsDetailC();
			}
			return rc;
	}

	/**
	 * Parses the Chinese page: a line equal to "<!--title-->" for active code i opens slot i, and
	 * lines up to "<!--/title-->" are appended to warningsDetailC[i] with spaces removed. Returns
	 * 0, or 1 on any exception.
	 */
	public int browseWarningsDetailC()  {
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/warning/detailc.htm");
			conn=url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
			String inputLine;
			boolean isContent=false;
			int count=0;
			while ((inputLine = in.readLine()) != null) {
				// The closing marker is handled before the content step, so the marker line itself
				// is never appended.
				if(inputLine.startsWith("<!--/"))
				{
					for(int i=0; i<warningsId.length; i++)
					{
						if(inputLine.equals("<!--/"+allWarnC[warningsId[i]-1]+"-->"))
						{
							// Run twice because one pass leaves a triple where four newlines ran
							// together: "\n\n\n\n" becomes "\n\n\n", then "\n\n".
							this.warningsDetailC[count]=this.warningsDetailC[count].replace("\n\n\n", "\n\n");
							this.warningsDetailC[count]=this.warningsDetailC[count].replace("\n\n\n", "\n\n");
							warningsDetailE[count]=this.warningsDetailC[count];
							isContent=false;
							count=0;
							break;
						}
					}
				}
				// The content step runs before the opening check, so the opening marker line is
				// not stored either.
				if(isContent)
				{
					// "<pre>" starts the slot empty; a blank line adds a paragraph break only once
					// some text exists, so leading blank lines are dropped.
					if(inputLine.equals("<pre>"))
						this.warningsDetailC[count]="";
					else if(inputLine.equals("</pre>"))
						// Lines are joined with no space here, so only a last newline is cut.
						this.warningsDetailC[count]=this.warningsDetailC[count].replaceFirst("\n\\z", "");
					else if(inputLine.length()==0 && this.warningsDetailC[count].length()>0)
						this.warningsDetailC[count]+="\n\n";
					else
						this.warningsDetailC[count]+=inputLine.replace(" ", "");

				}
				if(inputLine.startsWith("<!--"))
				{
					for(int i=0; i<warningsId.length; i++)
					{
						if(inputLine.equals("<!--"+allWarnC[warningsId[i]-1]+"-->"))
						{
							// count is the position in warningsId, not the code, so the text lands
							// in the slot matching getWarningsId().
							count=i;
							isContent=true;
							break;
						}
					}
				}
			}
			in.close();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Same section parsing as browseWarningsDetailC for the English page, except lines are kept as
	 * is and each is followed by one space.
	 */
	public int browseWarningsDetailE()  {
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/warning/detail.htm");
			conn=url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
			String inputLine;
			boolean isContent=false;
			int count=0;
			while ((inputLine = in.readLine()) != null) {
				if(inputLine.startsWith("<!--/"))
				{
					for(int i=0; i<warningsId.length; i++)
					{
						if(inputLine.equals("<!--/"+allWarnE[warningsId[i]-1]+"-->"))
						{
							this.warningsDetailE[count]=this.warningsDetailE[count].replace("\n\n\n", "\n\n");
							this.warningsDetailE[count]=this.warningsDetailE[count].replace("\n\n\n", "\n\n");
							warningsDetailC[count]=this.warningsDetailE[count];
							isContent=false;
							count=0;
							break;
						}
					}
				}
				if(isContent)
				{
					// On "</pre>" the last character, normally the space after the last line, is
					// cut; an empty slot at that point makes substring throw, and the parse
					// returns 1.
					if(inputLine.equals("<pre>"))
						this.warningsDetailE[count]="";
					else if(inputLine.equals("</pre>"))
						this.warningsDetailE[count]=this.warningsDetailE[count].substring(0, this.warningsDetailE[count].length()-1);
					else if(inputLine.length()==0 && this.warningsDetailE[count].length()>0)
						this.warningsDetailE[count]+="\n\n";
					else
						this.warningsDetailE[count]+=inputLine+" ";

				}
				if(inputLine.startsWith("<!--"))
				{
					for(int i=0; i<warningsId.length; i++)
					{
						if(inputLine.equals("<!--"+allWarnE[warningsId[i]-1]+"-->"))
						{
							count=i;
							isContent=true;
							break;
						}
					}
				}
			}
			in.close();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Reads one integer per line between "<!--Warning Codes" and "-->". Example: lines "9" and
	 * "12" give warningsId {9, 12} with icons raina and ts. Returns 0, or 1 on any exception such
	 * as a non-numeric line, which leaves the earlier arrays in place.
	 */
	public int browseWarning(boolean forceCheckingNotification)
	{
		this.forceCheckingNotification=forceCheckingNotification;
		// Room for 21 codes; a 22nd makes the write throw, which the catch turns into 1.
		int[][] temp = new int[21][2];
		int count=0;
		try {
			URL url = new URL("http://www.weather.gov.hk/textonly/warning/warn.htm");

			conn=url.openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			String inputLine;
			boolean isContent=false;
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "BIG5"), 8192);
			while ((inputLine = in.readLine()) != null) {
				// Checked first so the closing line ends the read before it reaches
				// Integer.parseInt.
				if(inputLine.equals("-->"))
					break;
				if(isContent){
					temp[count][0]=getWarningIcon(Integer.parseInt(inputLine));
					temp[count][1]=Integer.parseInt(inputLine);
					count++;
				}
				// Set after the content step, so the marker line itself is never parsed as a
				// number.
				if(inputLine.equals("<!--Warning Codes"))
				{
					isContent=true;
				}
			}
			in.close();

			warningsIconId=new int[count];
			warningsId=new int[count];
			warningsDetailC=new String[count];
			warningsDetailE=new String[count];

			for(int i=0; i<count; i++)
			{
				warningsIconId[i]=temp[i][0];
				warningsId[i]=temp[i][1];
			}
			settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
			// Runs only when the global switch (default on) and this instance's showNotification
			// are both true, and only after the arrays hold this fetch.
			if(settings.getBoolean("preEnableNotification", true)&&showNotification) checkNotification(warningsId, forceCheckingNotification);
			return 0;
		}  catch (Exception e) {
			return 1;
		}
	}

	public int[] getWarningsIconId()
	{
		return warningsIconId;
	}

	public int[] getWarningsId()
	{
		return warningsId;
	}

	/**
	 * Clears the stored active flags, so the next checkNotification treats every current warning
	 * as new and notifies again.
	 */
	public void clear()
	{
		settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		SharedPreferences.Editor editor = settings.edit();
		for(int i=0; i<=ALL_WARNING_COUNT; i++)
		{
			editor.putBoolean("warning"+i, false);
			editor.commit();
		}
	}

	/**
	 * Re-posts every warning still marked active, for example after the keep setting changes.
	 * It posts with the sound and vibration stored in SettingsWarning, not muted.
	 */
	public static void resetNotification(boolean keepNotification, Context context)
	{
		// Reloads sound and vibration into the static fields sendNotification reads; the language
		// stays the static isUsingEng, false if no Warning was built in this process.
		settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		sound = settings.getString("preSound", "DEFAULT_RINGTONE_URI");
		vibration = settings.getBoolean("preVibrationOn", true);
		for(int i=1; i<=ALL_WARNING_COUNT; i++)
		{
			if(settings.getBoolean("warning"+i, false))
			{
				cancelNotification(i, context);
				// Per-code switch; by default it is on only for codes 1 to 11.
				if(settings.getBoolean("preEnableNotification"+i, i<=11))
				{
					Log.i("Warning", "sendNotification "+i);
					sendNotification(i, keepNotification, false, context);
				}
			}
		}
	}

	/**
	 * Removes the notifications for codes 1 to 40 without changing the stored flags.
	 */
	public static void cancelNotification(Context context)
	{
		for(int i=1; i<=ALL_WARNING_COUNT; i++)
			cancelNotification(i, context);
	}

	/**
	 * For each code 1 to 40, past is the stored flag and now is whether warnings holds the code.
	 * New code: notify and set the flag. Still up with forceCheckingNotification: notify again,
	 * muted because now and past are both true. Gone: cancel and clear the flag. Example: stored
	 * 9, fetched {9, 12}, no force: only 12 notifies.
	 */
	public void checkNotification(int[] warnings, boolean forceCheckingNotification)
	{
		settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		boolean keepNotification =  settings.getBoolean("preWarningKeep", false);
		for(int i=1; i<=ALL_WARNING_COUNT; i++)
		{
			boolean past=settings.getBoolean("warning"+i, false);
			boolean now=false;
			for(int j=0; j<warnings.length; j++)
			{
				// Once a match is found, now stays true for the remaining entries.
				if(now||warnings[j]==i) now=true;
				else now=false;
			}
			if((!past&&now)||(now&&forceCheckingNotification))
			{
				if(settings.getBoolean("preEnableNotification"+i, i<=11))
					sendNotification(i, keepNotification, now&&past, context);
				// The flag is stored even when the per-code switch blocked the notification, so
				// that code won't notify later while it stays active.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("warning"+i, true);
				editor.commit();
			}
			if(!now&&past)
			{
				cancelNotification(i, context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("warning"+i, false);
				editor.commit();
			}
		}
	}

	/**
	 * Title and ticker come from the warning title in the static language: English goes through
	 * capitalizeString, Chinese has its spaces removed. Tapping opens HKDistrictWeather.
	 */
	public static void sendNotification(int warnId, boolean keepNotification, boolean mute, Context context)
	{
		int icon = getNotificationWarningIcon(warnId);
        long when = System.currentTimeMillis();
        CharSequence contentTitle;
        final CharSequence contentText;
        final CharSequence tickerText;
        if(isUsingEng)
	        {
	        	contentText=context.getResources().getString(R.string.E_not_HKDW_remind);
	        	tickerText=capitalizeString(context.getResources().getStringArray(R.array.E_content_Warnings)[warnId-1])+" "+context.getResources().getString(R.string.E_not_is_issuing);
	        	contentTitle=tickerText;
	        }
	        else
	        {
	        	contentText=context.getResources().getString(R.string.C_not_HKDW_remind);
	        	tickerText=context.getResources().getStringArray(R.array.C_content_Warnings)[warnId-1].replace(" ", "")+context.getResources().getString(R.string.C_not_is_issuing);
	        	contentTitle=tickerText;
	        }
        final Intent notificationIntent = new Intent(context, HKDistrictWeather.class);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification = new Notification(icon, tickerText, when);
        notification.setLatestEventInfo(context, contentTitle, contentText,  contentIntent);
        // When muted, sound is left unset and the vibration pattern below is all zeros.
        if(!mute)notification.sound=Uri.parse(sound);
        long[] pattern;
        // Pattern {0, 200, 500}: start at once, vibrate 200 ms, then pause 500 ms.
        if(vibration&&!mute)
        	pattern=new long[]{0, 200, 500};
        else
        	pattern=new long[]{0, 0, 0};
        notification.vibrate=pattern;
        // Auto-cancel clears on tap; an ongoing notification stays until cancelNotification
        // removes it.
        if(!keepNotification)
        	notification.flags = Notification.FLAG_AUTO_CANCEL;
        else
        	notification.flags = Notification.FLAG_ONGOING_EVENT;
        final NotificationManager mManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One id per code, a fixed offset plus warnId, so notifying again replaces that code's
        // notification and cancelNotification(int, Context) can find it.
        mManager.notify(20101114+warnId, notification);
	}

	/**
	 * Maps codes 1 to 21 to list icons; any other code gets ic51.
	 */
	private static int getWarningIcon(int warnId) {
		switch(warnId)
		{
		case 1: return R.drawable.tc1;
		case 2: return R.drawable.tc3;
		case 3: return R.drawable.tc8ne;
		case 4: return R.drawable.tc8nw;
		case 5: return R.drawable.tc8se;
		case 6: return R.drawable.tc8sw;
		case 7: return R.drawable.tc9;
		case 8: return R.drawable.tc10;
		case 9: return R.drawable.raina;
		case 10: return R.drawable.rainr;
		case 11: return R.drawable.rainb;
		case 12: return R.drawable.ts;
		case 13: return R.drawable.ntfl;
		case 14: return R.drawable.landslip;
		case 15: return R.drawable.sms;
		case 16: return R.drawable.frost;
		case 17: return R.drawable.firey;
		case 18: return R.drawable.firer;
		case 19: return R.drawable.cold;
		case 20: return R.drawable.vhot;
		case 21: return R.drawable.tsunamiwarn;
		default: return R.drawable.ic51;
		}
	}

	/**
	 * Same code mapping as getWarningIcon, but to the notification-bar icons.
	 */
	private static int getNotificationWarningIcon(int warnId) {
		switch(warnId)
		{
		case 1: return R.drawable.not_tc1;
		case 2: return R.drawable.not_tc3;
		case 3: return R.drawable.not_tc8ne;
		case 4: return R.drawable.not_tc8nw;
		case 5: return R.drawable.not_tc8se;
		case 6: return R.drawable.not_tc8sw;
		case 7: return R.drawable.not_tc9;
		case 8: return R.drawable.not_tc10;
		case 9: return R.drawable.not_raina;
		case 10: return R.drawable.not_rainr;
		case 11: return R.drawable.not_rainb;
		case 12: return R.drawable.not_ts;
		case 13: return R.drawable.not_ntfl;
		case 14: return R.drawable.not_landslip;
		case 15: return R.drawable.not_sms;
		case 16: return R.drawable.not_frost;
		case 17: return R.drawable.not_firey;
		case 18: return R.drawable.not_firer;
		case 19: return R.drawable.not_cold;
		case 20: return R.drawable.not_vhot;
		case 21: return R.drawable.not_tsunamiwarn;
		default: return R.drawable.not_ic51;
		}
	}

	public static void cancelNotification(int warnId, Context context)
	{
        final NotificationManager mManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(20101114+warnId);
	}

	public String[] getWarningsDetailE()
	{
		return warningsDetailE;
	}

	public String[] getWarningsDetailC()
	{
		return warningsDetailC;
	}

	/**
	 * Lower-cases the string, then upper-cases the first letter at the start or after whitespace,
	 * '.' or '\''. Example: "AMBER RAINSTORM" becomes "Amber Rainstorm", and "it's" becomes
	 * "It'S".
	 */
	public static String capitalizeString(String string) {
		char[] chars = string.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') {
				found = false;
			}
		}
		return String.valueOf(chars);
	}
}
