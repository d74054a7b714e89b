/*
 * Redraws one home-screen widget per start request and keeps a per-widget cache of the weather it
 * shows. onStart loads the widget's options through getSetting, resets the display fields through
 * setDefaultOutputValue, picks a layout from a type string in the intent, and pushes an interim
 * view. It then calls getWeather, getWarning and getForecast, which fetch through District,
 * Warning and ForecastM and commit text and icon ids under widgetContent keys. The layout is
 * filled from those keys, so a failed or skipped fetch shows the last cached content. Each text
 * piece is drawn into a bitmap by buildUpdate.
 */
package talririx.hkdw.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import talririx.android.apps.hkdistictweather.District;
import talririx.android.apps.hkdistictweather.DrawWidgetBackground;
import talririx.android.apps.hkdistictweather.ForecastM;
import talririx.android.apps.hkdistictweather.HKDistrictWeather;
import talririx.android.apps.hkdistictweather.LocationInfo;
import talririx.android.apps.hkdistictweather.R;
import talririx.android.apps.hkdistictweather.Settings;
import talririx.android.apps.hkdistictweather.SettingsWarning;
import talririx.android.apps.hkdistictweather.Warning;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A started service whose state lives in instance fields that are reset at the top of each
 * onStart. The fields feed the fetch helpers, which turn them into cached preference values, and
 * they also give the defaults used when a cached key is missing. The layout branches share the
 * same helpers. They differ in sizes, in which of the three fetches they run, and in how many
 * forecast days and warning slots they show.
 */
public class HKDistrictWeatherWidgetService extends Service { 
	/**
	 * Widget being redrawn, read from the start intent. Each cached value is stored and read under
	 * widgetContent followed by this id and a field name. For id 12 the temperature key is
	 * widgetContent12strTemp, so every widget keeps its own cache.
	 */
	private int appWidgetId;
	/**
	 * Date pattern for the clock layouts. setDefaultOutputValue builds it from a language resource
	 * with the default locale, and getTime formats with it, so getTime must not run before that
	 * reset.
	 */
	private SimpleDateFormat sdfContentDate;
	/**
	 * Fetch helper objects. getWeather, getWarning and getForecast each create one and clear it
	 * after a successful write; after a failed fetch the object stays referenced until the next
	 * call replaces it.
	 */
	private District district;
	private Warning w;
	private ForecastM f;
	private Intent curIntent;
    /**
     * The HK_DISTRICT_WEATHER preference file opened by getSetting. It holds the user's options
     * and the per-widget content cache together, so getSetting has to run before any fetch helper
     * writes and before any branch reads.
     */
    private SharedPreferences settings;
    /**
     * Current temperature as a whole number followed by strDegree, or else the default content
     * text. The large temperature views in the 41, 42 and 51 layouts draw it without its last
     * character and put the degree sign in a view of its own.
     */
    private String strTemp;
    /**
     * Tenths of the temperature, written as a point and one digit, with two leading spaces when
     * strTemp is longer than two characters. It starts empty, so a layout shows no decimal until
     * getWeather succeeds.
     */
    private String strTempDp; 
    /**
     * Day high and low as text. A value in parentheses came from the District default reading,
     * which is used when the current reading is absent.
     */
    private String strTempH;
    private String strTempL;
    /**
     * District name taken from straDistrict at the index District reports; it starts every widget
     * title.
     */
    private String strDistrcit;
    /**
     * Weather condition text from District in the chosen language; it follows the district name in
     * the titles.
     */
    private String strCondi;
    /**
     * strLastUpdateTitle followed by the device time of the last successful weather fetch, drawn
     * in small type at the foot of the layouts.
     */
    private String strLastUpdate;
    private String strLastUpdateTitle;
    /**
     * Humidity such as 75%, or (75%) when it came from the default reading. The 41, 42 and 51
     * layouts test for the leading parenthesis and then draw it smaller and not bold.
     */
    private String strHum;
    /**
     * UV text. In English it is the short description alone; otherwise it is the index followed by
     * the description in parentheses. Only the 42 and 51 layouts show it.
     */
    private String strUV;
    private String strDegree;
    /**
     * Unit text placed after the rainfall number, as in a title ending (5 followed by this unit).
     */
    private String strRainUnit;   
    /**
     * Clock texts filled by getTime from the time at the call: the two-digit minute, the hour in
     * 12- or 24-hour form, the AM/PM marker or empty text, the date, the short weekday and the
     * long weekday.
     */
    private String strMinute;
    private String strAMPM;
    private String strDate;
    private String strDay;
    private String strDayL;
    private String strHour;    
    /**
     * Placeholder title in the chosen language, drawn while a fetch runs.
     */
    private String strUpdating; 
    /**
     * Forecast texts that getForecast fills for seven days. The layouts read the cached preference
     * keys, not these fields.
     */
    private String[] straTempH;
	private String[] straTempL;
	private String[] straDay;
    /**
     * District names for the chosen language, indexed by District.getDistrictId().
     */
    private String[] straDistrict;
    /**
     * UV descriptions indexed by District.getUVConditionId(). English takes the short array and
     * the other language the full one.
     */
    private String[] strAUVCondi;
    /**
     * Language switch that getSetting derives from preLang. It selects the E_ or C_ resources, the
     * time and weekday formats, and the language asked of District, Warning and ForecastM.
     */
    private boolean isUsingEng = true;
    /**
     * True unless the system TIME_12_24 setting is exactly 24; a missing setting counts as
     * 12-hour.
     */
    private boolean use12Hour = true;
    /**
     * Chooses between the two C_ district name arrays in setDefaultOutputValue. In English the E_
     * array is used whatever this flag holds.
     */
    private boolean patchHKChar = false;
    /**
     * Per-widget flag from preConfirmSetting. While it is false, the layouts show a settings
     * button wired to the widget's settings action.
     */
    private boolean preConfirmSetting = false;
    /**
     * Passed to every District and ForecastM temperature getter. It is true only when the preUnit
     * option is 0 or absent.
     */
    private boolean useUnitC = true;
    /**
     * Notification options handed unchanged to Warning; strSound defaults to the text
     * DEFAULT_RINGTONE_URI.
     */
    private boolean vibrationOn;
    private String strSound;
    /**
     * Per-widget colours as ARGB ints, read by getSetting. -1 is opaque white and is the main text
     * default. buildUpdate also reads -1 as its no-background value, which is why the text calls
     * pass it as bgColor.
     */
    private int preBgColor;
    private int preWarnBgColor;
    private int preHeadBgColor;
    private int preMainTextColor;
    private int preOtherTextColor;
    /**
     * Rainfall from District, cached as intRainFall; the titles add it only when it is above zero.
     */
    private int inRainfall;
	private int[] inaForecastIconId;
    /**
     * Icon resource ids of the current warnings, in the order Warning returns them. The array may
     * hold more than the six slots the layouts show.
     */
    private int[] inaWarnsIconId;
    /**
     * Language option from preLang: 0 picks the C_ resources, 1 picks the E_ ones, and -1 or any
     * other value follows the device locale.
     */
    private int preLangId = -1;
    /**
     * Condition icon resource id, defaulting to R.drawable.na; a 0 from District also maps to na.
     */
    private int intCondiIconId;
	/**
	 * Holds the display's scaledDensity, a scale factor such as 1, 1.5 or 2 rather than a
	 * dots-per-inch count. It sizes the corner bitmaps and drives the width rules in
	 * getDistrictWidth and getMaxDistrictBgWidth, which compare it exactly with 1, 1.5 and 2.
	 */
	private float densityDpi;
	/**
	 * True when a clock app is stored for this widget; only then do the hour and minute views get
	 * the custom-app tap action.
	 */
	private boolean hasTimeApp;
    
	/**
	 * Marker compared against District readings. A reading equal to it is treated as absent, and
	 * the next fallback is tried.
	 */
	private static final int DEFAULT_INT = -999;
    /**
     * District choice from preLocation, or -1 when neither the per-widget key nor the global key
     * exists; it is handed to LocationInfo.getLocation.
     */
    private int intDistrictId = -1;
    /**
     * District id used when LocationInfo returns no location.
     */
    private static final int DEFAULT_LOCATION_ID = 3;

	/**
	 * The service is only started, never bound, so binding requests get null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Each branch builds the RemoteViews for one layout and pushes an interim version with the
	 * placeholder title. It then runs its fetches, rereads the cache and draws the full content
	 * before the final push at the end. Type ids that match no branch leave updateViews null, so
	 * nothing is pushed for that start. These include the empty and nth values set below, and
	 * 41wf_desc. The fetches run inside onStart on the service's main thread, so the final draw
	 * waits for every network call of the branch.
	 */
	@Override
	public void onStart (Intent intent, int startId) {
		RemoteViews updateViews = null;
		curIntent = intent;
		// The start intent must carry extras holding the widget id. An intent whose extras lack
		// the id yields 0, and every key is then built with 0.
		appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		
        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);         
        
		// Order matters here. getSetting opens the preferences and sets the language, colours and
		// flags. setDefaultOutputValue reads isUsingEng and patchHKChar, so it has to come second.
		getSetting(getContentResolver(), context, appWidgetId);
		
		// Resets every display field to the language's default text. These fields are the
		// fallbacks when a cached key is missing, and they are what getWeather writes for readings
		// District cannot supply.
		setDefaultOutputValue(context);
		
		// Set before any drawing, since the corner sizes and both width helpers read it.
		densityDpi = context.getResources().getDisplayMetrics().scaledDensity;
		// One background painter, shared by all branches, for the background and corner bitmaps.
		DrawWidgetBackground dwbg = new DrawWidgetBackground(densityDpi,1.5);
		
		// The type key carries the widget id, so the extra has to be written for this very id; a
		// start for any other id reads null.
		String typeId = intent.getStringExtra("HKDW_WIDGET_TYPE"+appWidgetId);
		// Without a type extra, each of the seven provider classes gets setAlarm for this id with
		// -1. The empty type then matches no branch, so this start draws nothing.
		if (typeId==null){
			typeId = "";
			HKDistrictWeatherWidget11w.setAlarm(this.getBaseContext(), appWidgetId, -1);
			HKDistrictWeatherWidget41wf.setAlarm(this.getBaseContext(), appWidgetId, -1);
			HKDistrictWeatherWidget41c.setAlarm(this.getBaseContext(), appWidgetId, -1, true);
			HKDistrictWeatherWidget42.setAlarm(this.getBaseContext(), appWidgetId, -1, true);
			HKDistrictWeatherWidget.setAlarm(this.getBaseContext(), appWidgetId, -1);
			HKDistrictWeatherWidget41f.setAlarm(this.getBaseContext(), appWidgetId, -1);
			HKDistrictWeatherWidget51wf.setAlarm(this.getBaseContext(), appWidgetId, -1);
		}
		// Widgets whose setup was not confirmed are not drawn
		if (!settings.getBoolean("preConfirmWidget"+appWidgetId, false)){
			typeId = "nth";
		}
		// This type has an empty branch, so updateViews stays null and no update is pushed.
		if (typeId.equals("41wf_desc"))
			;
		else if (typeId.equals("41c")||
				(typeId.equals("41w"))){
	        // Clock and current-conditions layout shared by 41c and 41w. The clock is drawn first
	        // from getTime, so it is current even when no fetch runs. 41w always fetches, while
	        // 41c fetches only in the case tested below.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget41c);
	        getTime(context);
	        // The buildUpdate arguments are: text, alignment, bold, text colour, background
	        // colour, bitmap width and height, text size, then the x anchor and the baseline y.
	        // Here the hour is centred at x 80, with its baseline at y 70, in a 150 by 75 bitmap
	        // at size 90.
	        updateViews.setImageViewBitmap(R.id.ivWidget41cHour, 
	        		buildUpdate(strHour, 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1,
	        				150, 75, 90, 
	        				80, 70)		        				);	            
	        updateViews.setImageViewBitmap(R.id.ivWidget41cMinute,
		        		buildUpdate(strMinute, 
		        				Paint.Align.CENTER, false,  
		        				preMainTextColor, -1,
		        				150, 75, 90, 
		        				80, 70)		        				);
	        // In 24-hour mode strAMPM is empty, so this becomes a blank 60 by 24 bitmap.
	        updateViews.setImageViewBitmap(R.id.ivWidget41cAMPM,
	        		buildUpdate(strAMPM, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				60, 24, 24, 
	        				0, 22)		        				);	        
	        // The date and the short weekday are left-aligned at x 0, so their text starts at the
	        // bitmap's left edge.
	        updateViews.setImageViewBitmap(R.id.ivWidget41cDate,
	        		buildUpdate(strDate, 
	        				Paint.Align.LEFT, false,  
	        				preMainTextColor,  -1,
	        				100, 22, 22, 
	        				0, 20)		        				);   
	        updateViews.setImageViewBitmap(R.id.ivWidget41cDay,
	        		buildUpdate(strDay, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				100, 22, 22, 
	        				0, 20)		        				); 
	        // The background and header corners use the widget's colours. Code 1 goes to the
	        // left-corner view and code 2 to the right-corner view.
	        updateViews.setImageViewBitmap(R.id.ivWidget41cBg, dwbg.draw41Bg(preBgColor));
	        // Corners are 20 scaled by density and truncated to int: 30 pixels at 1.5 and 40 at 2.
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget41cDistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget41cDistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        // Tap actions are attached before the interim push, so the placeholder already
	        // responds. Tapping the whole widget refreshes it, and tapping the condition icon
	        // opens the main screen. The same actions are added again before the final push.
	        updateViews.setOnClickPendingIntent(R.id.rlWidget41cHost,
					HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget41cIcon,
					HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			// The hour and minute get the custom-app action only when a clock app is stored for
			// this widget.
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget41cHour,
						HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget41cMinute,
						HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}
	        // 41w fetches on every start. 41c redraws from the cache and fetches only when the
	        // cached strTemp starts with 0. With no cached value, the test falls back to the
	        // strTemp field, which still holds the default content text from
	        // setDefaultOutputValue.
	        if (typeId.equals("41w")
	        		||settings.getString("widgetContent"+appWidgetId+"strTemp", strTemp).startsWith("0")){
		        // Interim header: the placeholder text plus a header strip sized to it. The strip
		        // is capped here at 560 pixels, rather than at the cell-based cap used by the
		        // final draw.
		        updateViews.setImageViewBitmap(R.id.ivWidget41cDistrict,
		        		buildUpdate(strUpdating, 
		        				Paint.Align.LEFT, false,  
		        				preMainTextColor, -1, 
		        				630, 40, 24, 
		        				4, 27)
		        				);
				updateViews.setImageViewBitmap(R.id.ivWidget41cDistrictBg,
						buildUpdate("", 
								Paint.Align.LEFT, false,  
								-1, preHeadBgColor, 
								getDistrictWidth(strUpdating, 560, isUsingEng), 20, 12, 
								2, 14)
						);
				// Interim push, so the widget shows the placeholder while the network calls below
				// run; the final push at the end replaces it.
				manager.updateAppWidget(appWidgetId, updateViews);	
				getWeather(context);
				// getWarning runs last. getWeather keeps the cached warnings, since only getWarning
				// fills the list it would store.
				getWarning(context);
	        }
			// The cache is read back after the fetches. These five assignments overwrite the
			// fields, while the lines after them declare locals that shadow fields of the same
			// name. Each value falls back to the field when its key is missing.
			strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", strDistrcit);
			strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", strCondi);
			strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", strTemp);
			strTempDp = settings.getString("widgetContent"+appWidgetId+"strTempDp", strTempDp);
			strHum = settings.getString("widgetContent"+appWidgetId+"strHum", strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        // The rainfall and the warning count default to 0, so an empty cache shows no rainfall
	        // suffix and hides the warning strip.
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
	        int intCondi = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
			// Drops the last character before drawing; for a cached value from getWeather, that is
			// the end of strDegree, which is drawn separately below at size 60. A trailing space
			// is added, and the result is centred at x 85 in a 160 by 80 bitmap at size 96.
			updateViews.setImageViewBitmap(R.id.ivWidget41cTemp, 
	        		buildUpdate(strTemp.substring(0,strTemp.length()-1)+" ", 
	        				Paint.Align.CENTER, true,  
	        				preMainTextColor, -1,
	        				160, 80, 96, 
	        				85, 75)								
					);  
			// The tenths sit beside the whole number in a separate left-aligned 56 by 40 bitmap.
			// The two leading spaces that getWeather adds for wider numbers push them to the
			// right.
			updateViews.setImageViewBitmap(R.id.ivWidget41cTempDp, 
					buildUpdate(strTempDp, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							56, 40, 40, 
							0, 40)								
			);
			updateViews.setImageViewBitmap(R.id.ivWidget41cTempSymbol, 
					buildUpdate(strDegree, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							60, 60, 60, 
							36, 48)								
			);
			// A humidity in parentheses came from the default reading and is drawn plain at size
			// 20; a current reading is drawn bold at size 24.
			if (strHum.startsWith("(")){
				updateViews.setImageViewBitmap(R.id.ivWidget41cHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, false,  
		        				preOtherTextColor, -1, 
		        				50, 18, 20, 
		        				0, 18)
		        				);
			}else{
				updateViews.setImageViewBitmap(R.id.ivWidget41cHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, true,  
		        				preOtherTextColor, -1, 
		        				50, 22, 24, 
		        				0, 22)
		        				);
			}
			// The high and low may also carry parentheses, but they are drawn the same way either
			// way.
			updateViews.setImageViewBitmap(R.id.ivWidget41cTempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget41cTempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor,  -1,
	        				50, 22, 24, 
	        				0, 22)
	        				);
			// Last-update line in a 180 by 16 bitmap at size 16, with its baseline at y 14.
			updateViews.setImageViewBitmap(R.id.ivWidget41cUpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
			// Icon resource id from the cache, or else the field default, R.drawable.na.
			updateViews.setImageViewResource(R.id.ivWidget41cIcon, intCondi);
	        
			// All warning decorations are reset first, and the count below then decides which
			// return, so every slot has an explicit state in this update.
			updateViews.setImageViewResource(R.id.ivWidget41cWarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget41cWarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41cWarnBG1, View.GONE);
			// The slots shown follow the count. With 3 warnings, BG1 to BG3 become visible; with 6
			// or more, all six show.
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget41cWarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget41cWarnRCorner, View.VISIBLE);
				// The warning corners use the warning colour in place of the header colour.
				updateViews.setImageViewBitmap(R.id.ivWidget41cWarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget41cWarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget41cWarnBGContainer, View.VISIBLE);
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG6, View.VISIBLE);
					// Each slot is a 22 by 20 block in the warning colour, made from empty text at
					// size 0 over the background fill.
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget41cWarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41cWarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget41cWarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41cWarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41cWarnRCorner, View.GONE);
			}
			// Icons are set for all six slots, and a stored 0 fills the slots beyond the warning
			// list. A count over six still shows only the first six icons.
			updateViews.setImageViewResource(R.id.ivWidget41cWarn1, intWarnsIcon0);
			updateViews.setImageViewResource(R.id.ivWidget41cWarn2, intWarnsIcon1);
			updateViews.setImageViewResource(R.id.ivWidget41cWarn3, intWarnsIcon2);
			updateViews.setImageViewResource(R.id.ivWidget41cWarn4, intWarnsIcon3);
			updateViews.setImageViewResource(R.id.ivWidget41cWarn5, intWarnsIcon4);
			updateViews.setImageViewResource(R.id.ivWidget41cWarn6, intWarnsIcon5);
			
			// Title example: with district X, condition Y and rainfall 5, it reads X - Y (5
			// followed by strRainUnit). With rainfall 0, the bracket is left out.
			String outputStr = strDistrcit+" - "+strCondi;
			if (intRainfall >0){
				outputStr = strDistrcit+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
			}
			// Uses the same 630 by 40 bitmap and position as the placeholder, so the title
			// replaces it in place.
			updateViews.setImageViewBitmap(R.id.ivWidget41cDistrict,
					buildUpdate(outputStr, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							630, 40, 24, 
							4, 27)
			);
			// The header strip width follows the measured title, capped by
			// getMaxDistrictBgWidth(4). At density 2, an English title measuring 700 pixels gets a
			// 570-pixel strip.
			updateViews.setImageViewBitmap(R.id.ivWidget41cDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(outputStr, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
			);
			
			// The tap actions are added again before the final push; the object already holds them
			// from the interim step.
			updateViews.setOnClickPendingIntent(R.id.rlWidget41cHost,
					HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget41cIcon,
					HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget41cHour,
						HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget41cMinute,
						HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}
			
			// Until the widget's setup is confirmed, a settings button is shown, and tapping it
			// sends the settings action. Once setup is confirmed, the button is hidden.
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget41cSetting, View.GONE);	
			}else{
				updateViews.setViewVisibility(R.id.ivWidget41cSetting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget41cSetting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget41cSetting, 
						HKDistrictWeatherWidget41c.makeControlPendingIntent(context, HKDistrictWeatherWidget41c.ACTION_WIDGET_SETTINGS, appWidgetId));
			}
			
		}else if (typeId.equals("21")){				
			// Layout 21 has no clock, shows three warning icons and has no forecast. It fetches
			// weather and then warnings on every start.
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget21);
	        updateViews.setImageViewBitmap(R.id.ivWidgetDistrict,
	        		buildUpdate(strUpdating, 
	        				Paint.Align.LEFT, false,
	        				preMainTextColor, -1,  
	        				272, 40, 24, 
	        				4, 24)
	        				);
	        // draw21Bg paints the body and the header in one bitmap, taking both colours.
	        updateViews.setImageViewBitmap(R.id.ivWidget21Bg, dwbg.draw21Bg(preBgColor, preHeadBgColor));
			// Interim push with only the placeholder title and the background.
			manager.updateAppWidget(appWidgetId, updateViews);	
			getWeather(context);
			getWarning(context);
			// Every value here is a local that shadows the field of the same name; the field
			// supplies the default when the key is missing.
			String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
			String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
			String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
			String strTempDP = settings.getString("widgetContent"+appWidgetId+"strTempDp", this.strTempDp);
			String strHum = settings.getString("widgetContent"+appWidgetId+"strHum", this.strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);			
	        int intCondiIconId = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
			// Condition icon from the cache. The tap actions set at the end of this branch make it
			// open the main screen, while a tap elsewhere refreshes.
			updateViews.setImageViewResource(R.id.ivWidgetIcon, intCondiIconId);
			updateViews.setImageViewBitmap(R.id.ivWidget21UpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				160, 16, 16, 
	        				3, 12)
	        				);
			
			updateViews.setImageViewBitmap(R.id.ivWidgetDistrict,
			        buildUpdate(strDistrcit, 
			        		Paint.Align.LEFT, false,
			        		preMainTextColor, -1,  
			        		272, 40, 24, 
			        		4, 24)
			        		);			
			// Unlike the larger layouts, this draws the whole strTemp, degree sign included,
			// centred at x 37 in a 70 by 35 bitmap at size 42.
			updateViews.setImageViewBitmap(R.id.tvWidgetTemp, 
		        		buildUpdate(strTemp, 
		        				Paint.Align.CENTER, true,  
		        				preMainTextColor, -1,
		        				70, 35, 42, 
		        				37, 32));
			updateViews.setImageViewBitmap(R.id.ivWidget21TempDp, 
					buildUpdate(strTempDP, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							36, 20, 22, 
							0, 20));
			// The condition gets its own line, sized like the district line above it.
			updateViews.setImageViewBitmap(R.id.tvWidgetCondi,
			        		buildUpdate(strCondi, 
			        				Paint.Align.LEFT, false,  
			        				preMainTextColor, -1,
			        				272, 40, 24, 
			        				4, 24)
			        				);			
			updateViews.setImageViewBitmap(R.id.tvWidgetTempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				50, 20, 22, 
	        				0, 20)
	        				);
			updateViews.setImageViewBitmap(R.id.tvWidgetTempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				50, 20, 22, 
	        				0, 20)
	        				);
			updateViews.setImageViewBitmap(R.id.tvWidgetHum,
	        		buildUpdate(strHum, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				50, 20, 22, 
	        				0, 20)
	        				);
			// All three icons are cleared and then filled up to the count. With 2 warnings the
			// third stays empty, and warnings after the third are not shown.
			updateViews.setImageViewResource(R.id.ivWidgetWarning1, 0);
			updateViews.setImageViewResource(R.id.ivWidgetWarning2, 0);
			updateViews.setImageViewResource(R.id.ivWidgetWarning3, 0);
			if (intWarnsCount>=1)
				updateViews.setImageViewResource(R.id.ivWidgetWarning1, intWarnsIcon0);
			if (intWarnsCount>=2)
				updateViews.setImageViewResource(R.id.ivWidgetWarning2, intWarnsIcon1);
			if (intWarnsCount>=3)
				updateViews.setImageViewResource(R.id.ivWidgetWarning3, intWarnsIcon2);
			
			// Same confirmed-setup rule as the other layouts, using this provider's settings
			// action.
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget21Setting, View.GONE);	
			}else{
				updateViews.setViewVisibility(R.id.ivWidget21Setting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget21Setting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget21Setting, 
						HKDistrictWeatherWidget.makeControlPendingIntent(context, HKDistrictWeatherWidget.ACTION_WIDGET_SETTINGS, appWidgetId));
			}
			
			// Tapping the host layout refreshes. The provider here is HKDistrictWeatherWidget, not
			// one of the sized provider classes.
			updateViews.setOnClickPendingIntent(R.id.llWidgetHost, 
					HKDistrictWeatherWidget.makeControlPendingIntent(context, HKDistrictWeatherWidget.ACTION_WIDGET_REFRESH, appWidgetId));
			
			updateViews.setOnClickPendingIntent(R.id.ivWidgetIcon, 
					HKDistrictWeatherWidget.makeControlPendingIntent(context, HKDistrictWeatherWidget.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
				
		}else if (typeId.equals("11w")){
	        // Layout 11w is one cell wide, with white text on fixed backgrounds and no per-widget
	        // colours. Only weather is fetched, so the cached warnings and forecast are left as
	        // they are.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget11w);  
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget11wTempBg, dwbg.draw11Bg(0x1E));
	        updateViews.setImageViewBitmap(R.id.ivWidget11wDistrictBg, dwbg.draw11Bg(0x4A));
	        
	        // Placeholder in white at x 4; the final title below moves to x 8.
	        updateViews.setImageViewBitmap(R.id.ivWidget11wDistrict,
	        		buildUpdate(strUpdating, 
	        				Paint.Align.LEFT, false,
	        				Color.WHITE, -1,  
	        				140, 40, 24, 
	        				4, 27)
	        				);
			// Interim push before the weather fetch.
			manager.updateAppWidget(appWidgetId, updateViews);	
	        getWeather(context);
			String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
			String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);			
			String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);					
	        int intCondiIconId = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);

	        // The full strTemp plus a space, bold at size 28, centred at x 35 in a 60 by 48
	        // bitmap.
	        updateViews.setImageViewBitmap(R.id.ivWidget11wTemp,
	        		buildUpdate(strTemp+" ", 
	        				Paint.Align.CENTER, true,
	        				Color.WHITE, -1,  
	        				60, 48, 28, 
	        				35, 35)
	        				);
	        
	        // The title here has no rainfall bracket, unlike the wider layouts.
	        updateViews.setImageViewBitmap(R.id.ivWidget11wDistrict,
	        		buildUpdate(strDistrcit+" - "+strCondi, 
	        				Paint.Align.LEFT, false,
	        				Color.WHITE, -1,  
	        				140, 40, 24, 
	        				8, 27)
	        				);
	        
			updateViews.setImageViewResource(R.id.ivWidget11wIcon, intCondiIconId);
			// On this layout the icon refreshes rather than opening the main screen.
			updateViews.setOnClickPendingIntent(R.id.ivWidget11wIcon, 
					HKDistrictWeatherWidget11w.makeControlPendingIntent(context, HKDistrictWeatherWidget11w.ACTION_WIDGET_REFRESH, appWidgetId));
			
		}else if (typeId.equals("41f")){
	        // Layout 41f shows a seven-day forecast, with the current temperature folded into the
	        // title instead of a large temperature view. It fetches the forecast, weather and
	        // warnings on every start.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget41f);   
	        updateViews.setImageViewBitmap(R.id.ivWidget41fBg, dwbg.draw41Bg(preBgColor));
	        // Same corner size as 41c; it is reused below for the warning corners.
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fDistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget41fDistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget41fDistrict,
	        		buildUpdate(strUpdating, 
	        				Paint.Align.LEFT, false,
	        				preMainTextColor, -1, 
	        				630, 40, 24, 
	        				4, 27)
	        				);
			// The placeholder header strip uses the cell cap getMaxDistrictBgWidth(4), as the
			// final one does.
			updateViews.setImageViewBitmap(R.id.ivWidget41fDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor,
							getDistrictWidth(strUpdating, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
					);
			updateViews.setOnClickPendingIntent(R.id.rlWidget41fHost, 
					HKDistrictWeatherWidget41f.makeControlPendingIntent(context, HKDistrictWeatherWidget41f.ACTION_WIDGET_REFRESH, appWidgetId));
			
			manager.updateAppWidget(appWidgetId, updateViews);
			
	        // Each fetch commits its own keys. If one fails, the others still update, and the
	        // failing part is drawn from the older cache.
	        getForecast(context);
	        getWeather(context);
	        getWarning(context);
	        String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
	        String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
	        String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon_0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon_1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon_2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon_3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon_4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon_5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
	        
	        // Reads seven cached days. Missing keys give empty temperatures, four-space day names
	        // and icon 0.
	        String[]    straTempH = new String[7];
	        String[]    straTempL = new String[7];
	        String[]    straDay = new String[7];
	        int[]        inaForecastIconId = new int[7];
	        for (int i=0;i<7;i++){
	            straTempH[i] = settings.getString("widgetContent"+appWidgetId+"straTempH"+i, "");
	            straTempL[i] = settings.getString("widgetContent"+appWidgetId+"straTempL"+i, "");
	            straDay[i] = settings.getString("widgetContent"+appWidgetId+"straDay"+i, "    ");
	            inaForecastIconId[i] = settings.getInt("widgetContent"+appWidgetId+"inaForecastIconId"+i, 0);
	        }
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fUpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
	        
	        // Day label: the first three characters, upper-cased, then passed through tranDay. A
	        // cached day starting with Mon gives MON, shown as is in English or as cDays[1]
	        // otherwise. The four-space default gives three spaces, which tranDay turns into " -
	        // ".
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay1,
	        		buildUpdate(tranDay(straDay[0].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        // The range text is low, degree, hyphen, high, degree. With 24 and 29 cached, it reads
	        // 24, strDegree, -, 29, strDegree. With nothing cached, it is just the two degree
	        // signs around the hyphen.
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp1,
	        		buildUpdate(straTempL[0]+strDegree+"-"+straTempH[0]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon1, inaForecastIconId[0]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay2,
	        		buildUpdate(tranDay(straDay[1].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp2,
	        		buildUpdate(straTempL[1]+strDegree+"-"+straTempH[1]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon2, inaForecastIconId[1]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay3,
	        		buildUpdate(tranDay(straDay[2].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp3,
	        		buildUpdate(straTempL[2]+strDegree+"-"+straTempH[2]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon3, inaForecastIconId[2]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay4,
	        		buildUpdate(tranDay(straDay[3].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp4,
	        		buildUpdate(straTempL[3]+strDegree+"-"+straTempH[3]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon4, inaForecastIconId[3]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay5,
	        		buildUpdate(tranDay(straDay[4].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp5,
	        		buildUpdate(straTempL[4]+strDegree+"-"+straTempH[4]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon5, inaForecastIconId[4]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay6,
	        		buildUpdate(tranDay(straDay[5].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp6,
	        		buildUpdate(straTempL[5]+strDegree+"-"+straTempH[5]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon6, inaForecastIconId[5]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastDay7,
	        		buildUpdate(tranDay(straDay[6].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41fForecastTemp7,
	        		buildUpdate(straTempL[6]+strDegree+"-"+straTempH[6]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41fForecastIcon7, inaForecastIconId[6]);
	        
	        // The warning strip is reset and redrawn as in the 41c layout, with edgeSize from
	        // above sizing the corners.
	        updateViews.setImageViewResource(R.id.ivWidget41fWarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget41fWarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41fWarnBG1, View.GONE);
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget41fWarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget41fWarnRCorner, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.ivWidget41fWarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget41fWarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget41fWarnBGContainer, View.VISIBLE);
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG6, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget41fWarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41fWarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget41fWarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41fWarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41fWarnRCorner, View.GONE);
			}
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn1, intWarnsIcon_0);
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn2, intWarnsIcon_1);
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn3, intWarnsIcon_2);
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn4, intWarnsIcon_3);
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn5, intWarnsIcon_4);
	        updateViews.setImageViewResource(R.id.ivWidget41fWarn6, intWarnsIcon_5);
	        
	        // This title also carries the temperature: district - strTemp - condition, followed by
	        // the rainfall bracket when rainfall is above zero.
	        String outputStr;
	        if (intRainfall >0){
				outputStr = strDistrcit+" - "+strTemp+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
	        }else{
				outputStr = strDistrcit+" - "+strTemp+" - "+strCondi;
	        }
			updateViews.setImageViewBitmap(R.id.ivWidget41fDistrict,
					buildUpdate(outputStr, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							630, 40, 24, 
							4, 27)
			);
			updateViews.setImageViewBitmap(R.id.ivWidget41fDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(outputStr, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
			);
	        updateViews.setOnClickPendingIntent(R.id.rlWidget41fHost, 
					HKDistrictWeatherWidget41f.makeControlPendingIntent(context, HKDistrictWeatherWidget41f.ACTION_WIDGET_REFRESH, appWidgetId));
	        if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget41fSetting, View.GONE);	
			}else{
				updateViews.setViewVisibility(R.id.ivWidget41fSetting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget41fSetting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget41fSetting, 
						HKDistrictWeatherWidget41f.makeControlPendingIntent(context, HKDistrictWeatherWidget41f.ACTION_WIDGET_SETTINGS, appWidgetId));
			}		
		}else if (typeId.equals("41wf")){
	        // Layout 41wf shows current conditions with a large temperature and a three-day
	        // forecast. It fetches the forecast, weather and warnings on every start.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget41wf);
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfBg, dwbg.draw41Bg(preBgColor));
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrict,
	        		buildUpdate(strUpdating, 
	        				Paint.Align.LEFT, false,
	        				preMainTextColor, -1,  
	        				630, 40, 24, 
	        				4, 27)
	        				);        
			updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor,
							getDistrictWidth(strUpdating, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
					);
	        // This provider's pending-intent helper takes a fourth argument, passed as null for
	        // every action here.
	        updateViews.setOnClickPendingIntent(R.id.rlWidget41wfHost, 
					HKDistrictWeatherWidget41wf.makeControlPendingIntent(context, HKDistrictWeatherWidget41wf.ACTION_WIDGET_REFRESH, appWidgetId, null));
			updateViews.setOnClickPendingIntent(R.id.ivWidget41wfIcon,
					HKDistrictWeatherWidget41wf.makeControlPendingIntent(context, HKDistrictWeatherWidget41wf.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId, null));
			manager.updateAppWidget(appWidgetId, updateViews);
			
	        getForecast(context);
	        getWeather(context);
	        getWarning(context);
	        String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);        
	        String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
	        String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
	        String strTempDP = settings.getString("widgetContent"+appWidgetId+"strTempDp", this.strTempDp);
	        String strHum = settings.getString("widgetContent"+appWidgetId+"strHum", this.strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
	        int intCondiIconId = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
	        
	        // Only the first three cached days are read, out of the seven that getForecast writes.
	        String[]    straTempH = new String[3];
	        String[]    straTempL = new String[3];
	        String[]    straDay = new String[3];
	        int[]        inaForecastIconId = new int[3];
	        for (int i=0;i<3;i++){
	            straTempH[i] = settings.getString("widgetContent"+appWidgetId+"straTempH"+i, "");
	            straTempL[i] = settings.getString("widgetContent"+appWidgetId+"straTempL"+i, "");
	            straDay[i] = settings.getString("widgetContent"+appWidgetId+"straDay"+i, "    ");
	            inaForecastIconId[i] = settings.getInt("widgetContent"+appWidgetId+"inaForecastIconId"+i, 0);
	        }
	        // The large temperature is drawn as in 41c: last character dropped, a space added,
	        // centred at x 85.
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfTemp,
	        		buildUpdate(strTemp.substring(0,strTemp.length()-1)+" ", 
	        				Paint.Align.CENTER, true,  
	        				preMainTextColor, -1,
	        				160, 80, 96, 
	        				85, 75)								
					);  
			updateViews.setImageViewBitmap(R.id.ivWidget41wfTempDp, 
					buildUpdate(strTempDP, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							56, 40, 40, 
							0, 40)								
			);
			updateViews.setImageViewBitmap(R.id.ivWidget41wfTempSymbol, 
					buildUpdate(strDegree, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							60, 60, 60, 
							36, 48)								
			);
			// Same humidity rule as 41c: parentheses mean a default reading, drawn plain and
			// smaller.
			if (strHum.startsWith("(")){
				updateViews.setImageViewBitmap(R.id.ivWidget41wfHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, false,  
		        				preOtherTextColor, -1, 
		        				50, 18, 20, 
		        				0, 18)
		        				);
			}else{
				updateViews.setImageViewBitmap(R.id.ivWidget41wfHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, true,  
		        				preOtherTextColor, -1, 
		        				50, 22, 24, 
		        				0, 22)
		        				);
			}
			updateViews.setImageViewBitmap(R.id.ivWidget41wfTempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget41wfTempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor,  -1,
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget41wfUpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
	        
	        // Condition icon, which opens the main screen when tapped.
	        updateViews.setImageViewResource(R.id.ivWidget41wfIcon, intCondiIconId);
	        
	        // The three forecast columns are built as in 41f: an upper-cased three-letter label
	        // through tranDay, a low-to-high range and an icon.
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastDay1,
	        		buildUpdate(tranDay(straDay[0].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastTemp1,
	        		buildUpdate(straTempL[0]+strDegree+"-"+straTempH[0]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41wfForecastIcon1, inaForecastIconId[0]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastDay2,
	        		buildUpdate(tranDay(straDay[1].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastTemp2,
	        		buildUpdate(straTempL[1]+strDegree+"-"+straTempH[1]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41wfForecastIcon2, inaForecastIconId[1]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastDay3,
	        		buildUpdate(tranDay(straDay[2].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget41wfForecastTemp3,
	        		buildUpdate(straTempL[2]+strDegree+"-"+straTempH[2]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget41wfForecastIcon3, inaForecastIconId[2]);
	        
	        // The warning strip follows the same reset-then-show rule, driven by the cached count.
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget41wfWarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG1, View.GONE);
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget41wfWarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget41wfWarnRCorner, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget41wfWarnBGContainer, View.VISIBLE);
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG6, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget41wfWarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget41wfWarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget41wfWarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41wfWarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget41wfWarnRCorner, View.GONE);
			}	        
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn1, intWarnsIcon0);
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn2, intWarnsIcon1);
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn3, intWarnsIcon2);
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn4, intWarnsIcon3);
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn5, intWarnsIcon4);
	        updateViews.setImageViewResource(R.id.ivWidget41wfWarn6, intWarnsIcon5);
	        // Title rule as in 41c; the temperature has its own view here, so it is not repeated
	        // in the title.
	        String outputStr = strDistrcit+" - "+strCondi;
	        if (intRainfall >0){
				outputStr = strDistrcit+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
	        }
			updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrict,
					buildUpdate(outputStr, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							630, 40, 24, 
							4, 27)
			);
			// Header strip capped by getMaxDistrictBgWidth(4), matching the four-cell width.
			updateViews.setImageViewBitmap(R.id.ivWidget41wfDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(outputStr, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
			);
			updateViews.setOnClickPendingIntent(R.id.rlWidget41wfHost, 
					HKDistrictWeatherWidget41wf.makeControlPendingIntent(context, HKDistrictWeatherWidget41wf.ACTION_WIDGET_REFRESH, appWidgetId, null));
			updateViews.setOnClickPendingIntent(R.id.ivWidget41wfIcon,
					HKDistrictWeatherWidget41wf.makeControlPendingIntent(context, HKDistrictWeatherWidget41wf.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId, null));
			
			// The settings button shows until setup is confirmed, and it is wired to this
			// provider's settings action.
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget41wfSetting, View.GONE);
			}else{
				updateViews.setViewVisibility(R.id.ivWidget41wfSetting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget41wfSetting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget41wfSetting, 
						HKDistrictWeatherWidget41wf.makeControlPendingIntent(context, HKDistrictWeatherWidget41wf.ACTION_WIDGET_SETTINGS, appWidgetId, null));
			}			
		}else if (typeId.equals("42c")||
				typeId.equals("42w")){
	        // Layouts 42c and 42w share widget42wf: a larger clock, the long weekday, current
	        // conditions with UV, and two forecast days. The fetch rule matches 41c, but here the
	        // conditional fetch also includes the forecast.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget42wf);
	        getTime(context);
	        updateViews.setImageViewBitmap(R.id.ivWidget42Hour, 
	        		buildUpdate(strHour, 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1,
	        				153, 93, 93, 
	        				70, 90));	            
	        updateViews.setImageViewBitmap(R.id.ivWidget42Minute,
	        		buildUpdate(strMinute, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				153, 93, 93, 
	        				70, 90));
	        updateViews.setImageViewBitmap(R.id.ivWidget42AMPM,
	        		buildUpdate(strAMPM, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1,
	        				60, 24, 24, 
	        				0, 22));	        
	        // The date and the long weekday are centred at x 100 in 212 by 30 bitmaps at size 28.
	        updateViews.setImageViewBitmap(R.id.ivWidget42Date,
	        		buildUpdate(strDate, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor,  -1,
	        				212, 30, 28, 
	        				100, 28));   
	        // strDayL is the full weekday in English and the short one otherwise.
	        updateViews.setImageViewBitmap(R.id.ivWidget42Day,
	        		buildUpdate(strDayL, 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1,
	        				212, 30, 28, 
	        				100, 28)); 
	        updateViews.setImageViewBitmap(R.id.ivWidget42Bg, dwbg.draw42Bg(preBgColor));
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget42DistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget42DistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        updateViews.setOnClickPendingIntent(R.id.rlWidget42Host,
					HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget42Icon,
					HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget42Hour,
						HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget42Minute,
						HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}
	        // Fetches when the type is 42w, or when the cached temperature starts with 0.
	        // Otherwise the clock is refreshed and every weather part comes from the cache.
	        if (typeId.equals("42w")
	        		||settings.getString("widgetContent"+appWidgetId+"strTemp", strTemp).startsWith("0")){
		        updateViews.setImageViewBitmap(R.id.ivWidget42District,
		        		buildUpdate(strUpdating, 
		        				Paint.Align.LEFT, false,  
		        				preMainTextColor, -1, 
		        				630, 40, 24, 
		        				4, 27)
		        				);
				updateViews.setImageViewBitmap(R.id.ivWidget42DistrictBg,
						buildUpdate("", 
								Paint.Align.LEFT, false,  
								-1, preHeadBgColor, 
								getDistrictWidth(strUpdating, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
								2, 14)
						);
				// Interim push before the three fetches; the final push at the end carries the
				// full content.
				manager.updateAppWidget(appWidgetId, updateViews);	
				getWeather(context);
				getWarning(context);
				getForecast(context);
	        }
	        String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
	        String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
	        String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
	        String strTempDP = settings.getString("widgetContent"+appWidgetId+"strTempDp", this.strTempDp);
	        String strHum = settings.getString("widgetContent"+appWidgetId+"strHum", this.strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strUV = settings.getString("widgetContent"+appWidgetId+"strUV", this.strUV);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
	        int intCondi =  settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon_0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon_1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon_2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon_3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon_4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon_5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
	        // Two forecast days, read from the first two of the seven cached indexes.
	        String[]    straTempH = new String[2];
	        String[]    straTempL = new String[2];
	        String[]    straDay = new String[2];
	        int[]        inaForecastIconId = new int[2];
	        for (int i=0;i<2;i++){
	            straTempH[i] = settings.getString("widgetContent"+appWidgetId+"straTempH"+i, "");
	            straTempL[i] = settings.getString("widgetContent"+appWidgetId+"straTempL"+i, "");
	            straDay[i] = settings.getString("widgetContent"+appWidgetId+"straDay"+i, "    ");
	            inaForecastIconId[i] = settings.getInt("widgetContent"+appWidgetId+"inaForecastIconId"+i, 0);
	        }
	        
	        // The forecast labels are left-aligned at x 0 here, while the 41 and 51 layouts centre
	        // them at x 35.
	        updateViews.setImageViewBitmap(R.id.ivWidget42ForecastDay1,
	        		buildUpdate(tranDay(straDay[0].substring(0,3).toUpperCase()), 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1, 
	        				90, 30, 28, 
	        				0, 28)
	        				);
	        // Range text at size 26 in a 90 by 30 bitmap, left-aligned under its day label.
	        updateViews.setImageViewBitmap(R.id.ivWidget42ForecastTemp1,
	        		buildUpdate(straTempL[0]+strDegree+"-"+straTempH[0]+strDegree, 
	        				Paint.Align.LEFT, false,  
	        				preMainTextColor, -1,
	        				90, 30, 26, 
	        				0, 28)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget42ForecastIcon1, inaForecastIconId[0]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget42ForecastDay2,
	        		buildUpdate(tranDay(straDay[1].substring(0,3).toUpperCase()), 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1, 
	        				90, 30, 28, 
	        				0, 28)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget42ForecastTemp2,
	        		buildUpdate(straTempL[1]+strDegree+"-"+straTempH[1]+strDegree, 
	        				Paint.Align.LEFT, false,  
	        				preMainTextColor, -1,
	        				90, 30, 26, 
	        				0, 28)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget42ForecastIcon2, inaForecastIconId[1]);
	        
	        // Large temperature drawn as in the four-cell layouts.
	        updateViews.setImageViewBitmap(R.id.ivWidget42Temp, 
	        		buildUpdate(strTemp.substring(0,strTemp.length()-1)+" ", 
	        				Paint.Align.CENTER, true,  
	        				preMainTextColor, -1,
	        				160, 80, 96, 
	        				85, 75)								
					);  
			updateViews.setImageViewBitmap(R.id.ivWidget42TempDp, 
					buildUpdate(strTempDP, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							56, 40, 40, 
							0, 40)								
			);
			updateViews.setImageViewBitmap(R.id.ivWidget42TempSymbol, 
					buildUpdate(strDegree, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							60, 60, 60, 
							36, 48)								
			);
			if (strHum.startsWith("(")){
				updateViews.setImageViewBitmap(R.id.ivWidget42Hum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, false,  
		        				preOtherTextColor, -1, 
		        				50, 18, 20, 
		        				0, 18)
		        				);
			}else{
				updateViews.setImageViewBitmap(R.id.ivWidget42Hum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, true,  
		        				preOtherTextColor, -1, 
		        				50, 22, 24, 
		        				0, 22)
		        				);
			}
			updateViews.setImageViewBitmap(R.id.ivWidget42TempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget42TempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor,  -1,
	        				50, 22, 24, 
	        				0, 22)
	        				);
			// UV is drawn bold at size 24. strUV falls back to the default text when it has never
			// been cached.
			updateViews.setImageViewBitmap(R.id.ivWidget42UV,
	        		buildUpdate(strUV, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor,  -1,
	        				100, 22, 24, 
	        				0, 20)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget42UpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
	        
			// Condition icon from the cache, or na.
			updateViews.setImageViewResource(R.id.ivWidget42Icon, intCondi);
	        
			updateViews.setImageViewResource(R.id.ivWidget42WarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget42WarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget42WarnBG1, View.GONE);
			// The same warning rule applies: corners and one block per warning up to six, all
			// hidden when the count is 0.
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget42WarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget42WarnRCorner, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.ivWidget42WarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget42WarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget42WarnBGContainer, View.VISIBLE);
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG6, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget42WarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget42WarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget42WarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget42WarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget42WarnRCorner, View.GONE);
			}
			updateViews.setImageViewResource(R.id.ivWidget42Warn1, intWarnsIcon_0);
			updateViews.setImageViewResource(R.id.ivWidget42Warn2, intWarnsIcon_1);
			updateViews.setImageViewResource(R.id.ivWidget42Warn3, intWarnsIcon_2);
			updateViews.setImageViewResource(R.id.ivWidget42Warn4, intWarnsIcon_3);
			updateViews.setImageViewResource(R.id.ivWidget42Warn5, intWarnsIcon_4);
			updateViews.setImageViewResource(R.id.ivWidget42Warn6, intWarnsIcon_5);
	        
	        // Title of district and condition, with the rainfall bracket when rainfall is above
	        // zero.
	        String outputStr = strDistrcit+" - "+strCondi;
	        if (intRainfall >0){
				outputStr = strDistrcit+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
	        }
	        
			updateViews.setImageViewBitmap(R.id.ivWidget42District,
					buildUpdate(outputStr, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							630, 40, 24, 
							4, 27)
			);
			// Header strip capped by getMaxDistrictBgWidth(4).
			updateViews.setImageViewBitmap(R.id.ivWidget42DistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(outputStr, getMaxDistrictBgWidth(4), isUsingEng), 20, 12, 
							2, 14)
			);
			
			updateViews.setOnClickPendingIntent(R.id.rlWidget42Host,
					HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget42Icon,
					HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget42Hour,
						HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget42Minute,
						HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}
			
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget42Setting, View.GONE);	
			}else{
				updateViews.setViewVisibility(R.id.ivWidget42Setting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget42Setting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget42Setting, 
						HKDistrictWeatherWidget42.makeControlPendingIntent(context, HKDistrictWeatherWidget42.ACTION_WIDGET_SETTINGS, appWidgetId));
			}			
		}else if (typeId.equals("51wf")){
	        // Layout 51wf is five cells wide, so titles use a 704-pixel bitmap and the header cap
	        // getMaxDistrictBgWidth(5). Otherwise it is like 41wf, with UV added.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget51wf);
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfBg, dwbg.draw51Bg(preBgColor));
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrict,
	        		buildUpdate(strUpdating, 
	        				Paint.Align.LEFT, false,
	        				preMainTextColor, -1,  
	        				704, 40, 24, 
	        				4, 27)
	        				);        
			updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(strUpdating, getMaxDistrictBgWidth(5), isUsingEng), 20, 12, 
							2, 14)
					);
	        // The refresh and launch actions are attached before the interim push, so the
	        // placeholder responds to taps.
	        updateViews.setOnClickPendingIntent(R.id.rlWidget51wfHost, 
	        		HKDistrictWeatherWidget51wf.makeControlPendingIntent(context, HKDistrictWeatherWidget51wf.ACTION_WIDGET_REFRESH, appWidgetId, null));
			updateViews.setOnClickPendingIntent(R.id.ivWidget51wfIcon,
					HKDistrictWeatherWidget51wf.makeControlPendingIntent(context, HKDistrictWeatherWidget51wf.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId, null));
			// Interim push before the three fetches.
			manager.updateAppWidget(appWidgetId, updateViews);
	        
	        // The forecast, weather and warnings are fetched on every start, each committing its
	        // own keys.
	        getForecast(context);
	        getWeather(context);
	        getWarning(context);
			
	        String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
	        String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
	        String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
	        String strTempDP = settings.getString("widgetContent"+appWidgetId+"strTempDp", this.strTempDp);
	        String strHum = settings.getString("widgetContent"+appWidgetId+"strHum", this.strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strUV = settings.getString("widgetContent"+appWidgetId+"strUV", this.strUV);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
			int intCondiIcon = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon_0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon_1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon_2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon_3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon_4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon_5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
	        
	        // Three forecast days, from indexes 0 to 2 of the cache.
	        String[]    straTempH = new String[3];
	        String[]    straTempL = new String[3];
	        String[]    straDay = new String[3];
	        int[]        inaForecastIconId = new int[3];
	        for (int i=0;i<3;i++){
	            straTempH[i] = settings.getString("widgetContent"+appWidgetId+"straTempH"+i, "");
	            straTempL[i] = settings.getString("widgetContent"+appWidgetId+"straTempL"+i, "");
	            straDay[i] = settings.getString("widgetContent"+appWidgetId+"straDay"+i, "    ");
	            inaForecastIconId[i] = settings.getInt("widgetContent"+appWidgetId+"inaForecastIconId"+i, 0);
	        }
	        // The large temperature drops the last character of the cached text and is centred at
	        // x 85.
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfTemp,
	        		buildUpdate(strTemp.substring(0,strTemp.length()-1)+" ", 
	        				Paint.Align.CENTER, true,  
	        				preMainTextColor, -1,
	        				160, 80, 96, 
	        				85, 75)								
					);  
			updateViews.setImageViewBitmap(R.id.ivWidget51wfTempDp, 
					buildUpdate(strTempDP, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							56, 40, 40, 
							0, 40)								
			);
			updateViews.setImageViewBitmap(R.id.ivWidget51wfTempSymbol, 
					buildUpdate(strDegree, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							60, 60, 60, 
							36, 48)								
			);
			if (strHum.startsWith("(")){
				updateViews.setImageViewBitmap(R.id.ivWidget51wfHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, false,  
		        				preOtherTextColor, -1, 
		        				50, 18, 20, 
		        				0, 18)
		        				);
			}else{
				updateViews.setImageViewBitmap(R.id.ivWidget51wfHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, true,  
		        				preOtherTextColor, -1, 
		        				50, 22, 24, 
		        				0, 22)
		        				);
			}
			updateViews.setImageViewBitmap(R.id.ivWidget51wfTempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			// UV is drawn plain at size 20 with its baseline at 17, unlike the bold UV of the 42
			// layout.
			updateViews.setImageViewBitmap(R.id.ivWidget51wfUV,
	        		buildUpdate(strUV, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				100, 22, 20, 
	        				0, 17)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget51wfTempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor,  -1,
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget51wfUpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
	        
	        updateViews.setImageViewResource(R.id.ivWidget51wfIcon, intCondiIcon);
	        
	        // Forecast columns built as in 41wf.
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastDay1,
	        		buildUpdate(tranDay(straDay[0].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastTemp1,
	        		buildUpdate(straTempL[0]+strDegree+"-"+straTempH[0]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget51wfForecastIcon1, inaForecastIconId[0]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastDay2,
	        		buildUpdate(tranDay(straDay[1].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastTemp2,
	        		buildUpdate(straTempL[1]+strDegree+"-"+straTempH[1]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget51wfForecastIcon2, inaForecastIconId[1]);
	        
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastDay3,
	        		buildUpdate(tranDay(straDay[2].substring(0,3).toUpperCase()), 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				70, 24, 22, 
	        				35, 22)
	        				);
	        updateViews.setImageViewBitmap(R.id.ivWidget51wfForecastTemp3,
	        		buildUpdate(straTempL[2]+strDegree+"-"+straTempH[2]+strDegree, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1,
	        				70, 20, 20, 
	        				35, 20)
	        				);
	        updateViews.setImageViewResource(R.id.ivWidget51wfForecastIcon3, inaForecastIconId[2]);
	        
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget51wfWarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG1, View.GONE);
			// The warning strip follows the same count-driven rule.
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget51wfWarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget51wfWarnRCorner, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget51wfWarnBGContainer, View.VISIBLE);
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG6, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget51wfWarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51wfWarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget51wfWarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget51wfWarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget51wfWarnRCorner, View.GONE);
			}	        
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn1, intWarnsIcon_0);
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn2, intWarnsIcon_1);
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn3, intWarnsIcon_2);
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn4, intWarnsIcon_3);
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn5, intWarnsIcon_4);
	        updateViews.setImageViewResource(R.id.ivWidget51wfWarn6, intWarnsIcon_5);
			// Title rule as in the four-cell layouts.
			String strWidgetTitle = strDistrcit+" - "+strCondi;
			if (intRainfall >0){
				strWidgetTitle = strDistrcit+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
			}
			updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrict,
					buildUpdate(strWidgetTitle, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							704, 40, 24, 
							4, 27)
			);
			// The header strip uses the five-cell cap, so at density 2 it can reach 730 pixels.
			updateViews.setImageViewBitmap(R.id.ivWidget51wfDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(strWidgetTitle, getMaxDistrictBgWidth(5), isUsingEng), 20, 12, 
							2, 14)
			);
			
			updateViews.setOnClickPendingIntent(R.id.rlWidget51wfHost,
					HKDistrictWeatherWidget51wf.makeControlPendingIntent(context, HKDistrictWeatherWidget51wf.ACTION_WIDGET_REFRESH, appWidgetId, null));
			updateViews.setOnClickPendingIntent(R.id.ivWidget51wfIcon,
					HKDistrictWeatherWidget51wf.makeControlPendingIntent(context, HKDistrictWeatherWidget51wf.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId, null));
			
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget51wfSetting, View.GONE);
			}else{
				updateViews.setViewVisibility(R.id.ivWidget51wfSetting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget51wfSetting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget51wfSetting, 
						HKDistrictWeatherWidget51wf.makeControlPendingIntent(context, HKDistrictWeatherWidget51wf.ACTION_WIDGET_SETTINGS, appWidgetId, null));
			}
		}else if (typeId.equals("51c")||
				typeId.equals("51w")){
	        // Layouts 51c and 51w show a five-cell clock with current conditions and UV, and no
	        // forecast. 51w fetches on every start; 51c fetches only when the cached temperature
	        // starts with 0.
	        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget51c);			
	        getTime(context);
	        // The hour and minute use the same sizes as 41c: 150 by 75 bitmaps at size 90, centred
	        // at x 80.
	        updateViews.setImageViewBitmap(R.id.ivWidget51cHour, 
	        		buildUpdate(strHour, 
	        				Paint.Align.CENTER, false,  
	        				preOtherTextColor, -1, 
	        				150, 75, 90, 
	        				80, 70));	            
	        updateViews.setImageViewBitmap(R.id.ivWidget51cMinute, 
	        		buildUpdate(strMinute, 
	        				Paint.Align.CENTER, false,  
	        				preMainTextColor, -1, 
	        				150, 75, 90, 
	        				80, 70));
	        updateViews.setImageViewBitmap(R.id.ivWidget51cAMPM,
	        		buildUpdate(strAMPM, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor, -1, 
	        				60, 24, 24, 
	        				0, 22));	        
	        // The date and weekday are larger here than in 41c: size 26 in 100 by 26 bitmaps.
	        updateViews.setImageViewBitmap(R.id.ivWidget51cDate,
	        		buildUpdate(strDate, 
	        				Paint.Align.LEFT, false,  
	        				preMainTextColor,  -1,
	        				100, 26, 26, 
	        				0, 24));   
	        updateViews.setImageViewBitmap(R.id.ivWidget51cDay,
	        		buildUpdate(strDay, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				100, 26, 26, 
	        				0, 24)); 
	        updateViews.setImageViewBitmap(R.id.ivWidget51cBg, dwbg.draw51Bg(preBgColor));
	        int edgeSize = (int)(densityDpi*20);
	        updateViews.setImageViewBitmap(R.id.ivWidget51cDistrictLCorner, dwbg.drawCorner(edgeSize, 1, preHeadBgColor));
	        updateViews.setImageViewBitmap(R.id.ivWidget51cDistrictRCorner, dwbg.drawCorner(edgeSize, 2, preHeadBgColor));
	        updateViews.setOnClickPendingIntent(R.id.rlWidget51cHost,
					HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget51cIcon,
					HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget51cHour,
						HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget51cMinute,
						HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}

	        // This branch fetches weather and then warnings, with no forecast fetch.
	        if (typeId.equals("51w")
	        		||settings.getString("widgetContent"+appWidgetId+"strTemp", strTemp).startsWith("0")){
		        updateViews.setImageViewBitmap(R.id.ivWidget51cDistrict,
		        		buildUpdate(strUpdating, 
		        				Paint.Align.LEFT, false,  
		        				preMainTextColor, -1, 
		        				704, 40, 24, 
		        				4, 27)
		        				);
				// Placeholder strip with the five-cell cap.
				updateViews.setImageViewBitmap(R.id.ivWidget51cDistrictBg,
						buildUpdate("", 
								Paint.Align.LEFT, false,  
								-1, preHeadBgColor, 
								getDistrictWidth(strUpdating, getMaxDistrictBgWidth(5), isUsingEng), 20, 12, 
								2, 14)
						);
				// Interim push before the conditional fetches.
				manager.updateAppWidget(appWidgetId, updateViews);	
				getWeather(context);
				getWarning(context);
	        }
			String strDistrcit = settings.getString("widgetContent"+appWidgetId+"strDistrcit", this.strDistrcit);
			String strCondi = settings.getString("widgetContent"+appWidgetId+"strCondi", this.strCondi);
			String strTemp = settings.getString("widgetContent"+appWidgetId+"strTemp", this.strTemp);
			String strTempDP = settings.getString("widgetContent"+appWidgetId+"strTempDp", this.strTempDp);
			String strHum = settings.getString("widgetContent"+appWidgetId+"strHum", this.strHum);
	        String strTempH = settings.getString("widgetContent"+appWidgetId+"strTempH", this.strTempH);
	        String strTempL = settings.getString("widgetContent"+appWidgetId+"strTempL", this.strTempL);
	        String strLastUpdate = settings.getString("widgetContent"+appWidgetId+"strLastUpdate", this.strLastUpdate);
	        String strUV = settings.getString("widgetContent"+appWidgetId+"strUV", this.strUV);
	        int intRainfall = settings.getInt("widgetContent"+appWidgetId+"intRainFall", 0);
	        int intCondiIcon = settings.getInt("widgetContent"+appWidgetId+"intCondiIconId", this.intCondiIconId);
	        int intWarnsCount = settings.getInt("widgetContent"+appWidgetId+"intWarnsCount", 0);
	        int intWarnsIcon_0 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId0", 0);
	        int intWarnsIcon_1 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId1", 0);
	        int intWarnsIcon_2 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId2", 0);
	        int intWarnsIcon_3 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId3", 0);
	        int intWarnsIcon_4 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId4", 0);
	        int intWarnsIcon_5 = settings.getInt("widgetContent"+appWidgetId+"inaWarnsIconId5", 0);
	        
			// Large temperature, last character dropped, as in the other five-cell layout.
			updateViews.setImageViewBitmap(R.id.ivWidget51cTemp, 
	        		buildUpdate(strTemp.substring(0,strTemp.length()-1)+" ", 
	        				Paint.Align.CENTER, true,  
	        				preMainTextColor, -1,
	        				160, 80, 96, 
	        				85, 75)								
					);  
			updateViews.setImageViewBitmap(R.id.ivWidget51cTempDp, 
					buildUpdate(strTempDP, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							56, 40, 40, 
							0, 40)								
			);
			updateViews.setImageViewBitmap(R.id.ivWidget51cTempSymbol, 
					buildUpdate(strDegree, 
							Paint.Align.LEFT, true,  
							preMainTextColor, -1,
							60, 60, 60, 
							36, 48)								
			);
			if (strHum.startsWith("(")){
				updateViews.setImageViewBitmap(R.id.ivWidget51cHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, false,  
		        				preOtherTextColor, -1, 
		        				50, 18, 20, 
		        				0, 18)
		        				);
			}else{
				updateViews.setImageViewBitmap(R.id.ivWidget51cHum,
		        		buildUpdate(strHum, 
		        				Paint.Align.LEFT, true,  
		        				preOtherTextColor, -1, 
		        				50, 22, 24, 
		        				0, 22)
		        				);
			}
			updateViews.setImageViewBitmap(R.id.ivWidget51cTempH,
	        		buildUpdate(strTempH, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget51cTempL,
	        		buildUpdate(strTempL, 
	        				Paint.Align.LEFT, true,  
	        				preOtherTextColor, -1, 
	        				50, 22, 24, 
	        				0, 22)
	        				);
			// UV is drawn plain at size 20, as in 51wf.
			updateViews.setImageViewBitmap(R.id.ivWidget51cUV,
	        		buildUpdate(strUV, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				100, 22, 20, 
	        				0, 17)
	        				);
			updateViews.setImageViewBitmap(R.id.ivWidget51cUpdateTime,
	        		buildUpdate(strLastUpdate, 
	        				Paint.Align.LEFT, false,  
	        				preOtherTextColor,  -1,
	        				180, 16, 16, 
	        				3, 14)
	        				);
			updateViews.setImageViewResource(R.id.ivWidget51cIcon, intCondiIcon);
	        
			updateViews.setImageViewResource(R.id.ivWidget51cWarnLCorner, 0);
			updateViews.setImageViewResource(R.id.ivWidget51cWarnRCorner, 0);			
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG6, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG5, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG4, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG3, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG2, View.GONE);
			updateViews.setViewVisibility(R.id.ivWidget51cWarnBG1, View.GONE);
			// The warning corners and up to six blocks follow the cached count.
			if (intWarnsCount>0){
				updateViews.setViewVisibility(R.id.ivWidget51cWarnLCorner, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ivWidget51cWarnRCorner, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.ivWidget51cWarnLCorner, dwbg.drawCorner(edgeSize, 1, preWarnBgColor));
				updateViews.setImageViewBitmap(R.id.ivWidget51cWarnRCorner, dwbg.drawCorner(edgeSize, 2, preWarnBgColor));
				updateViews.setViewVisibility(R.id.llWidget51cWarnBGContainer, View.VISIBLE);
				
				if (intWarnsCount>=6){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG6, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG6,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=5){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG5, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG5,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=4){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG4, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG4,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=3){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG3, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG3,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=2){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG2, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG2,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
				if (intWarnsCount>=1){
					updateViews.setViewVisibility(R.id.ivWidget51cWarnBG1, View.VISIBLE);
					updateViews.setImageViewBitmap(R.id.ivWidget51cWarnBG1,
			        		buildUpdate("", 
			        				Paint.Align.LEFT, false,  
			        				 -1, preWarnBgColor, 
			        				22, 20, 0, 
			        				0, 0)
			        				);
				}
			}else{
				updateViews.setViewVisibility(R.id.llWidget51cWarnBGContainer, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget51cWarnLCorner, View.GONE);
				updateViews.setViewVisibility(R.id.ivWidget51cWarnRCorner, View.GONE);
			}			
			updateViews.setImageViewResource(R.id.ivWidget51cWarn1, intWarnsIcon_0);
			updateViews.setImageViewResource(R.id.ivWidget51cWarn2, intWarnsIcon_1);
			updateViews.setImageViewResource(R.id.ivWidget51cWarn3, intWarnsIcon_2);
			updateViews.setImageViewResource(R.id.ivWidget51cWarn4, intWarnsIcon_3);
			updateViews.setImageViewResource(R.id.ivWidget51cWarn5, intWarnsIcon_4);
			updateViews.setImageViewResource(R.id.ivWidget51cWarn6, intWarnsIcon_5);
			String strWidgetTitle = strDistrcit+" - "+strCondi;
			if (intRainfall >0){
				strWidgetTitle = strDistrcit+" - "+strCondi+" ("+intRainfall+strRainUnit+")";
			}
			// The title uses the 704-pixel bitmap of the five-cell layouts.
			updateViews.setImageViewBitmap(R.id.ivWidget51cDistrict,
					buildUpdate(strWidgetTitle, 
							Paint.Align.LEFT, false,  
							preMainTextColor, -1, 
							704, 40, 24, 
							4, 27)
			);
			updateViews.setImageViewBitmap(R.id.ivWidget51cDistrictBg,
					buildUpdate("", 
							Paint.Align.LEFT, false,  
							-1, preHeadBgColor, 
							getDistrictWidth(strWidgetTitle, getMaxDistrictBgWidth(5), isUsingEng), 20, 12, 
							2, 14)
			);
			
			updateViews.setOnClickPendingIntent(R.id.rlWidget51cHost,
					HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_REFRESH, appWidgetId));
			updateViews.setOnClickPendingIntent(R.id.ivWidget51cIcon,
					HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_LAUNCH_MAIN, appWidgetId));
			if (hasTimeApp){
				updateViews.setOnClickPendingIntent(R.id.ivWidget51cHour,
						HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
				updateViews.setOnClickPendingIntent(R.id.ivWidget51cMinute,
						HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_CUSTOM_APP, appWidgetId));
			}
			
			// The settings button is hidden once the widget's setup is confirmed.
			if (preConfirmSetting){
				updateViews.setViewVisibility(R.id.ivWidget51cSetting, View.GONE);	
			}else{
				updateViews.setViewVisibility(R.id.ivWidget51cSetting, View.VISIBLE);
				updateViews.setImageViewResource(R.id.ivWidget51cSetting, R.drawable.menusetting);			
				updateViews.setOnClickPendingIntent(R.id.ivWidget51cSetting, 
						HKDistrictWeatherWidget51c.makeControlPendingIntent(context, HKDistrictWeatherWidget51c.ACTION_WIDGET_SETTINGS, appWidgetId));
			}
			
		}
		// Final push of the full content. When updateViews is null, no update is sent and the
		// widget keeps what it showed before.
		if (updateViews != null) {
			manager.updateAppWidget(appWidgetId, updateViews);
		}
        // Each start handles one intent to the end. The service stops once the latest start is
        // handled, so queued starts of other widgets still run; its onDestroy may end the process.
        stopSelf(startId);
		super.onStart(intent, startId);        
	}
	
    /**
     * After the base cleanup, reads the isForeground flag of eleven activity classes and ends the
     * process only if none of them is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AtomicBoolean main = HKDistrictWeather.isForeground;
        AtomicBoolean setting = Settings.isForeground;
        AtomicBoolean warn_setting = SettingsWarning.isForeground;
        AtomicBoolean w11w_setting = WidgetSetting11w.isForeground;
        AtomicBoolean w41c_setting = WidgetSetting41c.isForeground;
        AtomicBoolean w41f_setting = WidgetSetting41f.isForeground;
        AtomicBoolean w21w_setting = WidgetSetting.isForeground;
        AtomicBoolean w42_setting = WidgetSetting42.isForeground;
        AtomicBoolean w41wf_setting = WidgetSetting41wf.isForeground;
        AtomicBoolean w51wf_setting = WidgetSetting51wf.isForeground;
        AtomicBoolean w51c_setting = WidgetSetting51c.isForeground;
        // A null flag, meaning a static that was never created, counts as not in the foreground.
        if (main == null){
                main = new AtomicBoolean();
                main.set(false);
        }
        if (setting == null){
                setting = new AtomicBoolean();
                setting.set(false);
        }
        if (warn_setting == null){
        	warn_setting = new AtomicBoolean();
        	warn_setting.set(false);
        }
        if (w11w_setting == null){
        	w11w_setting = new AtomicBoolean();
        	w11w_setting.set(false);
        }
        if (w41c_setting == null){
        	w41c_setting = new AtomicBoolean();
        	w41c_setting.set(false);
        }
        if (w41f_setting == null){
        	w41f_setting = new AtomicBoolean();
        	w41f_setting.set(false);
        }
        if (w42_setting == null){
        	w42_setting = new AtomicBoolean();
        	w42_setting.set(false);
        }
        if (w21w_setting == null){
        	w21w_setting = new AtomicBoolean();
        	w21w_setting.set(false);
        }
        if (w41wf_setting == null){
        	w41wf_setting = new AtomicBoolean();
        	w41wf_setting.set(false);
        }
        if (w51wf_setting == null){
        	w51wf_setting = new AtomicBoolean();
        	w51wf_setting.set(false);
        }
        if (w51c_setting == null){
        	w51c_setting = new AtomicBoolean();
        	w51c_setting.set(false);
        }
        // Kill the process when no activity of the app is in the foreground
        if (    !main.get() && 
                !setting.get() &&
                !warn_setting.get() &&
                !w11w_setting.get() &&
                !w41c_setting.get() &&
                !w41f_setting.get() &&
                !w21w_setting.get() &&
                !w41wf_setting.get() &&
                !w42_setting.get() &&
                !w51wf_setting.get() &&
                !w51c_setting.get()
        	){
                // killProcess ends this process, so any state in static fields is lost and the
                // next start runs in a new process.
                android.os.Process.killProcess(android.os.Process.myPid());
        }
    }	
	
    /**
     * Loads this widget's options into fields. Per-widget keys end with the widget id and fall
     * back to a global key, then to a fixed default. The fetch helpers and setDefaultOutputValue
     * depend on the fields set here.
     */
    private void getSetting(ContentResolver cr, Context context, int appWidgetId){
        String preStr;
        // Mode 0 keeps the file private to the app; the same file also serves as the content
        // cache.
        settings = context.getSharedPreferences("HK_DISTRICT_WEATHER", 0);
        // Fallback chain: preLang plus the id, then plain preLang, then -1. For widget 12, with
        // only preLang=1 saved, English is used.
        preLangId = settings.getInt("preLang"+appWidgetId,
        		settings.getInt("preLang",
        				-1));        
        
        // The same chain for preLocation; with neither key saved, -1 goes to LocationInfo.
        intDistrictId = settings.getInt("preLocation"+appWidgetId, 
        		settings.getInt("preLocation",
        				-1));
        
        // This is a global option only, with no per-widget key.
        patchHKChar = settings.getBoolean("prePatchHKChar", false);        
        
        // System clock format. A null value, 12, or any value other than 24 gives the 12-hour
        // formats.
        preStr = android.provider.Settings.System.getString(cr, android.provider.Settings.System.TIME_12_24);
        if (preStr == null)
            preStr = "12";
        use12Hour = false;
        if (!preStr.equals("24")) 
            use12Hour = true;
               
        vibrationOn = settings.getBoolean("preVibrationOn", true);
		strSound = settings.getString("preSound", "DEFAULT_RINGTONE_URI");    
        
        // Defaults: the Dark_Grey colour resource for the body and header, opaque_white for
        // warnings, -1 (opaque white) for the main text and #D9D9D9 for other text.
        preBgColor = settings.getInt("preBgColor"+appWidgetId, context.getResources().getColor(R.color.Dark_Grey));
        preHeadBgColor = settings.getInt("preBgHeadColor"+appWidgetId, context.getResources().getColor(R.color.Dark_Grey));
        preWarnBgColor = settings.getInt("preBgWarnColor"+appWidgetId, context.getResources().getColor(R.color.opaque_white));
        preMainTextColor = settings.getInt("preMainTextColor"+appWidgetId, -1);
        preOtherTextColor = settings.getInt("preOtherTextColor"+appWidgetId, Color.parseColor("#D9D9D9"));
        
        // preConfirmSetting is per widget; an absent key counts as unconfirmed, so the settings
        // button shows.
        preConfirmSetting = settings.getBoolean("preConfirmSetting"+appWidgetId,  false);
                        
        // 0 and 1 force the language. Any other value uses English only when the default locale's
        // text starts with en.
        if (preLangId==0)
            isUsingEng = false;
        else if (preLangId==1) 
            isUsingEng = true;
        else
            isUsingEng = Locale.getDefault().toString().startsWith("en");
            
		// Any non-empty stored clock app enables the hour and minute tap action; the value itself
		// is not read here.
		if (settings.getString("preClockApp"+appWidgetId, "").equals("")){
			hasTimeApp = false;
		}else{
			hasTimeApp = true;
		}
        // preUnit is global, and any non-zero value turns useUnitC off.
        if (settings.getInt("preUnit", 0)!=0)
            useUnitC = false;
        else
            useUnitC = true;
    }
    
    /**
     * Resets the display fields for a new start, using the E_ or C_ resources picked by
     * isUsingEng, so it must run after getSetting.
     */
    private void setDefaultOutputValue(Context context){
        String cDefaultContent;            
        Resources recource = context.getResources();            
        // strDegree comes from the same resource in both languages.
        strDegree = recource.getString(R.string.G_content_degree);            
        if (isUsingEng){
            cDefaultContent = recource.getString(R.string.E_content_default);
            straDistrict = recource.getStringArray(R.array.E_DistrictName);
            strLastUpdateTitle = recource.getString(R.string.E_head_LastUpdate);
            // The update-time pattern comes from resources and uses the default locale.
            sdfContentDate = new SimpleDateFormat(recource.getString(R.string.E_sdf_widget_update_time));
            strUpdating = recource.getString(R.string.E_title_Updating);
            strAUVCondi = recource.getStringArray(R.array.E_UVShortDiscription);
            strRainUnit = recource.getString(R.string.E_header_RainUnit);
        }else{
            cDefaultContent = recource.getString(R.string.C_content_default);
    		// When patchHKChar is set, C_DistrictName is used; otherwise C_DistrictName_HK.
    		if (patchHKChar)
    			straDistrict = recource.getStringArray(R.array.C_DistrictName);
    		else
    			straDistrict = recource.getStringArray(R.array.C_DistrictName_HK);            
            strLastUpdateTitle = recource.getString(R.string.C_head_LastUpdate);
            sdfContentDate = new SimpleDateFormat(recource.getString(R.string.C_sdf_widget_update_time));
            strUpdating = recource.getString(R.string.C_title_Updating);
            strAUVCondi = recource.getStringArray(R.array.C_UVDiscription);
            strRainUnit = recource.getString(R.string.C_header_RainUnit);
        }    
        // Every reading starts as the default content text. A branch that reads a missing key
        // draws that text, and getWeather writes it for readings District cannot supply.
        strTemp = cDefaultContent;
        strTempDp = "";
        strAMPM = "";
        strTempH = cDefaultContent;
        strTempL = cDefaultContent;
        strDistrcit = cDefaultContent;
        strCondi = cDefaultContent;
        strLastUpdate = cDefaultContent;
        strHum = cDefaultContent;
        strUV = cDefaultContent;
        intCondiIconId = R.drawable.na;
		// Empty until getWarning succeeds. getWeather stores only a filled list, so a weather
		// fetch on its own keeps the cached warnings.
		inaWarnsIconId = new int[0];
    }
    
	/**
	 * Fetches current conditions for the chosen district and commits them under this widget's
	 * keys. It runs only with a network. A non-zero result or any exception leaves the cache
	 * untouched, so onStart then draws the previous content.
	 */
	private void getWeather(Context context){
        boolean isHasConnection = hasConnection(context);
		try {
			if (isHasConnection){
				Location current_loc;
				// getLocation receives the preLocation value; a null result falls back to
				// DEFAULT_LOCATION_ID.
				current_loc = new LocationInfo(context).getLocation(intDistrictId);
				if (current_loc != null){
					district = new District(context, current_loc, isUsingEng);
				}else{
					district = new District(context, DEFAULT_LOCATION_ID, isUsingEng);
				}	
	            // Only a result of 0 leads to any write.
	            int rc = district.getAllInfo(context, false);
	            if (rc == 0){
	            	SharedPreferences.Editor editor = settings.edit();
	                // The current reading is preferred, then the default one.
	                if (district.getCurrentTemp(useUnitC) != DEFAULT_INT){
	                    double local_temp = district.getCurrentTemp(useUnitC);
	                    // The whole part is truncated, not rounded, so 23.9 shows as 23 with .9 as
	                    // its tenths.
	                    strTemp = Integer.toString((int) local_temp)+strDegree; 
	                    // Adding 0.01 before keeping one decimal lifts a value held just under a
	                    // tenth: 23.39999 becomes 23.40999 and reads .4, while 23.4 becomes 23.41
	                    // and also reads .4. The substring keeps the point and the single digit
	                    // after it.
	                    String strTempDp = Double.toString( (0.01) + local_temp);
	    				String head = "";
	    				// With a one-character strDegree, 23 makes strTemp three characters long
	    				// and gets the two-space head; 7 makes it two characters and gets none.
	    				if (strTemp.length() > 2){
	    					head = "  ";
	    				}
	    				this.strTempDp = head + strTempDp.substring(strTempDp.indexOf("."), strTempDp.indexOf(".")+2);
	                }else{
	                    // Default reading. If this is absent too, strTemp and strTempDp keep their
	                    // current values.
	                    double local_temp = district.getDefaultTemp(useUnitC);
	                    if (local_temp != DEFAULT_INT){
	                    	strTemp = Integer.toString((int) local_temp)+strDegree; 
		                    String strTempDp = Double.toString( (0.01) + local_temp);
		    				String head = "";
		    				if (strTemp.length() > 2){
		    					head = "  ";
		    				}
		    				this.strTempDp = head + strTempDp.substring(strTempDp.indexOf("."), strTempDp.indexOf(".")+2);
	                    }
	                } 
	                // High and low: a current reading is written as is, and a default reading in
	                // parentheses, such as (29 followed by strDegree). When neither exists, the
	                // default content text from setDefaultOutputValue is written.
	                if (district.getTempH(useUnitC) != DEFAULT_INT){
	                    strTempH = Integer.toString((int) district.getTempH(useUnitC))+strDegree;
	                }else if (district.getDefaultTempH(useUnitC) != DEFAULT_INT){
	                    strTempH = "("+Integer.toString((int) district.getDefaultTempH(useUnitC))+strDegree+")";
	                } 
	                if (district.getTempL(useUnitC) != DEFAULT_INT){
	                    strTempL = Integer.toString((int) district.getTempL(useUnitC))+strDegree;
	                }else if (district.getDefaultTempL(useUnitC) != DEFAULT_INT){
	                    strTempL = "("+Integer.toString((int) district.getDefaultTempL(useUnitC))+strDegree+")";
	                } 
	                // Humidity follows the same pattern with a percent sign, such as 75% or (75%).
	                if (district.getHumidity() != DEFAULT_INT){
	                    strHum = Integer.toString((int) district.getHumidity())+"%";
	                }else if (district.getDefaultHumidity() != DEFAULT_INT){
	                    strHum = "("+Integer.toString((int) district.getDefaultHumidity())+"%)";
	                } 
	                // UV is set only when an index exists; otherwise the default text is cached.
	                // In the non-English form, index 7 with description D gives " 7 (D)".
	                if (district.getuvIdx() != DEFAULT_INT){
	                    int uvId = district.getUVConditionId();
	                    if (isUsingEng){
	                        strUV = strAUVCondi[uvId];
	                    }else{
	                        strUV = " " + (int) (district.getuvIdx())+ " (" + strAUVCondi[uvId] + ")";
	                    }
	                }
	                // Raw rainfall integer; the layouts show it only when it is above zero.
	                inRainfall = district.getRainfall();
	                // District name by index into the language's array. The index comes from
	                // District, not from preLocation.
	                strDistrcit = straDistrict[district.getDistrictId()];
	    			// HH:mm unless use12Hour is set. In English, 12-hour mode gives hh:mm aa, such
	    			// as 02:05 PM; the other language puts the marker first and uses the Chinese
	    			// locale.
	    			SimpleDateFormat sdfTitleDate = new SimpleDateFormat("HH:mm");
	                if (isUsingEng){
	                    strCondi = district.getConditionE();
	    				if (use12Hour) {
	    	                sdfTitleDate = new SimpleDateFormat("hh:mm aa");
	    				}
	                }else{
	                    strCondi = district.getConditionC();
	    				if (use12Hour) {
	    					sdfTitleDate = new SimpleDateFormat("aa hh:mm",Locale.CHINESE);
	    				}
	                }
	                // District returning 0 for the icon is mapped to the na drawable so the view
	                // never gets an empty id from here.
	                intCondiIconId = district.getWeatherIconId();
	                if (intCondiIconId == 0){
	                    intCondiIconId = R.drawable.na;
	                }	                
					// Warning slots are written from inaWarnsIconId, which only getWarning fills.
					// When this runs before getWarning, the field is still the empty array from
					// setDefaultOutputValue, so the cached list stays for getWarning to replace.
					// The count is the full list length, so it can exceed the six icon slots.
					if (inaWarnsIconId.length > 0){
						for (int i=0;i<6;i++){
							if (i<inaWarnsIconId.length){
								editor.putInt("widgetContent"+appWidgetId+"inaWarnsIconId"+i, inaWarnsIconId[i]);
							}else{
								editor.putInt("widgetContent"+appWidgetId+"inaWarnsIconId"+i, 0);
							}
						}
						editor.putInt("widgetContent"+appWidgetId+"intWarnsCount", inaWarnsIconId.length);
					}
	                // Stamped with the device time at this point, after a successful fetch.
	                strLastUpdate = strLastUpdateTitle + sdfTitleDate.format(Calendar.getInstance().getTime());
	                // All display fields are written together, so one commit replaces the whole
	                // weather part of the cache.
	                editor.putString("widgetContent"+appWidgetId+"strTemp", strTemp);
	                editor.putString("widgetContent"+appWidgetId+"strTempDp", strTempDp);
	                editor.putString("widgetContent"+appWidgetId+"strLastUpdate", strLastUpdate);
	                editor.putInt("widgetContent"+appWidgetId+"intCondiIconId", intCondiIconId);
	                editor.putString("widgetContent"+appWidgetId+"strCondi", strCondi);
	                editor.putString("widgetContent"+appWidgetId+"strDistrcit", strDistrcit);
	                editor.putInt("widgetContent"+appWidgetId+"intRainFall", inRainfall);
	                editor.putString("widgetContent"+appWidgetId+"strUV", strUV);
	                editor.putString("widgetContent"+appWidgetId+"strHum", strHum);
	                editor.putString("widgetContent"+appWidgetId+"strTempL", strTempL);
	                editor.putString("widgetContent"+appWidgetId+"strTempH", strTempH);
	    			district = null;
	    			// commit writes before returning, and onStart then reads these keys from the
	    			// same preference object.
	    			editor.commit();
	            }
			}
		}catch (Exception e){}
	}
	
	/**
	 * Fetches the current warning list and writes its icon ids to the six slot keys, plus the
	 * count. It runs only with a network; a non-zero result or any exception leaves the cached
	 * warnings as they were.
	 */
	private void getWarning(Context context){
        boolean isHasConnection = hasConnection(context);
		try {
			if (isHasConnection){
				w = new Warning(context, isUsingEng, false, vibrationOn, strSound);
				int rc = w.getWarningInfo(false, false);
	            if (rc == 0){
	            	SharedPreferences.Editor editor = settings.edit();             
	                // Kept in the field as well as written, so a getWeather later in the same
	                // start would write the same slots again.
	                inaWarnsIconId = w.getWarningsIconId();
					// With 2 warnings, slots 0 and 1 get their icon ids and slots 2 to 5 get 0;
					// with 8, slots 0 to 5 get the first six ids.
					for (int i=0;i<6;i++){
						if (i<inaWarnsIconId.length){
							editor.putInt("widgetContent"+appWidgetId+"inaWarnsIconId"+i, inaWarnsIconId[i]);
						}else{
							editor.putInt("widgetContent"+appWidgetId+"inaWarnsIconId"+i, 0);
						}
					}

					// The count is the full list length, and the layouts hide the warning strip
					// when it is 0.
					editor.putInt("widgetContent"+appWidgetId+"intWarnsCount", inaWarnsIconId.length);
	                w = null;
	                editor.commit();
	            }
			}
		}catch (Exception e){}
	}
	
	/**
	 * Fetches a seven-day forecast and writes all seven days, whichever layout asked for it; each
	 * layout reads only its first two, three or seven. It runs only with a network, and a failure
	 * keeps the older days.
	 */
	private void getForecast(Context context){
        boolean isHasConnection = hasConnection(context);
        try {
			if (isHasConnection){
	            f = new ForecastM(context, true);
	            int rc = f.getWeatherForecast(context, isUsingEng);
	            if (rc == 0){
	            	SharedPreferences.Editor editor = settings.edit();
	                straTempH = new String[7];
	                straTempL = new String[7];
	                straDay = new String[7];
	                inaForecastIconId = new int[7];
	                
	                // Day i goes to keys ending in the index i, matching the read loops in
	                // onStart.
	                for (int i=0;i<7;i++){
	                    straTempH[i] = f.getTempH(i,useUnitC);
	                    straTempL[i] = f.getTempL(i,useUnitC);
	                    straDay[i] = f.getDay(i);
	                    inaForecastIconId[i] = f.getIconId(i);
	                    editor.putString("widgetContent"+appWidgetId+"straTempH"+i, straTempH[i]); 
	                    editor.putString("widgetContent"+appWidgetId+"straTempL"+i, straTempL[i]);
	                    editor.putString("widgetContent"+appWidgetId+"straDay"+i, straDay[i]);
	                    editor.putInt("widgetContent"+appWidgetId+"inaForecastIconId"+i, inaForecastIconId[i]);
	                }
	                f = null;
	                editor.commit();
	            }
			}
        }catch (Exception e){}
	}	
	
	/**
	 * Fills the clock fields from the current time. It reads sdfContentDate, so
	 * setDefaultOutputValue must run first.
	 */
	private void getTime(Context context){
		SimpleDateFormat sdfContentMinute = new SimpleDateFormat("mm");
		strMinute = sdfContentMinute.format(Calendar.getInstance().getTime());
		strDate = sdfContentDate.format(Calendar.getInstance().getTime());	
		SimpleDateFormat sdfContentHour;	
		SimpleDateFormat sdfContentAMPM;
		if (isUsingEng){
			// English weekday: E gives a short name and EEEE the full one, in the default locale.
			SimpleDateFormat sdfContentDay = new SimpleDateFormat("E");
			SimpleDateFormat sdfContentDayL = new SimpleDateFormat("EEEE");
			strDay = sdfContentDay.format(Calendar.getInstance().getTime());
			strDayL = sdfContentDayL.format(Calendar.getInstance().getTime());
			sdfContentAMPM = new SimpleDateFormat("aa");
		}else{
			// Other language: the weekday comes from C_content_Day by Date.getDay(), where 0 is
			// Sunday, and the long form is the same text.
			String[] days = context.getResources().getStringArray(R.array.C_content_Day);
			strDay = days[Calendar.getInstance().getTime().getDay()];
			strDayL = strDay;
			sdfContentAMPM = new SimpleDateFormat("aa",Locale.CHINESE);
		}
		// 12-hour mode: hh gives 01 to 12, with the marker. 24-hour mode: HH gives 00 to 23, with
		// no marker.
		if (use12Hour){
			sdfContentHour = new SimpleDateFormat("hh");
			strAMPM = sdfContentAMPM.format(Calendar.getInstance().getTime());	
		}else{
			sdfContentHour = new SimpleDateFormat("HH");
			strAMPM = "";
		}
		strHour = sdfContentHour.format(Calendar.getInstance().getTime());
	}
	
    /**
     * Turns a three-letter upper-case day into the label for the forecast views. In English the
     * input is returned unless it is three spaces. Otherwise SUN to SAT map to C_content_Day
     * entries 0 to 6. Anything else gives " - ".
     */
    private String tranDay(String inDay)
    {
        String outDay = " - ";
        String[] cDays = getResources().getStringArray(R.array.C_content_Day);
        // Three spaces is what the four-space cache default becomes after substring(0, 3).
        if (isUsingEng && !inDay.equals("   "))
            outDay = inDay;
        if (!isUsingEng){
            if (inDay.equals("SUN"))    outDay = cDays[0];
            else if (inDay.equals("MON"))    outDay = cDays[1];
            else if (inDay.equals("TUE"))    outDay = cDays[2];
            else if (inDay.equals("WED"))    outDay = cDays[3];
            else if (inDay.equals("THU"))    outDay = cDays[4];
            else if (inDay.equals("FRI"))    outDay = cDays[5];
            else if (inDay.equals("SAT"))    outDay = cDays[6];
        }
        return outDay;
    }
        
	/**
	 * True when an active network exists and is connected or connecting; with no active network it
	 * returns false.
	 */
	public boolean hasConnection(Context context){
		boolean result = false;
	    ConnectivityManager connec =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connec.getActiveNetworkInfo() != null)
	    	result = connec.getActiveNetworkInfo().isConnectedOrConnecting();
		return result;
	}
	
	/**
	 * Draws one line of text into a new bitmap of the given pixel size. bold picks the bundled
	 * GOTHICB font, otherwise GOTHIC. drawX and drawY are the text anchor and the baseline: with
	 * CENTER alignment drawX is the text's centre, and with LEFT it is the start. Text outside the
	 * bitmap is clipped.
	 */
	public Bitmap buildUpdate(
    		String input, Align align, boolean bold, 
    		int color, int bgColor, 
    		int imgViewX, int imgViewY,
    		int textSize, float drawX, float drawY) { 
    	
	    // ARGB_4444 bitmap whose pixels start transparent, so with no fill only the text shows.
	    Bitmap myBitmap = Bitmap.createBitmap(imgViewX, imgViewY, Config.ARGB_4444);	    	    
	    Canvas myCanvas = new Canvas(myBitmap);
	    Paint paint = new Paint();
		Typeface font = null;
		if (!bold){
			// The fonts are loaded from assets on each call.
			font = Typeface.createFromAsset(getAssets(), "font/GOTHIC.TTF");
		}else{
			font = Typeface.createFromAsset(getAssets(), "font/GOTHICB.TTF");
		}
	    paint.setAntiAlias(true);
	    paint.setSubpixelText(true);
	    paint.setTypeface(font);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(color);    	   
	    // The text size is in bitmap pixels and is not scaled by density.
	    paint.setTextSize(textSize);
	    paint.setTextAlign(align);
	    float posX = drawX;
	    float posY = drawY;
	    // A null input draws as empty text.
	    if(input == null) {
	        input = "";
	    }
	    // A bgColor of -1 means no background fill
	    if (bgColor != -1 ){
		    // The fill is a second bitmap of the same size, painted solid and drawn first, so the
		    // text lands on top of it.
		    Bitmap bmBg = Bitmap.createBitmap(imgViewX, imgViewY, Config.ARGB_4444);	    
		    Canvas cvBg = new Canvas(bmBg);		    
		    Paint paintBg = new Paint();
		    paintBg.setColor(bgColor);
		    cvBg.drawRect(0, 0, imgViewX, imgViewY, paintBg);
		    myCanvas.drawBitmap(bmBg, 0, 0, paint);
	    }	    
	    // Empty text with a fill yields a solid colour block, which is how the warning slots and
	    // header strips are made.
	    myCanvas.drawText(input, posX, posY, paint);
	    return myBitmap;	    
	}
   
	
	/**
	 * Estimates the header strip width for a title. The title is measured with the GOTHIC font at
	 * 12 scaled pixels, so the width grows with density. Factors are then applied and the result
	 * is capped at max.
	 */
	private int getDistrictWidth(String title, int max, boolean isUsingEng){
		TextView tw = new TextView(getApplicationContext());
		tw.setText(title);
		// TextView.setTextSize with a bare number uses scaled pixels, so the paint size becomes 12
		// times the scaled density.
		tw.setTextSize(12);
		tw.setTypeface(Typeface.createFromAsset(getAssets(), "font/GOTHIC.TTF"));
        Paint textPaint = tw.getPaint();
        int result = (int) textPaint.measureText(title);
        // The factors compound. At density 1, a title measuring 200 and ending with a full stop
        // gives 200 times 1.2 = 240, then times 1.1 = 264. At density 2, a non-English title gains
        // a further 5 percent.
        if (densityDpi==1)
        	result = (int) (result* 1.2);
        if (title.endsWith("."))
        	result = (int) (result* 1.1);
        if (!isUsingEng)
            if (densityDpi==2)
            	result = (int) (result* 1.05);
        // The cap keeps a long title from getting a strip wider than max.
        if (result>max)
        	result = max;
		return result;
	}
	
	/**
	 * Cap on the header strip for a layout the given number of cells wide. Density 1 gives
	 * cells*80+10, which is 330 for four cells. Density 1.5 gives 395 whatever the cell count.
	 * Other densities give (cells*80-40)*density+10: 570 for four cells at 2, and 730 for five.
	 */
	private int getMaxDistrictBgWidth(int cells){
		int result;
        if     (densityDpi==1)
        	result = cells*80+10;
        else if (densityDpi==1.5)
        	result = 395;
        else
        	result = (int) ((cells*80-40)*densityDpi+10);
		return result;
	}
}
