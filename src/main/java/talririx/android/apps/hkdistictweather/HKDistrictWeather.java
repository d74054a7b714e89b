/*
 * Shows the weather for one Hong Kong district: current readings, active warnings, a nine-day
 * forecast with a chart, and animated typhoon, cloud and rain diagrams on a swipeable lower host.
 * Almost all state sits in static fields that the background fetch task writes and updateDisplay
 * reads. The fetch, getWeatherUpdateContent, fills those fields, saves them through saveContent
 * and then redraws. getSavedContent restores the same fields when offline or when no refresh is
 * needed. Because setLangEng and setLangChn copy the current-condition strings by value,
 * applyLangSetting must run after every load and before updateDisplay. The diagram tasks write
 * image files to external storage, and their onPostExecute methods read those files back into
 * animated views.
 */
package talririx.android.apps.hkdistictweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/*Main activity of HKDW.
 *onCreate() basically does the initialization work.
 *onResume() determines whether the weather update is fetched from the web or restored from the application cache (i.e. SharedPreferences)
 *- the cache is used when there is no connection, or when between two onResume() the user doesn't change the location and "update from web always" is off.
 * The cache content is written by saveContent() and read back by getSavedContent().
 * downloadTyphoon, downloadCloud and downloadRain load the diagrams; their URLs are kept in SharedPreferences.
*/
public class HKDistrictWeather extends Activity {
	/**
	 * Name of the one SharedPreferences file that holds the user settings read by getSetting, the
	 * cached weather written by saveContent, the diagram URLs and the zoom and HD choices.
	 */
	private static final String HK_DISTRICT_WEATHER = "HK_DISTRICT_WEATHER";
	private static SharedPreferences settings;
	static final int DIAGRAM_COUNT = 10;//no touch
	/**
	 * Model objects are built fresh in doInBackground and are only read there. onStop drops them,
	 * and district is set to null as soon as its values are copied, so the display never depends
	 * on them.
	 */
	private static District district;
	private static Tidal tide;
	private static Warning warning;
	private static ForecastM forecast;
	/**
	 * Filled by getLocation in onPreExecute. When it is null, the fetch uses DEFAULT_LOCATION_ID
	 * instead.
	 */
	private Location currentLocation;
	/**
	 * Drawable resource id of the background. A value of 0 means no content has been loaded.
	 * getWeatherUpdate reads that as an empty cache, and updateDisplay then leaves the current
	 * image in place.
	 */
	private static int inBgImg; //get from district or getSavedContent
	/**
	 * Only used to produce strTitleLastUpdate through sdfUDateFormat in onPostExecute.
	 */
	private static Date dtLastUpdate;//set after a successful update
	
	//Place-holder value for missing readings
	private static final int DEFAULT_INT = -999;
	/**
	 * Modes for setHDButton. INIT only paints the button from the stored flag. CLICK flips the
	 * flag, deletes the cached frames of the page shown and reloads them.
	 */
	private static final int HD_BUTTON_INIT = 1;
	private static final int HD_BUTTON_CLICK = 2;
	
	//place holder of forecast content
	static final int FORECAST_DAYS = 9; //no touch
	/**
	 * Each entry is built as year-month-date followed by two fixed fields, so that
	 * sdfInForecastDate can parse it back in updateDisplay.
	 */
	private static String[] strForecastDate; //get from forecast or getSavedContent
	private static String[] strForecastTemp; //get from forecast or getSavedContent
	/**
	 * Holds one of the two language arrays itself, not a copy. Element writes into
	 * strResForecastCondiE or strResForecastCondiC therefore show through without a new language
	 * call.
	 */
	private static String[] strForecastCondi;//init from strRes*ForecastCondi
	private static String[] strResForecastCondiE;//get from forecast or getSavedContent
	private static String[] strResForecastCondiC;//get from forecast or getSavedContent
	/**
	 * intaForeCast holds icon ids for DrawForecastChart, and intaForeCastNum holds the numbers
	 * passed to WeatherIcon.setIcon. Both have one slot per forecast day.
	 */
	private static int[] intaForeCast;//get from forecast or getSavedContent
	private static int[] intaForeCastNum;//get from forecast or getSavedContent
	/**
	 * The four warning arrays run in parallel: index i in each describes the same warning.
	 * saveContent and showWarningDetail index them together, so they must keep the same length.
	 */
	private static int[] intaWarning;//get from warning or getSavedContent
	private static int[] intaWarningId;//get from warning or getSavedContent
	private static String[] strAWarningDetailE;//get from warning or getSavedContent
	private static String[] strAWarningDetailC;//get from warning or getSavedContent
	private static String srtHeadWarningRemainder;//init from R.res
	/**
	 * Created in Initialization. It is true from onResume until onPause.
	 */
	public static AtomicBoolean isForeground;//init false
	
	//place holder number for districts update
	static final int DEFAULT_LOCATION_ID=3;//no touch
	/**
	 * Thirty minutes in milliseconds: 30*60*1000 = 1,800,000.
	 */
	static final int WN_AUTO_UPDATE_PERIOD = 30*60*1000;
	
	//initialized in Initialization()
	private static Context context;//init from this HKDistrictWeather.this
	private static Resources resources;//init from context.getResources()
	
	//layout manipulation
	private static float densityDpi;//init from resources.getDisplayMetrics().scaledDensity
	/**
	 * Sixty percent of the screen width: a 480 px wide screen gives 288 px. It sets the chart
	 * bitmap height, the drawer top margin and the slide distance of the chart animations.
	 */
	private static float chartHeight;//init as screenWidth*0.6
	private static int screenWidth;//init from WindowManager.getDefaultDisplay().getWidth()
	private static boolean customTitleSupported;//init from requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
	/**
	 * Shown in onPreExecute and dismissed in updateDisplay, onPause or onCancelled, whichever runs
	 * first.
	 */
	private static ProgressDialog loadingDialog;//init from ProgressDialog.show(getWeatherUpdateContent.context, "", titleUpdating, true)
	private static RelativeLayout rlMainContentHost;//init from R.layout
	private static RelativeLayout rlMainForecastContainer1;//init from R.layout
	private static RelativeLayout rlMainUpper;//init from R.layout
	private static RelativeLayout rlMainUpperRain;//init from R.layout
	private static RelativeLayout rlMainUpperCloud;//init from R.layout
	private static RelativeLayout rlMainUpperTyphoon;//init from R.layout
	private static ImageView ivBackground;//init from R.layout and only used to draw background image
	private static TableLayout tlMainUpperDiagram;//init from R.layout
	/**
	 * Pages used by the listeners: 0 and 1 are main content, 2 is the typhoon diagram, 3 is the
	 * cloud diagram and 4 is the rain diagram.
	 */
	private static SwipeView swMainLowerHost;//init from R.layout
	private static SlidingDrawer sdMainForecastContainer;//init from R.layout
	
	
	
	//current condition
	private static TextView tvTitle;//init from R.layout
	private static TextView tvCurCondi;//init from R.layout
	private static TextView tvSun;//init from R.layout
	private static TextView tvHighTide;//init from R.layout
	private static TextView tvLowTide;//init from R.layout
	private static TextView tvCurDetail;//init from R.layout
	private static TextView tvCurTemp;//init from R.layout
	private static TextView tvCurHum;//init from R.layout
	private static TextView tvCurUV;//init from R.layout
	private static TextView tvDistrict;//init from R.layout
	private static TextView tvTempHL;//init from R.layout
	
	
	//initialize value but changes according to language setting
	private static String strCurCondi = "";
	private static String strCurDetail = "";
	/**
	 * Taken from the system 12/24-hour setting. It chooses between the two title date patterns.
	 */
	private static boolean use12Hour;//init in getSetting(): SharedPreferences
	
	/**
	 * Current and default readings are stored in Celsius or Fahrenheit, depending on useUnitC at
	 * fetch time. A reading equal to DEFAULT_INT is shown by its default value in parentheses
	 * instead.
	 */
	private static float intResCurTemp;//get from district or getSavedContent
	private static float intDefaultTemp;//get from district
	private static float intResCutHum;//get from district or getSavedContent
	private static float intDefaultCutHum;//get from district
	private static float intResTempH;//get from district or getSavedContent
	private static float intDefaultTempH;//get from district
	private static float intResTempL;//get from district or getSavedContent
	private static float intDefaultTempL;//get from district
	/**
	 * Appended to the condition text only when it is greater than zero.
	 */
	private static int intResRainfall;//get from district or getSavedContent
	private static float intResUV;//get from district or getSavedContent
	/**
	 * Index into strAUVCondi, used by transUV to add the UV description.
	 */
	private static int intResUVId;//get from district or getSavedContent
	/**
	 * Index into strADistrict. updateDisplay falls back to entry 31 when the index is out of
	 * range.
	 */
	private static int intResDistrict;//get from district or getSavedContent
	//place-holder value for current condition
	private static String strResCurCondiE = "";//get from district or getSavedContent
	private static String strResCurCondiC = "";//get from district or getSavedContent
	/**
	 * Placeholder text used by every trans* helper when a value is missing.
	 */
	private static String strDefault;//init from R.res
	private static String strDegree;//init from R.res
	private static String strMenuShare;//init from R.res
	private static String strMenuUpdate;//init from R.res
	private static String strMenuSetting;//init from R.res
	private static String titleUpdated;//init from R.res
	private static String titleUpdating;//init from R.res
	private static String titleNoConnection;//init from R.res
	private static String strHeadTempL;//init from R.res
	private static String strHeadTempH;//init from R.res
	private static String strHeadHTide;//init from R.res
	private static String strHeadLTide;//init from R.res
	private static String strHeadUV;//init from R.res
	private static String strTempFeels;//init from R.res
	private static String strHeadHumd;//init from R.res
	private static String strHeadSunRise;//init from R.res
	private static String strHeadSunSet;//init from R.res
	private static String strHeadRain;//init from R.res
	private static String strHeadCloud;//init from R.res
	private static String strHeadTyphoon;//init from R.res
	private static SimpleDateFormat sdfTitleDate;//init in setLangChn() or setLangEng()
	/**
	 * Parses and formats strTitleLastUpdate. It is built from the same resource pattern as
	 * sdfInForecastDate.
	 */
	private static SimpleDateFormat sdfUDateFormat;//init from R.res
	private static SimpleDateFormat sdfInForecastDate;//init from R.res
	private static SimpleDateFormat sdfOutForecastDate;//init from R.res
	private static String strTitleForecast;//init from R.res
	private static String strTitleShareTo;//init from R.res
	private static String strHeadRainUnit;//init from R.res
	/**
	 * District names for the current language. setLangChn picks one of two Chinese arrays
	 * depending on patchHKChar.
	 */
	private static String[] strADistrict;//init in setLangChn() or setLangEng()
	private static String[] strAUVCondi;//init from R.res
	private static String strContentNoTyphoon;//init from R.res
	//place-holder value for current condition
	private static String strResDetailE = "";//get from district or getSavedContent
	private static String strResDetailC = "";//get from district or getSavedContent
	private static String strResHTide = "";//get from tidal or getSavedContent
	private static String strResLTide = "";//get from tidal or getSavedContent
	private static String strResSunRise = "";//get from tidal or getSavedContent
	private static String strResSunSet = "";//get from tidal or getSavedContent
	/**
	 * The last successful update time, formatted with sdfUDateFormat and stored under
	 * mainContent_dtLastUpdate.
	 */
	private static String strTitleLastUpdate;//set after a successful update or by getSavedContent
	

	
	
	/**
	 * preLang 0 forces Chinese and 1 forces English. Any other value follows whether the default
	 * locale starts with "en".
	 */
	private static boolean isUsingEng = false;//init in getSetting(): SharedPreferences
	private static boolean useUnitC = true;//init in getSetting(): SharedPreferences
	private static boolean enableNotification;//init in getSetting(): SharedPreferences
	private static boolean showTidal;//init in getSetting(): SharedPreferences
	private static boolean vibrationOn;//init in getSetting(): SharedPreferences
	private static String strSound;//init in getSetting(): SharedPreferences
	private static int preLangId;//init in getSetting(): SharedPreferences
	/**
	 * -1 means no location has been saved. getLocation treats -1 together with a "Custom" location
	 * as a reason to reset locationinfo.
	 */
	private static int preLocationId = -1;//init in getSetting(): SharedPreferences
	/**
	 * A snapshot of preLocationId taken before Settings opens. onResume compares it with the
	 * reloaded value and forces a web fetch when they differ.
	 */
	private static int preLocationIdb4GoSetting;//init in Initialization() and before opening the settings
	/**
	 * When true, every first display in onResume fetches from the web instead of using the cache.
	 */
	private static boolean alwaysUpdate;//init in getSetting(): SharedPreferences
	private static boolean patchHKChar;//init in getSetting(): SharedPreferences
	
	//Tab and mainContent
	private static TextView tvForeHead;
	private static TextView tvWarnRemainder;
	private static LinearLayout llWarningContainer;
	private static ImageView ivForecastChart;
	private static ImageView ivRainDiagram;
	private static ImageView ivCloudDiagram;
	private static ImageView ivRainZoomIn;
	private static ImageView ivRainZoomOut;
	private static ImageView ivRainColor;
	private static ImageView ivTyphoonDiagram;
	private static ImageView ivTyphoonZoomIn;
	private static ImageView ivTyphoonZoomOut;
	private static TextView tvMainLowerNoTyphoon;
	private static TextView tvMainLowerRainHD;
	private static TextView tvMainLowerCloudHD;
	private static TextView tvMainUpperRainIndicator;
	private static TextView tvMainUpperCloudIndicator;
	private static TextView tvMainUpperTyphoonIndicator;
	private static TextView tvMainUpperRainLabel;
	private static TextView tvMainUpperCloudLabel;
	private static TextView tvMainUpperTyphoonLabel;
	private static ProgressBar pbMainUpperRain;
	private static ProgressBar pbMainUpperCloud;
	private static ProgressBar pbMainUpperTyphoon;
	//For home_layout
	private static TextView[] tvMainForeTemp;
	private static TextView[] tvMainForeDesp;
	private static TextView[] tvMainForeDate;
	private static ImageView[] ivMainForeIcon;
	private static RelativeLayout[] rlMainForeIcon;  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView. Its result decides whether
		// setTitleBar writes into the custom title or falls back to a Toast.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		
	    // All view lookups and listeners are set up here, once per activity instance, before the
	    // first onResume.
	    Initialization();
	    
	}//onCreate()
	
	/**
	 * Marks the activity as foreground, reloads the settings and language, then fetches or redraws,
	 * loads the diagram of the page shown if it has none, and updates the notification.
	 */
	@Override 
	protected void onResume() {
		super.onResume();
		// isForeground is true only between this line and the matching call in onPause.
		isForeground.set(true);
		getSetting();
		// Re-applied on every resume because Settings may have changed the language, the HK
		// character patch or the 12/24-hour format.
		applyLangSetting();
		//call for update
		if(ivBackground.getDrawable()==null || preLocationIdb4GoSetting != preLocationId){ //During the initialization of the app, or back from a location change
			// The second argument forces a web fetch when alwaysUpdate is set or the location
			// changed. Otherwise getWeatherUpdate may serve the cache.
			getWeatherUpdate(currentLocation, (alwaysUpdate||preLocationIdb4GoSetting != preLocationId)); 
			// Brings the snapshot up to date, so the next resume with no settings change takes the
			// redraw branch.
			preLocationIdb4GoSetting = preLocationId;
		} else {
			// Redraws from the static fields so that changed unit labels, language or tide
			// visibility take effect without a fetch.
			updateDisplay();
		}
		// A diagram load that onPause cancelled starts again when its page is still shown.
		int page = swMainLowerHost.getCurrentPage();
		// getTyphoon(false) only starts when nothing is loaded or running, so a finished diagram
		// is not fetched again.
		if (page == 2) getTyphoon(false);
		if (page == 3) getCloud(false);
		if (page == 4) getRain(false);
		// The notification state follows the current setting on every resume, so turning it off in
		// Settings cancels it here.
		if (enableNotification) {
	        WarningNotification.setNotification(getApplicationContext(),false);
		} else {
			WarningNotification.cancelNotification(getApplicationContext());
		}
	}

	@Override
	protected void onDestroy(){
		// sRegisterTask belongs to WarningNotification. It is cancelled with interruption so it
		// does not outlive the activity.
		if (WarningNotification.sRegisterTask != null ) {
			WarningNotification.sRegisterTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Background tasks are cancelled and the loading dialog dismissed before the activity leaves
	 * the screen. The diagram tasks are also dropped, so their page loads again on resume or when
	 * it is shown next.
	 */
	@Override 
	protected void onPause(){
		// Cleared first, before the tasks are cancelled below.
		isForeground.set(false);
		locationinfo.destroy();
		// The weather task is cancelled but its field is kept. Nothing tests that field before
		// starting a new fetch, and onCancelled dismisses the loading dialog.
		if (getWeatherATask!= null ){
			getWeatherATask.cancel(true);
		} 
		if (getCloudATask!= null ){
			// Clearing the field is what lets the null check in getCloud(false) pass again on
			// resume. The rain and typhoon fields below work the same way.
			getCloudATask.cancel(true);
			getCloudATask = null;
		}
		if (getRainTask!= null ){
			getRainTask.cancel(true);
			getRainTask = null;
		}
		if (getTyphoonATask!= null ){
			getTyphoonATask.cancel(true);
			getTyphoonATask = null;
		}
		if (loadingDialog != null){
			loadingDialog.dismiss();			
		}
		super.onPause();
	}
	@Override
	protected void onStop(){
		// Only the model objects are released. The display reads copied static fields, so what is
		// on screen is unaffected.
		forecast = null;
		warning = null;
		district = null;
		tide = null;
		super.onStop();
	}
	
	
	private void Initialization(){
		// Created here, so onResume and onPause rely on onCreate having run first, as the activity
		// lifecycle guarantees.
		isForeground = new AtomicBoolean();
		context = HKDistrictWeather.this;
		resources = context.getResources();
		//used for convert px to dp: densityDpi
		densityDpi = resources.getDisplayMetrics().scaledDensity;
		// The screen width drives both the chart bitmap width and chartHeight.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		chartHeight = (float) (screenWidth*.6);
		// Handed to getLocation before each fetch and destroyed in onPause.
		locationinfo = new LocationInfo(this);
		if ( customTitleSupported ) {
			// The custom title layout is installed only when the window feature was granted.
			// Otherwise tvTitle stays null and setTitleBar shows Toasts.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		// All lookups depend on setContentView in onCreate having inflated R.layout.main.
		tlMainUpperDiagram =(TableLayout)findViewById(R.id.tlMainUpperDiagram);
	    rlMainContentHost = (RelativeLayout)findViewById(R.id.rlMainContentHost); // Content Host 
	    rlMainUpperRain = (RelativeLayout)findViewById(R.id.rlMainUpperRadar);
	    rlMainUpperCloud = (RelativeLayout)findViewById(R.id.rlMainUpperSatelite);
	    rlMainUpperTyphoon = (RelativeLayout)findViewById(R.id.rlMainUpperTyphoon);
	    rlMainUpper = (RelativeLayout)findViewById(R.id.rlMainUpper);
	    rlMainForecastContainer1 = (RelativeLayout)findViewById(R.id.rlMainForecastContainer1);
	    tvCurCondi = (TextView)findViewById(R.id.TextViewCondition);
	    tvSun = (TextView)findViewById(R.id.tvSun);
	    tvHighTide = (TextView)findViewById(R.id.tvHighTide);
	    tvLowTide = (TextView)findViewById(R.id.tvLowTide);
	    tvCurDetail = (TextView)findViewById(R.id.tvMainDetail);
	    tvCurHum = (TextView)findViewById(R.id.TextViewHumid);
	    tvCurTemp = (TextView)findViewById(R.id.TextViewTemp);
	    tvCurUV = (TextView)findViewById(R.id.TextViewUV);
	    tvDistrict = (TextView)findViewById(R.id.TextViewDistrict);
	    tvTempHL = (TextView)findViewById(R.id.TextViewTempHL);
	    tvForeHead = (TextView)findViewById(R.id.TextWeatherForecastH);
	    tvWarnRemainder = (TextView)findViewById(R.id.tvMainWarnRemainder);
	    llWarningContainer = (LinearLayout)findViewById(R.id.LLayoutWarning);
	    ivBackground = (ImageView)findViewById(R.id.ivMainBackground);//Main Image Holder
	    ivRainDiagram = (ImageView)findViewById(R.id.ivRainDiagram);
	    ivRainZoomIn = (ImageView)findViewById(R.id.ivRainZoomIn);
	    ivRainZoomOut = (ImageView)findViewById(R.id.ivRainZoomOut);
	    ivRainColor = (ImageView)findViewById(R.id.ivRainColor);
	    ivCloudDiagram = (ImageView)findViewById(R.id.ivCloudDiagram);
	    tvTitle= (TextView)findViewById(R.id.TextTitleBar);
	    ivTyphoonDiagram=(ImageView)findViewById(R.id.ivTyphoonDiagram);
	    ivTyphoonZoomIn=(ImageView)findViewById(R.id.ivTyphoonZoomIn);
	    ivTyphoonZoomOut=(ImageView)findViewById(R.id.ivTyphoonZoomOut);
	    ivForecastChart = (ImageView)findViewById(R.id.ivTest);
	    tvMainUpperRainIndicator = (TextView)findViewById(R.id.tvMainUpperRadarIndicator);
	    tvMainUpperCloudIndicator = (TextView)findViewById(R.id.tvMainUpperSateliteIndicator);
	    tvMainUpperTyphoonIndicator = (TextView)findViewById(R.id.tvMainUpperTyphoonIndicator);
	    tvMainUpperRainLabel = (TextView)findViewById(R.id.tvMainUpperRadarLabel);
	    tvMainUpperCloudLabel = (TextView)findViewById(R.id.tvMainUpperSateliteLabel);
	    tvMainUpperTyphoonLabel = (TextView)findViewById(R.id.tvMainUpperTyphoonLabel);
	    pbMainUpperRain = (ProgressBar)findViewById(R.id.pbMainUpperRadar);
	    pbMainUpperCloud = (ProgressBar)findViewById(R.id.pbMainUpperSatelite);
	    pbMainUpperTyphoon = (ProgressBar)findViewById(R.id.pbMainUpperTyphoon);
	    tvMainLowerCloudHD =(TextView)findViewById(R.id.tvMainLowerCloudHD);
	    tvMainLowerRainHD = (TextView)findViewById(R.id.tvMainLowerRainHD);
	    tvMainLowerNoTyphoon = (TextView)findViewById(R.id.tvMainLowerNoTyphoon);
        sdMainForecastContainer = (SlidingDrawer)findViewById(R.id.sdMainForecastDrawer);
	    swMainLowerHost = (SwipeView)findViewById(R.id.svMainLowerHost);
	    
	    // Each tab starts dark grey. Its touch listener clears the colour while pressed and
	    // restores it on release.
	    rlMainUpperRain.setBackgroundColor(getResources().getColor(R.color.Dark_Grey_MainUpper));
	    rlMainUpperCloud.setBackgroundColor(getResources().getColor(R.color.Dark_Grey_MainUpper));
	    rlMainUpperTyphoon.setBackgroundColor(getResources().getColor(R.color.Dark_Grey_MainUpper));
	    //Functionality for BEGIN
	    rlMainUpperRain.setOnTouchListener(getTabTouchListener(4));
	    // The argument is the page each tab scrolls to: rain is 4, cloud is 3 and typhoon is 2.
	    rlMainUpperCloud.setOnTouchListener(getTabTouchListener(3));
	    rlMainUpperTyphoon.setOnTouchListener(getTabTouchListener(2));
	    // Tapping the upper area toggles between pages 0 and 1. From any other page it returns to
	    // 0.
	    rlMainUpper.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(swMainLowerHost.getCurrentPage()==0)
					swMainLowerHost.smoothScrollToPage(1);
				else
					swMainLowerHost.smoothScrollToPage(0);
			}
        });
        // Opening the forecast drawer hides the lower host and the upper strip. The chart then
        // slides down from -chartHeight to 0 over 400 ms.
        sdMainForecastContainer.setOnDrawerOpenListener(new OnDrawerOpenListener(){
            @Override
            public void onDrawerOpened() {
                swMainLowerHost.setVisibility(View.GONE);
                rlMainUpper.setVisibility(View.GONE);
                TranslateAnimation anim=new TranslateAnimation(0,0,-chartHeight,0);
                anim.setDuration(400);
                anim.setInterpolator(new AccelerateInterpolator(1.0f));
                ivForecastChart.setVisibility(View.VISIBLE);
                ivForecastChart.startAnimation(anim);
            }
        });
        // On close, the chart slides up by chartHeight over 300 ms. collapseListener restores the
        // other views only when the animation ends, so the chart stays visible while it moves.
        sdMainForecastContainer.setOnDrawerCloseListener(new OnDrawerCloseListener(){
            @Override
            public void onDrawerClosed() {
                TranslateAnimation anim=new TranslateAnimation(0,0,0,-chartHeight);
                anim.setAnimationListener(collapseListener);
                anim.setDuration(300);
                anim.setInterpolator(new AccelerateInterpolator(2.0f));
                ivForecastChart.startAnimation(anim);

            }
            
        });

	    swMainLowerHost.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
			public void onPageChanged(int fromPage, int toPage) {
	       		if(toPage==2 && fromPage ==1){//this happens when the view is changed from the drawer to Typhoon
		            sdMainForecastContainer.setVisibility(View.GONE);
		       		rlMainUpper.setVisibility(View.GONE);
	    			tlMainUpperDiagram.setVisibility(View.VISIBLE);
	    			// ToggleVisibleInvisible changes only views that are VISIBLE or INVISIBLE. A
	    			// diagram or text that was never loaded stays GONE. Loaded typhoon views
	    			// become INVISIBLE when leaving and not GONE, which keeps getTyphoon(false)
	    			// from reloading them on return.
	    			ToggleVisibleInvisible(ivTyphoonDiagram);
	    			ToggleVisibleInvisible(ivTyphoonZoomIn);
	    			ToggleVisibleInvisible(ivTyphoonZoomOut);
	   				ToggleVisibleInvisible(tvMainLowerNoTyphoon);
	    		}else if(fromPage==2 && toPage ==1){
	   				ToggleVisibleInvisible(ivTyphoonDiagram);
	       			ToggleVisibleInvisible(ivTyphoonZoomIn);
	       			ToggleVisibleInvisible(ivTyphoonZoomOut);
	       			ToggleVisibleInvisible(tvMainLowerNoTyphoon);
	     			tlMainUpperDiagram.setVisibility(View.GONE);
	     			sdMainForecastContainer.setVisibility(View.VISIBLE);
		       		rlMainUpper.setVisibility(View.VISIBLE);
	       		}
	       		// The bottom margin depends on the current page, so the host is resized after
	       		// every page change.
	       		resizeSWMainLowerHost();
	       		// The indicator under the selected tab is 10 px high and the other two are 5 px.
	       		if(toPage==2){//ready for typhoon load
	       			getTyphoon(false);
	       			tvMainUpperRainIndicator.setHeight(5);
	       			tvMainUpperCloudIndicator.setHeight(5);
	       			tvMainUpperTyphoonIndicator.setHeight(10);
	       		} 
	       		
				if(toPage==3){
					// The cloud and rain frames are installed as background drawables, so a null
					// background means that page has not been loaded yet.
					if(ivCloudDiagram.getBackground()==null)
						getCloud(false);
	       			tvMainUpperRainIndicator.setHeight(5);
	       			tvMainUpperCloudIndicator.setHeight(10);
	       			tvMainUpperTyphoonIndicator.setHeight(5);	       			
	       		}
				if(toPage==4){
					if(ivRainDiagram.getBackground()==null)
						getRain(false);
	       			tvMainUpperRainIndicator.setHeight(10);
	       			tvMainUpperCloudIndicator.setHeight(5);
	       			tvMainUpperTyphoonIndicator.setHeight(5);
				}
			}//onPageChanged()
			});//setOnPageChangedListener 
		//Functionality for END
	    
	    //View for rain diagram BEGIN
	    setHDButton(tvMainLowerCloudHD,"mainContent_CloudHD",HD_BUTTON_INIT);
	    // INIT mode only colours the button from the stored mainContent_CloudHD flag. Clicks
	    // switch to CLICK mode.
	    tvMainLowerCloudHD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setHDButton(tvMainLowerCloudHD,"mainContent_CloudHD",HD_BUTTON_CLICK);
				}
			});
	    
	    ivRainZoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
					// Zooming in steps the size key from "256" to "128" to "064". At "064" neither
					// branch matches, so nothing changes. The new size is committed before
					// getRain(true) reads it.
					String size = settings.getString("mainContent_rainSize", "064");
					if (size.equals("128")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_rainSize", "064");
						editor.commit();
						getRain(true);
					} 
					if (size.equals("256")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_rainSize", "128");
						editor.commit();
						getRain(true);
					}
				}
			});
	    
	    ivRainZoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
					// Zooming out steps the other way, from "064" to "128" to "256". At "256" the
					// click does nothing.
					String size = settings.getString("mainContent_rainSize", "064");
					if (size.equals("128")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_rainSize", "256");
						editor.commit();
						getRain(true);
					} 
					if (size.equals("064")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_rainSize", "128");
						editor.commit();
						getRain(true);
					};
				}
			});
	    
	    // Same pattern as the cloud HD button, using the mainContent_RainHD key.
	    setHDButton(tvMainLowerRainHD,"mainContent_RainHD",HD_BUTTON_INIT);
	    tvMainLowerRainHD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setHDButton(tvMainLowerRainHD,"mainContent_RainHD",HD_BUTTON_CLICK);
				}
			});
	    //View for rain diagram END
	    
	    //View for typhoon diagram BEGIN
	    ivTyphoonZoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
					// Zooming in on the typhoon map steps "nwp" to "tc" to "zoom", and "zoom" is
					// the limit. The default "zoom" means a first click here does nothing.
					String size = settings.getString("mainContent_typhoonSize", "zoom");
					if (size.equals("tc")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_typhoonSize", "zoom");
						editor.commit();
						getTyphoon(true);
					} 
					if (size.equals("nwp")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_typhoonSize", "tc");
						editor.commit();
						getTyphoon(true);
					};
				}
			});
	    
	    ivTyphoonZoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
					// Zooming out steps "zoom" to "tc" to "nwp". At "nwp" neither branch applies.
					String size = settings.getString("mainContent_typhoonSize", "zoom");
					if (size.equals("zoom")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_typhoonSize", "tc");
						editor.commit();
						getTyphoon(true);
					} 
					if (size.equals("tc")){
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mainContent_typhoonSize", "nwp");
						editor.commit();
						getTyphoon(true);
					};
				}
			});
	    //View for typhoon diagram END
	
	    //For home_layout
	    tvMainForeTemp = new TextView[FORECAST_DAYS];
	    // Index i of every home-layout array below belongs to forecast day i+1 in the layout ids.
	    tvMainForeTemp[0] =(TextView)findViewById(R.id.tvMainForeTemp1);
	    tvMainForeTemp[1] =(TextView)findViewById(R.id.tvMainForeTemp2);
	    tvMainForeTemp[2] =(TextView)findViewById(R.id.tvMainForeTemp3);
	    tvMainForeTemp[3] =(TextView)findViewById(R.id.tvMainForeTemp4);
	    tvMainForeTemp[4] =(TextView)findViewById(R.id.tvMainForeTemp5);
	    tvMainForeTemp[5] =(TextView)findViewById(R.id.tvMainForeTemp6);
	    tvMainForeTemp[6] =(TextView)findViewById(R.id.tvMainForeTemp7);
	    tvMainForeTemp[7] =(TextView)findViewById(R.id.tvMainForeTemp8);
	    tvMainForeTemp[8] =(TextView)findViewById(R.id.tvMainForeTemp9);
	    tvMainForeDesp = new TextView[FORECAST_DAYS];
	    tvMainForeDesp[0] =(TextView)findViewById(R.id.tvMainForeDesp1);
	    tvMainForeDesp[1] =(TextView)findViewById(R.id.tvMainForeDesp2);
	    tvMainForeDesp[2] =(TextView)findViewById(R.id.tvMainForeDesp3);
	    tvMainForeDesp[3] =(TextView)findViewById(R.id.tvMainForeDesp4);
	    tvMainForeDesp[4] =(TextView)findViewById(R.id.tvMainForeDesp5);
	    tvMainForeDesp[5] =(TextView)findViewById(R.id.tvMainForeDesp6);
	    tvMainForeDesp[6] =(TextView)findViewById(R.id.tvMainForeDesp7);
	    tvMainForeDesp[7] =(TextView)findViewById(R.id.tvMainForeDesp8);
	    tvMainForeDesp[8] =(TextView)findViewById(R.id.tvMainForeDesp9);
	    tvMainForeDate = new TextView[FORECAST_DAYS];
	    tvMainForeDate[0] =(TextView)findViewById(R.id.tvMainForeDate1);
	    tvMainForeDate[1] =(TextView)findViewById(R.id.tvMainForeDate2);
	    tvMainForeDate[2] =(TextView)findViewById(R.id.tvMainForeDate3);
	    tvMainForeDate[3] =(TextView)findViewById(R.id.tvMainForeDate4);
	    tvMainForeDate[4] =(TextView)findViewById(R.id.tvMainForeDate5);
	    tvMainForeDate[5] =(TextView)findViewById(R.id.tvMainForeDate6);
	    tvMainForeDate[6] =(TextView)findViewById(R.id.tvMainForeDate7);
	    tvMainForeDate[7] =(TextView)findViewById(R.id.tvMainForeDate8);
	    tvMainForeDate[8] =(TextView)findViewById(R.id.tvMainForeDate9);

	    rlMainForeIcon = new RelativeLayout[FORECAST_DAYS];
	    rlMainForeIcon[0] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon1);
	    rlMainForeIcon[1] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon2);
	    rlMainForeIcon[2] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon3);
	    rlMainForeIcon[3] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon4);
	    rlMainForeIcon[4] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon5);
	    rlMainForeIcon[5] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon6);
	    rlMainForeIcon[6] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon7);
	    rlMainForeIcon[7] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon8);
	    rlMainForeIcon[8] =(RelativeLayout)findViewById(R.id.rlMainForecastIcon9);

	
	    // The input pattern for forecast dates must match the strings built in doInBackground and
	    // the cached ones in getSavedContent.
	    sdfInForecastDate = new SimpleDateFormat(getResources().getString(R.string.U_sdf_in_forecast_date));
	    strForecastDate = new String[FORECAST_DAYS];
	    strForecastTemp = new String[FORECAST_DAYS];
	    strForecastCondi = new String[FORECAST_DAYS];
	    strResForecastCondiE = new String[FORECAST_DAYS];
	    strResForecastCondiC = new String[FORECAST_DAYS];
	    intaForeCast = new int[FORECAST_DAYS];
	    intaForeCastNum = new int[FORECAST_DAYS];
	    // An empty array lets updateDisplay test the length safely before any warning data has
	    // been loaded.
	    intaWarning = new int[0];
	    settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
		// Reading the saved location here makes the snapshot equal on the first onResume. The
		// first fetch then depends only on the background drawable still being null.
		preLocationId = settings.getInt("preLocation", -1);
		preLocationIdb4GoSetting = preLocationId;
		// The degree sign is taken once here and is the same in both languages.
		strDegree = getResources().getString(R.string.G_content_degree);
	    sdfUDateFormat = new SimpleDateFormat(getResources().getString(R.string.U_sdf_in_forecast_date));

	}
	
	/**
	 * The boolean preference under the given key holds the HD flag. In CLICK mode the flag is
	 * flipped and committed. Only if page 3 or 4 is shown, the six cached frames of that page are
	 * deleted and a forced reload follows. For example, clicking rain HD on page 4 removes
	 * rain_0.jpg to rain_5.jpg and calls getRain(true). The button colour is applied in both
	 * modes.
	 */
	private void setHDButton(TextView tv, String string, int Mode) {
		settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
		boolean hd = settings.getBoolean(string, false);
		if(Mode == HD_BUTTON_CLICK){
			if(hd){
				hd = false;
			} else{
				hd = true;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(string, hd);
			editor.commit();
			// These are the same folder and file names that downloadCloud and downloadRain decode
			// afterwards.
			File sdCard = Environment.getExternalStorageDirectory();
			File HKDWDir = new File(sdCard,"HKDistrictWeather");
			if (swMainLowerHost.getCurrentPage()==3){
				for(int i=0;i<6;i++){
					File outputFile = new File(HKDWDir, "cloud_" + i + ".jpg");
					if(outputFile.exists()){
						outputFile.delete();
					}
	    		}
				getCloud(true);
				
			}
			
			if (swMainLowerHost.getCurrentPage()==4){
				for(int i=0;i<6;i++){
					File outputFile = new File(HKDWDir, "rain_" + i + ".jpg");
					if(outputFile.exists()){
						outputFile.delete();
					}
	    		}
				getRain(true);
			}
		}
		// The fixed colour marks HD as on, and dark grey marks it as off.
		if(hd){
			tv.setTextColor(Color.parseColor("#31B404"));
		} else {
			tv.setTextColor(getResources().getColor(R.color.Dark_Grey));
		}
	}

	/**
	 * Each tab gets its own listener, which captures the page number to scroll to.
	 */
	private OnTouchListener getTabTouchListener(final int pageNumber) {
		OnTouchListener result = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Colour 0 is fully transparent, which highlights the tab while the finger is
				// down.
				if(ev.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundColor(0);
				if(ev.getAction() == MotionEvent.ACTION_UP){
					swMainLowerHost.smoothScrollToPage(pageNumber);
					v.setBackgroundColor(getResources().getColor(R.color.Dark_Grey_MainUpper));
				}
				// Returning true consumes every event, so the tab behaves only through this
				// listener and never as a click.
				return true;
			}};
		return result;
	}	
	
		/**
		 * GONE views are left unchanged. That is how views never loaded stay hidden while loaded
		 * ones swap between VISIBLE and INVISIBLE.
		 */
		private void ToggleVisibleInvisible(View view){
		if(view.getVisibility()==View.VISIBLE)
			view.setVisibility(View.INVISIBLE);
		else if (view.getVisibility()==View.INVISIBLE)
			view.setVisibility(View.VISIBLE);
	}
	
	protected void resizeSWMainLowerHost(){
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT) ;
		// The lower host stops above the forecast strip and its header. When their total is at
		// most 90 dp, as when both report 0 before layout, 93 dp is used instead. At a density of
		// 2 that means a threshold of 180 px and a fallback of 186 px.
		int bottomMargin = rlMainForecastContainer1.getHeight() + tvForeHead.getHeight();
		if(bottomMargin<=(int)(densityDpi*90))
			bottomMargin = (int)(densityDpi*93);
		// Diagram pages 2 to 4 hide the drawer, so the host fills down to the bottom.
		if(swMainLowerHost.getCurrentPage()>=2)
			bottomMargin = 0;
		rllp.setMargins(0, 0, 0, bottomMargin);
		// Laid out below the upper host, so the new parameters keep it under the tabs.
		rllp.addRule(RelativeLayout.BELOW, R.id.rlMainUpperHost);
		swMainLowerHost.setLayoutParams(rllp);
	}
	
	

	
	/**
	 * Reloads every setting on each resume, so changes made in Settings apply without restarting
	 * the activity.
	 */
	private void getSetting() {
		settings = getSharedPreferences(HK_DISTRICT_WEATHER, 0);
		preLangId = settings.getInt("preLang", -1);
		preLocationId = settings.getInt("preLocation", -1);
		alwaysUpdate = settings.getBoolean("preAlwaysUpdate", true);
		patchHKChar = settings.getBoolean("prePatchHKChar", false);
		enableNotification = settings.getBoolean("preEnableNotification", true);
		showTidal = settings.getBoolean("preShowTidal", false);
		boolean isUsingEngFromPre;
		if (preLangId == 0) {
			isUsingEngFromPre = false;
		} else if (preLangId == 1){
			isUsingEngFromPre = true;
		}else{
			// With no explicit choice, a locale such as en_US selects English and any other locale
			// selects Chinese.
			isUsingEngFromPre = (Locale.getDefault().toString().startsWith("en"))?true:false;
		}
		isUsingEng = isUsingEngFromPre;

		String time12_24 = android.provider.Settings.System.getString(getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// A missing system setting counts as 12-hour. Any value except "24" also gives 12-hour.
		if (time12_24 ==null){
			time12_24 = "12";
		}
		use12Hour = time12_24.equals("24")?false:true;

		vibrationOn = settings.getBoolean("preVibrationOn", true);
		strSound = settings.getString("preSound", "DEFAULT_RINGTONE_URI");
		// Unit 0 is Celsius and any other stored value is Fahrenheit. Values already fetched stay
		// in the unit that was active at fetch time.
		useUnitC = settings.getInt("preUnit", 0)==0?true:false;
	}
	/**
	 * Picks the string set for the current language. It must run after data are loaded, because
	 * the language methods copy the loaded strings.
	 */
	private static void applyLangSetting() {
		if(isUsingEng){
			setLangEng();
		}else{
			setLangChn();
		}
	}

	private static void setLangChn() {
		if(patchHKChar){
			// patchHKChar chooses C_DistrictName over the _HK variant. updateDisplay uses entry 0
			// of this array to patch detail text.
			strADistrict = resources.getStringArray(R.array.C_DistrictName);
		}else{
			strADistrict = resources.getStringArray(R.array.C_DistrictName_HK);
		}
		if(use12Hour){
			sdfTitleDate = new SimpleDateFormat(resources.getString(R.string.C_sdf_title_update_time_12), Locale.CHINESE);
		}else{
			sdfTitleDate = new SimpleDateFormat(resources.getString(R.string.C_sdf_title_update_time_24), Locale.CHINESE);
		}
		sdfOutForecastDate = new SimpleDateFormat(resources.getString(R.string.C_sdf_out_forecast_date), Locale.CHINESE);
		titleUpdated = resources.getString(R.string.C_title_Updated);
		titleUpdating = resources.getString(R.string.C_title_Updating);
		titleNoConnection = resources.getString(R.string.C_title_NoConnection);
		strDefault = resources.getString(R.string.C_content_default);
		strHeadHumd = resources.getString(R.string.C_header_Humidity);
		strHeadTempH = resources.getString(R.string.C_header_TempH);
		strHeadTempL = resources.getString(R.string.C_header_TempL);
		strHeadUV = resources.getString(R.string.C_header_UV);
		strTempFeels = resources.getString(R.string.C_header_TempFeel);
		strAUVCondi = resources.getStringArray(R.array.C_UVDiscription);
		strMenuUpdate = resources.getString(R.string.C_menu_Update);
		strMenuShare = resources.getString(R.string.C_menu_Share);
		strMenuSetting = resources.getString(R.string.C_menu_Settings);
		strTitleForecast = resources.getString(R.string.C_header_WeatherForecast);
		strTitleShareTo = resources.getString(R.string.C_header_ShareTo);
		strHeadRainUnit  = resources.getString(R.string.C_header_RainUnit);
		srtHeadWarningRemainder = resources.getString(R.string.C_header_WarningRemainder);
		strHeadHTide = resources.getString(R.string.C_header_HighTide);
		strHeadLTide = resources.getString(R.string.C_header_LowTide);
		strHeadSunRise = resources.getString(R.string.C_header_SunRise);
		strHeadSunSet = resources.getString(R.string.C_header_SunSet);
		strHeadRain = resources.getString(R.string.C_header_Rain);
		strHeadCloud = resources.getString(R.string.C_header_Cloud);
		strHeadTyphoon = resources.getString(R.string.C_header_Typhoon);
		strContentNoTyphoon = resources.getString(R.string.C_content_NoTyphoon);
		
		// These copy string references at call time, so a later fetch is seen only after this
		// method runs again. strForecastCondi is the exception, because it holds the array itself.
		strCurCondi = strResCurCondiC;
		strCurDetail = strResDetailC;
		strForecastCondi = strResForecastCondiC;
	}
	/*
	 * Variables which must be initialized:
	 * sdfTitleDate
	 * sdfOutForecastDate
	 * strADistrict
	 * 
	 */
	private static void setLangEng() {
		// Unlike the Chinese branch, the title format uses the default locale, while the forecast
		// output date uses Locale.US.
		if(use12Hour){
			sdfTitleDate = new SimpleDateFormat(resources.getString(R.string.E_sdf_title_update_time_12));
		}else{
			sdfTitleDate = new SimpleDateFormat(resources.getString(R.string.E_sdf_title_update_time_24));
		}
		strADistrict = resources.getStringArray(R.array.E_DistrictName);
		sdfOutForecastDate= new SimpleDateFormat(resources.getString(R.string.E_sdf_out_forecast_date), Locale.US);
		titleUpdated = resources.getString(R.string.E_title_Updated);
		titleUpdating = resources.getString(R.string.E_title_Updating);
		titleNoConnection = resources.getString(R.string.E_title_NoConnection);
		strDefault = resources.getString(R.string.E_content_default);
		strHeadHumd = resources.getString(R.string.E_header_Humidity);
		strHeadTempH = resources.getString(R.string.E_header_TempH);
		strHeadTempL = resources.getString(R.string.E_header_TempL);
		strHeadUV = resources.getString(R.string.E_header_UV);
		strTempFeels = resources.getString(R.string.E_header_TempFeel);
		strAUVCondi = resources.getStringArray(R.array.E_UVDiscription);
		strMenuUpdate = resources.getString(R.string.E_menu_Update);
		strMenuShare = resources.getString(R.string.E_menu_Share);
		strMenuSetting = resources.getString(R.string.E_menu_Settings);
		strTitleForecast = resources.getString(R.string.E_header_WeatherForecast);
		strTitleShareTo = resources.getString(R.string.E_header_ShareTo);
		strHeadRainUnit  = resources.getString(R.string.E_header_RainUnit);
		srtHeadWarningRemainder = resources.getString(R.string.E_header_WarningRemainder);
		strHeadHTide = resources.getString(R.string.E_header_HighTide);
		strHeadSunRise = resources.getString(R.string.E_header_SunRise);
		strHeadSunSet = resources.getString(R.string.E_header_SunSet);
		strHeadLTide = resources.getString(R.string.E_header_LowTide);
		strHeadRain = resources.getString(R.string.E_header_Rain);
		strHeadCloud = resources.getString(R.string.E_header_Cloud);
		strHeadTyphoon = resources.getString(R.string.E_header_Typhoon);
		strContentNoTyphoon = resources.getString(R.string.E_content_NoTyphoon);
		
		// Same late binding as in setLangChn: the English texts are copied by reference at call
		// time.
		strCurCondi = strResCurCondiE;
		strCurDetail = strResDetailE;
		strForecastCondi = strResForecastCondiE;
	}
	public static void setTitleBar(String string){
		// Both conditions are needed because tvTitle is found in the main layout and only exists
		// when the custom title was installed.
		if(customTitleSupported && tvTitle != null ){
			Typeface CG = Typeface.createFromAsset(context.getAssets(),
					"font/GOTHIC.TTF");
			// Shows, for example, the status text and update time, a dash, and then the app name.
			tvTitle.setText(string + " - " + resources.getString(R.string.app_name));
			tvTitle.setTypeface(CG);
		}else{
			// Without a custom title, the same text appears briefly as a Toast.
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Items are addressed by position in R.menu.mainmenu: 0 is update, 1 is settings and 2 is
		// share. Their titles follow the current language without recreating the menu.
		menu.getItem(0).setTitle(strMenuUpdate);
		menu.getItem(1).setTitle(strMenuSetting);
		menu.getItem(2).setTitle(strMenuShare);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuSettings:
				// The snapshot is taken before Settings opens, so onResume can tell whether the
				// location changed.
				preLocationIdb4GoSetting = preLocationId;
				startActivity(new Intent(getBaseContext(),Settings.class));
				break;
			case R.id.menuUpdate:
				// A forced refresh reloads the weather and also forces a reload of the diagram on
				// the page shown. Pages 0 and 1 refresh only the weather.
				getWeatherUpdate(currentLocation, true);
				if (swMainLowerHost.getCurrentPage()==2){
					getTyphoon(true);
				} else if (swMainLowerHost.getCurrentPage()==3){
					getCloud(true);
				} else if (swMainLowerHost.getCurrentPage()==4){
					getRain(true);
				}
				break;
			case R.id.menuShare:
				shareScreen();
				break;
		}
		return true;
	}
	
	
	private void shareScreen(){
		// Captures the whole window through the root view's drawing cache.
		View v = rlMainContentHost.getRootView();
		if (v != null) {
			// Enables the drawing cache so getDrawingCache() returns the screen bitmap
			v.setDrawingCacheEnabled(true);
			Bitmap screenshot = v.getDrawingCache();
			try {
			// saveFile writes HKDW.jpg to external storage and returns its absolute path, which is
			// shared as a file URI. Any exception is swallowed, so a failed share simply shows
			// nothing.
			Uri screenshotUri = Uri.parse("file://" + saveFile(screenshot, "HKDW.jpg"));
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent, strTitleShareTo));
			} catch (Exception e) {
			}			
		}
	}
	
	/**
	 * Created in Initialization and destroyed in onPause. getLocation asks it for a location
	 * before each fetch.
	 */
	private LocationInfo locationinfo;
	private void getLocation(int preLocationId){
		// A previous "Custom" location with no saved location id causes locationinfo to be
		// destroyed before the new lookup.
		if(currentLocation!=null && currentLocation.getProvider().equals("Custom") && preLocationId==-1){
			locationinfo.destroy();
		}
		currentLocation = locationinfo.getLocation(preLocationId);
	}
	
	/**
	 * Returns false when no network is active. Otherwise it returns whether the active network
	 * reports itself as connected.
	 */
	public boolean hasConnection(){
		boolean result = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec.getActiveNetworkInfo() != null) {
			result = connec.getActiveNetworkInfo().isConnected();
		}
		return result;
	}
	/**
	 * Kept so onPause can cancel it and getCloud can tell whether a load is running. downloadCloud
	 * clears it when done.
	 */
	private AsyncTask<String, Integer, String[]> getCloudATask;
	
	/**
	 * Rain of 12 gives " (12 " + strHeadRainUnit + ")". Zero or negative rain gives an empty
	 * string.
	 */
	private static String transRainFall(int rain){
		String out = "";
		if(rain>0){
			out = " (" + rain + " " + strHeadRainUnit+")";
		}
		return out;
	}	
	/**
	 * A real reading of 23.5 in Celsius gives "23.5" + strDegree + "C". A missing reading with a
	 * default of 22.0 gives the same form in parentheses. When both are missing, strDefault is
	 * shown. The unit letter only labels the value, which was converted at fetch time.
	 */
	private static String transTemp(float temp,float defTemp, boolean useUnitC){
		String out = strDefault;
		String unit;
		if (useUnitC)
			unit = "C"; else unit = "F";
			
		if (temp != DEFAULT_INT) 
			out = Float.toString(temp) + strDegree + unit;
		 else if (defTemp != DEFAULT_INT){
			 out = "(" + Float.toString(defTemp) + strDegree + unit + ")";
		 }
		
		return out;
	}

	/**
	 * The cast truncates, so a humidity of 78.9 is shown as 78%. A fallback default is shown in
	 * parentheses.
	 */
	private static String transHumd(float humd, float defaultHum){
		String out = strHeadHumd + strDefault;
		if (humd != DEFAULT_INT){ 
			out = strHeadHumd + Integer.toString((int)humd) + "%";
		} else if(defaultHum != DEFAULT_INT){ 
			out = strHeadHumd + "(" + Integer.toString((int)defaultHum) + "%)";
		}
		return out;
	}	
	
	
	/**
	 * Missing readings are replaced by defaults, and then a humidex-style formula is applied: T +
	 * 5/9 × (e − 10), where e is 6.112 × 10^(7.5T/(237.7+T)) × H/100. For T = 30 and H = 70, e ≈
	 * 29.6 and the result is ≈ 40.9. The output is formatted to one decimal place.
	 */
	private static String transTempFeels(float temp,float hum,float defTemp,float defHum ){
		String s = strTempFeels + strDefault;
		double res;
		if (hum == DEFAULT_INT){
			hum = defHum;
		}
		if (temp == DEFAULT_INT){
			temp = defTemp;
		}
		res = temp + 5.0*(6.112*Math.pow(10.0, 7.5*temp/(237.7+temp))*hum/100.0-10.0)/9.0;
		DecimalFormat oneDigit = new DecimalFormat("#,##0.0");//format to 1 decimal place
		return strTempFeels + oneDigit.format(res);
	}

	/**
	 * Builds the low and high temperatures separated by " / ". Each side uses the reading, then
	 * the default in parentheses, then strDefault. For example, a low of 18.0 and a missing high
	 * with a default of 25.0 gives L18.0 / H(25.0), with the header strings in place of L and H.
	 */
	private static String transTempHL(float tempH, float tempL, float defTempH, float defTempL){
		String out = "";
		out += strHeadTempL;
		if(tempL != DEFAULT_INT)
			out += Float.toString(tempL);
		else if(defTempL != DEFAULT_INT)
			out += "(" +Float.toString(defTempL)+")";
		else
			out += strDefault;
		out += " / ";
		out += strHeadTempH;
		if(tempH != DEFAULT_INT)
			out += Float.toString(tempH);
		else if(defTempH != DEFAULT_INT)
			out += "(" +Float.toString(defTempH)+")";
		else
			out += strDefault;
		
		return out;
	}
	
	
	
	
	/**
	 * The UV index is truncated to an int and uvId picks the description. When the index is
	 * missing, only the header and strDefault are shown.
	 */
	private static String transUV(float uv,int uvId) {
		String out = strHeadUV + strDefault;
		if (uv != DEFAULT_INT){
			out = strHeadUV + Integer.toString((int)uv) + "(" + strAUVCondi[uvId] + ")";
		}		
		return out;
	}

	/**
	 * An empty tide string shows strDefault after the header.
	 */
	private static String transTide(String head, String content) {
		String out = head + strDefault;
		if (!content.equals("")){
			out = head + content;
		}		
		return out;
	}
	/**
	 * Sunrise and sunset each fall back to strDefault when null or empty, giving the form
	 * rise/set: 06:10/18:45.
	 */
	private static String transSun(String headRise, String HeadSet, String ContentRise, String ContentSet) {
		String out =headRise + "/" + HeadSet +": " + ((ContentRise==null || ContentRise.equals(""))?strDefault:ContentRise)+"/"+((ContentSet==null || ContentSet.equals(""))?strDefault:ContentSet);
		return out;
	}

	/**
	 * Redraws every view from the static fields only. It therefore behaves the same after a cache
	 * restore or a web fetch, and also refreshes labels after a language change.
	 */
	private void updateDisplay() {
		//current condition
		tvCurCondi.setText(strCurCondi);
		// Rainfall is appended after the condition text, so the view shows the condition first.
		if (intResRainfall > 0){
			tvCurCondi.setText(tvCurCondi.getText()+transRainFall(intResRainfall));
		}
		tvCurHum.setText(transHumd(intResCutHum, intDefaultCutHum));
		// With tides off, the three views are blanked rather than hidden, so the layout does not
		// shift.
		if(showTidal){
			tvHighTide.setText(transTide(strHeadHTide, strResHTide));
			tvLowTide.setText(transTide(strHeadLTide, strResLTide));
			tvSun.setText(transSun(strHeadSunRise,strHeadSunSet, strResSunRise, strResSunSet));
		}else{
			tvHighTide.setText("");
			tvLowTide.setText("");
			tvSun.setText("");
		}
		
		tvCurTemp.setText(transTemp(intResCurTemp, intDefaultTemp, useUnitC));
		tvCurUV.setText(transUV(intResUV, intResUVId));
		try{
		// An index outside strADistrict is caught and replaced by entry 31, so a bad cached id
		// cannot stop the redraw.
		tvDistrict.setText(strADistrict[intResDistrict]);
		}catch(java.lang.ArrayIndexOutOfBoundsException e){
			tvDistrict.setText(strADistrict[31]);
		}
		tvTempHL.setText(transTempHL(intResTempH,  intResTempL, intDefaultTempH, intDefaultTempL));
		// This applies only in Chinese with the patch on, and only when the detail contains the
		// first and third characters of strADistrict[0]. The text from the first occurrence of the
		// first character through the first occurrence of the third is then replaced by the full
		// name. For example, with the name "ABC", the detail "xxAYCyy" becomes "xxABCyy".
		// strADistrict[0] must have at least three characters.
		if(patchHKChar && !isUsingEng && strCurDetail.contains(strADistrict[0].substring(0, 1)) && strCurDetail.contains(strADistrict[0].substring(2, 3))){
			String name1 = strADistrict[0].substring(0, 1);
			String name3 = strADistrict[0].substring(2, 3);
			strCurDetail = strCurDetail.substring(0, strCurDetail.indexOf(name1)) + strADistrict[0] + strCurDetail.substring(strCurDetail.indexOf(name3)+1, strCurDetail.length());
		}
		// The leading newline puts blank space between the detail and the lines above it.
		tvCurDetail.setText("\n" + strCurDetail);

		tvMainUpperRainLabel.setText(strHeadRain);
		tvMainUpperCloudLabel.setText(strHeadCloud);
		tvMainUpperTyphoonLabel.setText(strHeadTyphoon);
		tvMainLowerNoTyphoon.setText(strContentNoTyphoon);
		
		// The same asset font is applied to every text view. It is created again on each redraw.
		Typeface CG = Typeface.createFromAsset(context.getAssets(),
											   "font/GOTHIC.TTF");
		tvCurCondi.setTypeface(CG);
		tvCurHum.setTypeface(CG);
		tvCurTemp.setTypeface(CG);
		tvCurUV.setTypeface(CG);
		tvDistrict.setTypeface(CG);
	    tvTempHL.setTypeface(CG);
	    tvCurDetail.setTypeface(CG);
	    tvHighTide.setTypeface(CG);
	    tvLowTide.setTypeface(CG);
	    tvSun.setTypeface(CG);
	    tvMainUpperRainLabel.setTypeface(CG);
	    tvMainUpperCloudLabel.setTypeface(CG);
	    tvMainUpperTyphoonLabel.setTypeface(CG);
	    tvMainLowerNoTyphoon.setTypeface(CG);
	    tvMainLowerCloudHD.setTypeface(CG);
	    tvMainLowerRainHD.setTypeface(CG);
		// With no background id, the current image is kept, and the drawable stays null until a
		// load provides one. The next onResume then tries again.
		if(inBgImg!=0){
			ivBackground.setImageResource(inBgImg);
		}


		// The warning icons are rebuilt from scratch on every call, so repeated redraws never
		// duplicate them.
		llWarningContainer.removeAllViews();
		if(intaWarning.length > 0){
			tvWarnRemainder.setVisibility(View.VISIBLE);
			// Two warnings, for example, show "2" followed by srtHeadWarningRemainder.
			tvWarnRemainder.setText(intaWarning.length + srtHeadWarningRemainder);
			ImageView [] ivWarnIcon = new ImageView [intaWarning.length]; 
			// Each icon is 50 dp square with 4 dp on the left and right.
			int iconSize = (int) (50*densityDpi);
			int margin = (int) (4*densityDpi);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
			lp.setMargins(margin, 0, margin, 0);
			for(int i=0;i<intaWarning.length;i++){
				ivWarnIcon[i] = new ImageView(context);
				// A zero icon id is replaced by the na drawable in the array itself, so
				// showWarningDetail later decodes a real resource.
				if(intaWarning[i]==0)
					intaWarning[i]=R.drawable.na;
				ivWarnIcon[i].setImageResource(intaWarning[i]);
				ivWarnIcon[i].setAdjustViewBounds(true);
				ivWarnIcon[i].setScaleType(ScaleType.FIT_XY);
				// A final copy of the index is needed for the click listener, which opens that
				// warning's details.
				final int j = i;
				ivWarnIcon[i].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showWarningDetail(j);
					}});
				llWarningContainer.addView(ivWarnIcon[i], lp);
			}
		} else {
			tvWarnRemainder.setVisibility(View.GONE);
		}
		
		
		
		
		// The formatted dates are collected for the chart. An entry stays null when its date fails
		// to parse.
		String[] straDate = new String[FORECAST_DAYS];
		WeatherIcon wi = new WeatherIcon(getWindowManager(), this);
		for (int i = 0; i < FORECAST_DAYS; i++) {
			String strOutDate  = "";
			
			try {
				if(isUsingEng){
					// English shows only the formatted date.
					strOutDate = sdfOutForecastDate.format(sdfInForecastDate.parse(strForecastDate[i]));

				} else {
					// Chinese adds a weekday taken from C_content_Day, indexed by Date.getDay,
					// where 0 is Sunday.
					String[] days=resources.getStringArray(R.array.C_content_Day);
					strOutDate = sdfOutForecastDate.format(sdfInForecastDate.parse(strForecastDate[i]))+"("+days[sdfInForecastDate.parse(strForecastDate[i]).getDay()]+")";
				}
				straDate[i] = strOutDate;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//forecast content
			tvMainForeTemp[i].setText(strForecastTemp[i]);
			tvMainForeDesp[i].setText(strForecastCondi[i]);
			tvMainForeDate[i].setText(strOutDate);
			//fire fonts set up
			tvMainForeTemp[i].setTypeface(CG);
			tvMainForeDesp[i].setTypeface(CG);
			tvMainForeDate[i].setTypeface(CG);
			// Each forecast icon is drawn animated inside its row's container.
			wi.setIcon(rlMainForeIcon[i],intaForeCastNum[i],WeatherIcon.ICON_ANIMATED);
		}
		tvForeHead.setText(strTitleForecast);
		tvForeHead.setTypeface(CG);
		// Resized after the forecast row has its text, because the bottom margin is measured from
		// that row's height.
		resizeSWMainLowerHost();
        // The chart bitmap is screenWidth by chartHeight pixels, drawn from the temperatures, icon
        // ids and formatted dates.
        ivForecastChart.setImageBitmap(new DrawForecastChart().drawF(this,screenWidth, (int)chartHeight, strForecastTemp,intaForeCast,straDate));
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        // The drawer starts chartHeight below the top, leaving room for the chart when it slides
        // in.
        lp.setMargins(0, (int)chartHeight, 0, 0);
        sdMainForecastContainer.setLayoutParams(lp);
        try {
			// The stored update time is parsed with the storage pattern and shown in the
			// language's title format. A parse failure leaves the title as it was.
			setTitleBar(titleUpdated+" (" + sdfTitleDate.format(sdfUDateFormat.parse(strTitleLastUpdate))+")");
		} catch (ParseException e) {
		}
		
		// The loading dialog closes only after the screen has been redrawn.
		if (loadingDialog != null){
			loadingDialog.dismiss();			
		}
	}
	
	private void getTyphoon(boolean forced){
		// Without force, a load starts only when no task is running and both the diagram and the
		// no-typhoon text are still GONE, meaning nothing has been loaded.
		if (forced||(getTyphoonATask == null && tvMainLowerNoTyphoon.getVisibility()==View.GONE && ivTyphoonDiagram.getVisibility()==View.GONE)){
			String[] inURL=new String[1];
			settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
			// The only task parameter is the stored map size key, "zoom" by default.
			inURL[0] = settings.getString("mainContent_typhoonSize", "zoom");
			getTyphoonATask = new downloadTyphoon().execute(inURL);
		}
	}
	
	private void getRain(boolean forced){
		if (forced||(ivRainDiagram.getBackground()==null && getRainTask == null )||forced){
			// The task parameters are: slot 0 the size key, slots 1 to 6 the cached URLs
			// mainContent_rain0 to rain5, and slot 7 "HD" or "SD".
			String[] inURL=new String[8];
			settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
			inURL[0] =settings.getString("mainContent_rainSize", "064");
			// The index is shifted by one, so inURL[1] holds mainContent_rain0.
			for(int i=1;i<7;i++){
				inURL[i] =settings.getString("mainContent_rain"+(i-1), "");
			}
			if(settings.getBoolean("mainContent_RainHD", false))
				inURL[7] = "HD";
			else
				inURL[7] = "SD";
			
			// The zoom and HD controls stay hidden until downloadRain shows them again, which
			// prevents overlapping reloads from clicks.
			ivRainZoomIn.setVisibility(View.GONE);
			ivRainZoomOut.setVisibility(View.GONE);
			tvMainLowerRainHD.setVisibility(View.GONE);
			getRainTask = new downloadRain().execute(inURL);
		}
	}	
	
	private void getCloud(boolean forced){
		if (forced||(ivCloudDiagram.getBackground()==null && getCloudATask == null )){
			// The task parameters are: slots 0 to 5 the cached cloud URLs, and slot 6 "HD" or
			// "SD".
			String[] inURL=new String[7];
			settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
			for(int i=0;i<6;i++){
				inURL[i] =settings.getString("mainContent_cloud"+i, "");
			}
			if(settings.getBoolean("mainContent_CloudHD", false))
				inURL[6] = "HD";
			else
				inURL[6] = "SD";
			tvMainLowerCloudHD.setVisibility(View.GONE);
			getCloudATask = new downloadCloud().execute(inURL);
		}
	}
	//Loads from the web, or from the cache when offline or when no update is needed
	public void getWeatherUpdate(Location location, boolean update){
		// With a connection and no forced update, the cache is read first. It is displayed only if
		// it held a background id, which is 0 when nothing was ever saved. Otherwise a web fetch
		// starts. Without a connection, the cache is always shown.
		if ( hasConnection()){
			if(!update)
				getSavedContent();
			if (!update && inBgImg!=0){
				applyLangSetting();
				updateDisplay();
			} else
				getWeatherATask = new getWeatherUpdateContent(context, strDefault, titleUpdating).execute("");
		} else {
			getSavedContent();
			applyLangSetting();
			updateDisplay();
			try {
				// This replaces the updated title that updateDisplay just set, showing the
				// no-connection text with the cached update time.
				setTitleBar(titleNoConnection+" (" + sdfTitleDate.format(sdfUDateFormat.parse(strTitleLastUpdate))+")");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}
	private AsyncTask<String, Void, Integer> getWeatherATask;
	/**
	 * Fetches district, forecast, warning and optional tide data off the UI thread and copies them
	 * into the activity's static fields. It then saves them and redraws on the UI thread.
	 */
	private class getWeatherUpdateContent extends AsyncTask<String, Void, Integer> {
		/**
		 * These fields are captured at construction and shadow the outer statics of the same
		 * names, so the dialog shows the text current when the task was created.
		 */
		String titleUpdating,strDefault;
		Context context;
		int result;
		public getWeatherUpdateContent(Context context, String strDefault, String titleUpdating){
			this.titleUpdating = titleUpdating; 
            this.context		= context;
            this.strDefault		= strDefault;
			result = 0;
		}
		
		@Override
		protected void onPreExecute(){
			// This runs on the UI thread before the background work, so the location is ready
			// before doInBackground reads currentLocation.
			setTitleBar(titleUpdating);
			loadingDialog = ProgressDialog.show(context, "", titleUpdating, true);
			getLocation(preLocationId);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Each loader returns an int that is added to result. A total of 0 means every part
			// succeeded. Any exception sets result to 1.
			result = 0;
			
			try{
	            if ( currentLocation!=null ) {
					// With a location, the district is resolved from it. Otherwise
					// DEFAULT_LOCATION_ID is used.
					district = new District(context, currentLocation, isUsingEng);
	            	
	            }else {
					district = new District(context, DEFAULT_LOCATION_ID, isUsingEng);
	            }
				forecast = new ForecastM(context, isUsingEng);
				warning = new Warning(context, isUsingEng, false, vibrationOn, strSound);
	            
				// Tides are only fetched when they are shown, and they are cleared to empty
				// strings otherwise.
				if(showTidal){
					tide = new Tidal();
					result += tide.getTidal();
				}
				result += district.getAllInfo(context, true);
				result += forecast.getWeatherForecast(context, isUsingEng);
				result += warning.getWarningInfo(true,false);
				
				if (showTidal){
					strResHTide =  tide.getHighTide();
					strResLTide =  tide.getLowTide();
					strResSunRise =  tide.getSunRise();
					strResSunSet = tide.getSunSet();				
				} else {
					strResHTide =  "";
					strResLTide =  "";
					strResSunRise =  "";
					strResSunSet = "";				
				}
						
				//return part: district
				intResDistrict = district.getDistrictId();

				// Temperatures are converted to the unit active now, and the cache keeps them in
				// that unit.
				intResCurTemp = district.getCurrentTemp(useUnitC);
				intDefaultTemp = district.getDefaultTemp(useUnitC);
				
				intResCutHum = district.getHumidity();
				intDefaultCutHum = district.getDefaultHumidity();
				
				intResTempH = district.getTempH(useUnitC);
				intDefaultTempH = district.getDefaultTempH(useUnitC);
				
				intResTempL = district.getTempL(useUnitC);
				intDefaultTempL = district.getDefaultTempL(useUnitC);
				
				intResUV = district.getuvIdx();
				intResUVId = district.getUVConditionId();
				
				intResRainfall = district.getRainfall();
				
				strResCurCondiE = district.getConditionE();
				strResCurCondiC = district.getConditionC();
				strResDetailE = district.getDetailE();
				strResDetailC = district.getDetailC();
				
				// The district background may be replaced below by a warning background.
				inBgImg = district.getWeatherBgId();
				//return part: warning
				
				intaWarning = warning.getWarningsIconId();
				// The id and detail arrays come from the same Warning object as the icon ids,
				// which keeps the parallel arrays aligned.
				intaWarningId = warning.getWarningsId();
				strAWarningDetailC= warning.getWarningsDetailC();
				strAWarningDetailE = warning.getWarningsDetailE();
				
				// Released once its values have been copied.
				district =null;
				//return part: forecast 
				for (int i = 0; i < FORECAST_DAYS; i++) {
					// For example, year 2020, month 5, date 3 gives "2020-5-3-1-0", the form
					// sdfInForecastDate parses in updateDisplay.
					strForecastDate[i] = forecast.getYear(i) + "-" + forecast.getMonth(i) + "-" + forecast.getDate(i)
							+ "-" + 1 + "-" + 0;
					intaForeCast[i] = forecast.getIconId(i);
					intaForeCastNum[i] = forecast.getIconNum(i);
					String tempL = forecast.getTempL(i, useUnitC);
					String tempH = forecast.getTempH(i, useUnitC);
					// If either bound is missing, the row shows strDefault. For example, 18 and 24
					// in Celsius give 18 + strDegree + "C - 24" + strDegree + "C".
					if (tempL != null && tempH !=null ) {
						if(useUnitC)
							strForecastTemp[i] =  tempL + strDegree + "C" 
									+ " - " + tempH + strDegree + "C";	
						else
							strForecastTemp[i] =  tempL + strDegree + "F" 
							+ " - " + tempH + strDegree + "F";							
					}else{
						strForecastTemp[i] = strDefault;
					}
					
					// Only the active language's condition is fetched. The other language gets a
					// please-refresh text, which is what shows after a language switch until the
					// next fetch.
					if (isUsingEng){
						strResForecastCondiE[i] = forecast.getCondi(i);
						strResForecastCondiC[i] = context.getString(R.string.C_content_Please_refresh);
					}else{
						strResForecastCondiC[i] = forecast.getCondi(i);  
						strResForecastCondiE[i] = context.getString(R.string.E_content_Please_refresh);
					}
				} //forecast for-loop
				//a random warning may replace the background image
				if(intaWarningId.length>0) {
					Random roll = new Random();
					// nextInt(n+1) has n+1 outcomes, and the last one keeps the district
					// background. With two warnings, each warning and the district image have a
					// one-in-three chance. Ids not listed below also keep the district image.
					int ran = roll.nextInt(intaWarningId.length+1);
					if(ran < intaWarningId.length){
						switch(intaWarningId[ran]){
						case 1:
							inBgImg = R.drawable.bg80;
							break;
						case 2:
							inBgImg = R.drawable.bg80;
							break;
						case 3:
							inBgImg = R.drawable.bg80;
							break;
						case 4:
							inBgImg = R.drawable.bg80;
							break;
						case 5:
							inBgImg = R.drawable.bg80;
							break;
						case 6:
							inBgImg = R.drawable.bg80;
							break;
						case 7:
							inBgImg = R.drawable.bg80;
							break;
						case 8:
							inBgImg = R.drawable.bg80;
							break;
						case 12:
							inBgImg = R.drawable.bg65;
							break;
						case 15:
							inBgImg = R.drawable.bg80;
							break;
						case 16:
							inBgImg = R.drawable.bg92;
							break;
						case 17:
							inBgImg = R.drawable.bg81;
							break;
						case 18:
							inBgImg = R.drawable.bg81;
							break;
						case 19:
							inBgImg = R.drawable.bg93;
							break;
						case 20:
							inBgImg = R.drawable.bg90;
							break;
						}//Switch
					}//if ran

				}
				// The cache is written only when every part succeeded, so a partial fetch never
				// overwrites good saved data.
				if (result == 0)
					saveContent();
			} catch(Exception e){
				// Any failure, including a missing model value, reports 1. onPostExecute then
				// falls back to the cache.
				result = 1;
			}//try
			return result;
		}//doInBackground
		@Override
		protected void onPostExecute(Integer result){
			// On success, the update time is stamped and persisted. On failure, the cache is
			// reloaded, replacing any half-filled fields. Either way the language is re-applied
			// before the redraw, so the copied strings are current.
			if (result == 0){
				dtLastUpdate = (Calendar.getInstance()).getTime();
				settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
				SharedPreferences.Editor editor = settings.edit();
				strTitleLastUpdate  = sdfUDateFormat.format(dtLastUpdate);
				editor.putString("mainContent_dtLastUpdate",strTitleLastUpdate );
				editor.commit();				
			} else {
				getSavedContent();
			}
			applyLangSetting();
			updateDisplay();
		}//onPostExecute
		
		@Override
		protected void onCancelled(){
			// A cancelled fetch only closes the dialog. The screen keeps whatever it showed
			// before.
			if (loadingDialog != null){
				loadingDialog.dismiss();			
			}
		}
	}
	
	/**
	 * Writes every displayed value under mainContent_ keys. Floats are stored as strings with
	 * Float.toString and read back with Float.parseFloat.
	 */
	private void saveContent(){
		settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mainContent_intResDistrict",intResDistrict );
		editor.putString("mainContent_intResCurTemp",Float.toString(intResCurTemp) );
		editor.putString("mainContent_intResCutHum",Float.toString(intResCutHum) );
		editor.putString("mainContent_intResTempH",Float.toString(intResTempH) );
		editor.putString("mainContent_intResTempL",Float.toString(intResTempL) );
		editor.putString("mainContent_intResUV",Float.toString(intResUV) );
		editor.putInt("mainContent_intResUVId",intResUVId );
		editor.putInt("mainContent_intResRainfall",intResRainfall );
		editor.putString("mainContent_strResCurCondiE",strResCurCondiE );
		editor.putString("mainContent_strResCurCondiC",strResCurCondiC );
		editor.putString("mainContent_strResDetailE",strResDetailE );
		editor.putString("mainContent_strResDetailC",strResDetailC );
		editor.putString("mainContent_strResHTide",strResHTide );
		editor.putString("mainContent_strResLTide",strResLTide );
		editor.putString("mainContent_strResSunSet",strResSunSet );
		editor.putString("mainContent_strResSunRise",strResSunRise );
		editor.putInt("mainContent_inBgImg", inBgImg);
		editor.putString("mainContent_intDefaultTemp",Float.toString(intDefaultTemp) );
		editor.putString("mainContent_intDefaultCutHum",Float.toString(intDefaultCutHum) );
		editor.putString("mainContent_intDefaultTempH",Float.toString(intDefaultTempH) );
		editor.putString("mainContent_intDefaultTempL",Float.toString(intDefaultTempL) );
		// The count is saved first. getSavedContent reads only that many indexed entries, so
		// entries left over from a longer earlier list are ignored.
		editor.putInt("mainContent_intaWarning_length",intaWarning.length );
		// All four warning arrays are indexed by intaWarning's length, so they must be at least
		// that long.
		for(int i=0;i<intaWarning.length;i++){
			editor.putInt("mainContent_intaWarning_" + i, intaWarning[i] );
			editor.putInt("mainContent_intaWarningId_" + i, intaWarningId[i] );
			editor.putString("mainContent_strAWarningDetailC_" + i, strAWarningDetailC[i] );
			editor.putString("mainContent_strAWarningDetailE_" + i, strAWarningDetailE[i] );			
    	}

		// Exactly FORECAST_DAYS forecast slots are stored; the arrays are created with that
		// size in Initialization.
		for(int i=0;i<FORECAST_DAYS;i++){
			// Every forecast array is written for all nine slots, including slots a fetch left
			// unchanged.
			editor.putString("mainContent_strForecastDate_" + i, strForecastDate[i] );
			editor.putString("mainContent_strForecastTemp_" + i, strForecastTemp[i] );
			editor.putInt("mainContent_intaForeCast_" + i, intaForeCast[i] );
			editor.putInt("mainContent_intaForeCastNum_" + i, intaForeCastNum[i] );
			editor.putString("mainContent_strResForecastCondiE_" + i, strResForecastCondiE[i] );
			editor.putString("mainContent_strResForecastCondiC_" + i, strResForecastCondiC[i] );
    	}
		// commit writes synchronously. This runs inside doInBackground, off the UI thread.
		editor.commit();
	}
	private void getSavedContent(){
		// A failure part-way stops the restore silently, leaving earlier fields restored and later
		// ones as they were.
		try{
			settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
			// Missing keys give 0, 0.0 or an empty string. inBgImg becomes 0 when nothing was ever
			// saved, which getWeatherUpdate reads as an empty cache.
			intResDistrict = settings.getInt("mainContent_intResDistrict", 0);
			intResCurTemp = Float.parseFloat(settings.getString("mainContent_intResCurTemp", "0.0") );
			intResCutHum = Float.parseFloat(settings.getString("mainContent_intResCutHum", "0.0") );
			intResTempH = Float.parseFloat(settings.getString("mainContent_intResTempH", "0.0") );
			intResTempL = Float.parseFloat(settings.getString("mainContent_intResTempL", "0.0") );
			intResUV = Float.parseFloat(settings.getString("mainContent_intResUV", "0.0") );
			intResUVId = settings.getInt("mainContent_intResUVId", 0);
			intResRainfall = settings.getInt("mainContent_intResRainfall", 0);
			strResCurCondiE = settings.getString("mainContent_strResCurCondiE", "");
			strResCurCondiC = settings.getString("mainContent_strResCurCondiC", "");
			strResDetailE = settings.getString("mainContent_strResDetailE", "");
			strResDetailC = settings.getString("mainContent_strResDetailC", "");
			strResHTide = settings.getString("mainContent_strResHTide", "");
			strResLTide = settings.getString("mainContent_strResLTide", "");
			strResSunSet = settings.getString("mainContent_strResSunSet", "");
			strResSunRise = settings.getString("mainContent_strResSunRise", "");
			inBgImg = settings.getInt("mainContent_inBgImg", 0);
			intDefaultTemp = Float.parseFloat(settings.getString("mainContent_intDefaultTemp", "0.0") );
			intDefaultCutHum = Float.parseFloat(settings.getString("mainContent_intDefaultCutHum", "0.0") );
			intDefaultTempH = Float.parseFloat(settings.getString("mainContent_intDefaultTempH", "0.0") );
			intDefaultTempL = Float.parseFloat(settings.getString("mainContent_intDefaultTempL", "0.0") );

			int i;
			int warnCount = settings.getInt("mainContent_intaWarning_length",0);
			// The warning arrays are replaced with new ones of the saved length, so a cache with
			// zero warnings gives empty arrays.
			intaWarning = new int [warnCount];
			intaWarningId = new int[warnCount];
			strAWarningDetailC = new String[warnCount];
			strAWarningDetailE = new String[warnCount];
			// When no update was ever recorded, a fixed fallback string in the storage format is
			// used so the title parse still has input.
			strTitleLastUpdate =settings.getString("mainContent_dtLastUpdate", "1900-1-1-0-00");
			for(i=0;i<warnCount;i++){
				intaWarning[i] = settings.getInt("mainContent_intaWarning_" + i, 0) ;
				intaWarningId[i] = settings.getInt("mainContent_intaWarningId_" + i, 0);
				strAWarningDetailC[i] = settings.getString("mainContent_strAWarningDetailC_" + i, "");
				strAWarningDetailE[i] = settings.getString("mainContent_strAWarningDetailE_" + i, "" );			
	    	}
			for(i=0;i<FORECAST_DAYS;i++){
				// The forecast date fallback uses the same fixed string, so sdfInForecastDate can
				// parse it.
				strForecastDate[i] =  settings.getString("mainContent_strForecastDate_" + i, "1900-1-1-0-00");
				strForecastTemp[i] = settings.getString("mainContent_strForecastTemp_" + i, "" );
				strResForecastCondiE[i] = settings.getString("mainContent_strResForecastCondiE_"  + i, "");
				strResForecastCondiC[i] = settings.getString("mainContent_strResForecastCondiC_"  + i, "");
				intaForeCast[i] = settings.getInt("mainContent_intaForeCast_" + i, 0);
				intaForeCastNum[i] = settings.getInt("mainContent_intaForeCastNum_" + i, 0);
	    	}
		}catch(Exception e){
			
		}
	}
	/**
	 * Opens a dialog for warning index arrayI, using the scaled icon, the detail text and a title
	 * from the warnings array for the current language.
	 */
	private static void showWarningDetail(int arrayI){
		AlertDialog.Builder warningBox = new AlertDialog.Builder(context);
		Bitmap warnBm = BitmapFactory.decodeResource(resources, intaWarning[arrayI]);
		
		//resizing of the icon in warning
		float warnWidth = 50*densityDpi;
		// The icon is scaled to 50 dp wide while keeping its aspect ratio. For example, a 100 px
		// wide icon at a density of 1.5 gives a scale of 0.75 and a width of 75 px.
		float scale = warnWidth/warnBm.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);	
		Bitmap resizedwarnBm = Bitmap.createBitmap(warnBm, 0, 0, warnBm.getWidth(), warnBm.getHeight(), matrix, true);
		warningBox.setIcon(new BitmapDrawable(resizedwarnBm));
		
		String close;
		if (isUsingEng){
			warningBox.setMessage(strAWarningDetailE[arrayI]);
			// Warning ids start at 1, so id 1 takes the first title in the array.
			warningBox.setTitle(resources.getStringArray(R.array.E_content_Warnings)[intaWarningId[arrayI] - 1]);
			close = resources.getString(R.string.E_content_Close);
		} else {
			warningBox.setMessage(strAWarningDetailC[arrayI]);
			// The Chinese title has its spaces removed.
			warningBox.setTitle(resources.getStringArray(R.array.C_content_Warnings)[intaWarningId[arrayI] - 1].replace(" ", ""));
			close = resources.getString(R.string.C_content_Close);
		}

		// The button needs no action, because a positive button closes the dialog by itself.
		warningBox.setPositiveButton(close, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//dismiss box and do nothing
			}
		});
		
		warningBox.show();
	}
	/**
	 * Saves the bitmap as JPEG at quality 90 in the HKDistrictWeather folder on external storage
	 * and returns its absolute path. The path is returned even if writing failed.
	 */
	public static String saveFile(Bitmap b, String name){
		File sdCard = Environment.getExternalStorageDirectory();
		File HKDWDir = new File(sdCard,"HKDistrictWeather");
		HKDWDir.mkdirs();
		File noMedia = new File(HKDWDir,".nomedia");
		File outputFile = new File(HKDWDir, name);
		// A copy of the same name under tmp/ is deleted before the new file is written.
		File oldOutput = new File(sdCard, "tmp/"+name);
		FileOutputStream fos;
		try{
            if(oldOutput.exists()) 
                oldOutput.delete();
			// A .nomedia file stops the media scanner from listing the folder's images in
			// galleries.
			if (!noMedia.exists())
				noMedia.createNewFile();
			fos = new FileOutputStream(outputFile);
    		b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
    		fos.flush();
    		fos.close();
		} catch (Exception e){}
			return outputFile.getAbsolutePath();

	}
	
	/**
	 * Runs when the chart's collapse animation ends, restoring the views that onDrawerOpened hid.
	 */
	Animation.AnimationListener collapseListener=new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
            ivForecastChart.setVisibility(View.GONE);
    		swMainLowerHost.setVisibility(View.VISIBLE);
    		rlMainUpper.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Kept so onPause can cancel it and getTyphoon can tell whether a load is running. It is
	 * cleared in onPostExecute.
	 */
	private AsyncTask<String, Integer, Integer> getTyphoonATask;
	/**
	 * Shows the typhoon map that GraphTyphoonAsyncTask saved as typhoon.jpg, or the no-typhoon
	 * text when the task returns 0.
	 */
	class downloadTyphoon extends GraphTyphoonAsyncTask{
		@Override
		protected void onPostExecute(Integer result) {
			pbMainUpperTyphoon.setVisibility(View.GONE);
			// A result of 0 shows the no-typhoon text. Any other value decodes the saved
			// typhoon.jpg and shows it with the zoom buttons.
			if(result==0)
				tvMainLowerNoTyphoon.setVisibility(View.VISIBLE);
			else {
				File sdCard = Environment.getExternalStorageDirectory();
				File HKDWDir = new File(sdCard,"HKDistrictWeather");
				File outputFile = new File(HKDWDir, "typhoon" + ".jpg");
				Bitmap bmTyphoon = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
				ivTyphoonDiagram.setImageBitmap(bmTyphoon);
				ivTyphoonDiagram.setVisibility(View.VISIBLE);
				ivTyphoonZoomIn.setVisibility(View.VISIBLE);
				ivTyphoonZoomOut.setVisibility(View.VISIBLE);
			}		
			getTyphoonATask = null;
		}

        @Override
        protected void onProgressUpdate(Integer... progress) {
			// The progress bar appears on the first progress report and is hidden again in
			// onPostExecute.
			pbMainUpperTyphoon.setVisibility(View.VISIBLE);
			pbMainUpperTyphoon.setProgress(progress[0]);

        }		
	}	

	/**
	 * Kept so onPause can cancel it and getRain can tell whether a load is running. It is cleared
	 * once the frames are installed.
	 */
	private AsyncTask<String, Integer, String[]> getRainTask;
	class downloadRain extends GraphRainAsyncTask{
		@Override
		protected void onPostExecute(String[] result) {
			// A null result leaves the page and the hidden controls as they are.
			if (result != null) {
				pbMainUpperRain.setVisibility(View.GONE);
	    		final AnimationDrawable mframeAnimation = new AnimationDrawable();
	    		mframeAnimation.setOneShot(false);
				settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
				SharedPreferences.Editor editor = settings.edit();
		    	for(int i=0;i<result.length;i++){
		    		int time = 450;
		    		// Each frame shows for 450 ms and the last one holds for 2000 ms. Six frames
		    		// loop every 5×450+2000 = 4250 ms.
		    		if(i==result.length-1) time = 2000;
		    		// The returned URLs are stored under mainContent_rain0 and onward, so the next
		    		// getRain passes them back in slots 1 to 6.
		    		editor.putString("mainContent_rain"+i, result[i]);
					File sdCard = Environment.getExternalStorageDirectory();
					File HKDWDir = new File(sdCard,"HKDistrictWeather");
					File outputFile = new File(HKDWDir, "rain_" + i + ".jpg");
					Bitmap bmRain = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
		    		mframeAnimation.addFrame(new BitmapDrawable(bmRain), time);
				}
		    	editor.commit();
		    	getRainTask =null;
				ivRainDiagram.setBackgroundDrawable(mframeAnimation);
				// Setting the minimum height to the width makes the diagram square.
				ivRainDiagram.setMinimumHeight(ivRainDiagram.getWidth());
				ivRainColor.setVisibility(View.VISIBLE);
				ivRainZoomIn.setVisibility(View.VISIBLE);
				ivRainZoomOut.setVisibility(View.VISIBLE);
				tvMainLowerRainHD.setVisibility(View.VISIBLE);
				// The animation is started with post, so it runs after the view has taken the new
				// background.
				ivRainDiagram.post(new Runnable() {
					@Override
					public void run() {
						mframeAnimation.start();
					}
				});
			}
		}

        @Override
        protected void onProgressUpdate(Integer... progress) {
			pbMainUpperRain.setVisibility(View.VISIBLE);
			pbMainUpperRain.setProgress(progress[0]);

        }		
	}
	/**
	 * Builds the cloud animation from the six cloud_i.jpg files saved by GraphCloudAsyncTask and
	 * stores the returned URLs for the next load.
	 */
	class downloadCloud extends GraphCloudAsyncTask{
		@Override
		protected void onPostExecute(String[] result) {
			pbMainUpperCloud.setVisibility(View.GONE);
			final AnimationDrawable mframeAnimation = new AnimationDrawable();
			mframeAnimation.setOneShot(false);
			settings = context.getSharedPreferences(HK_DISTRICT_WEATHER, 0);
			SharedPreferences.Editor editor = settings.edit();
			for(int i=0;i<6;i++){
				int time = 350;
				// Frames show for 350 ms and the sixth holds for 2000 ms, giving a loop of
				// 5×350+2000 = 3750 ms.
				if(i==5) time = 2000;
				editor.putString("mainContent_cloud"+i, result[i]);
				File sdCard = Environment.getExternalStorageDirectory();
				File HKDWDir = new File(sdCard,"HKDistrictWeather");
				File outputFile = new File(HKDWDir, "cloud_" + i + ".jpg");
				Bitmap bmCloud = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
				mframeAnimation.addFrame(new BitmapDrawable(bmCloud), time);
			}
			editor.commit();
			getCloudATask =null;
			tvMainLowerCloudHD.setVisibility(View.VISIBLE);
			ivCloudDiagram.setBackgroundDrawable(mframeAnimation);
			// As with rain, the cloud diagram is kept at least as tall as it is wide.
			ivCloudDiagram.setMinimumHeight(ivCloudDiagram.getWidth());
			ivCloudDiagram.post(new Runnable() {
				@Override
				public void run() {
					mframeAnimation.start();
				}
			});
		}

        @Override
        protected void onProgressUpdate(Integer... progress) {
			// The cloud progress bar appears with the first report and is hidden again in
			// onPostExecute.
			pbMainUpperCloud.setVisibility(View.VISIBLE);
			pbMainUpperCloud.setProgress(progress[0]);

        }		
	}


}
