/*
 * Runs the settings screen for one home screen widget instance, building the preference hierarchy
 * in code. On launch it loads that widget's values from the HK_DISTRICT_WEATHER preferences into
 * fields, works out the display language, fills the label strings and builds the screen. Changes
 * to language, auto-update and period are written at once and then reloaded through getCurrentPre.
 * Back saves the rest, returns RESULT_OK with the widget id, and either sets a periodic alarm or
 * asks HKDistrictWeatherWidget41f for one refresh. Every key is a base name followed by the widget
 * id, so instances keep separate settings.
 */
package talririx.hkdw.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import talririx.android.apps.hkdistictweather.ColorPickerPreference;
import talririx.android.apps.hkdistictweather.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class WidgetSetting41f extends PreferenceActivity {
	/**
	 * Suffix for every preference key, so two widgets with ids 5 and 6 store "preLang5" and
	 * "preLang6" independently.
	 */
	private int appWidgetId;
	/**
	 * Language choice as stored: 0 selects Chinese and 1 English; any other value, including the
	 * -1 fallback, follows the device locale.
	 */
	private int langId;
	private int districtId;
	/**
	 * Update period in milliseconds, for example 1,800,000 for 30 minutes; it is passed to
	 * setAlarm when auto update is on.
	 */
	private int intUpdatePeriod;
	/**
	 * Entry index "0" to "7" of lpUpdatePeriod matching intUpdatePeriod, derived in getCurrentPre.
	 */
	private String intUpdatePeriodId;
	private int preBgColor, preHeadBgColor, preWarnBgColor, preMainTextColor, preOtherTextColor;
	private SharedPreferences settings;
	private PreferenceScreen root;
	private PreferenceCategory pcSecondCat, pcFirstCat;
	private CheckBoxPreference cbpConfirmSetting, cbpAutoUpdate;
	private ListPreference lpLang, lpUpdatePeriod;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText, cppOtherText;
	/**
	 * Display labels and their entry values run in parallel, with index 0 of each array reserved
	 * for the system-language or automatic-location choice.
	 */
	private String[] strLangArray, strLocationArray, straUpdatePeroid, intaLangArray,
	    intaLocationArray;
	private String strHeadCat1, strLangHead, strLangContent, strConfirmHead, strConfirmContent,
	    strBgColorHead, strBgColorContent, strBgHeadColorHead, strBgHeadColorContent,
	    strBgWarnColorHead, strBgWarnColorContent, strMainTextColorHead, strMainTextColorContent,
	    strOtherTextColorHead, strOtherTextColorContent, strAutoUpdateHead, strAutoUpdateContent,
	    strUpdatePeriodHead, strUpdatePeriodContent, strHeadCat2;
	/**
	 * pressed makes onBackPressed do its save-and-finish work at most once, even when back is
	 * delivered more than once.
	 */
	private boolean isUsingEng, preConfirmSetting, autoUpdate, pressed = false;
	private static final int NUMBER_OF_LANG = 2;
	/**
	 * Static so code outside this activity can read it; true from onCreate until onPause.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();

	@Override
  protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);
	  super.onCreate(savedInstanceState);
		// With no widget id in the extras this becomes INVALID_APPWIDGET_ID, and every key then
		// uses that value as its suffix.
		appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Setting the cancel result first means that if the screen closes by any path other than
		// back, the host receives RESULT_CANCELED for this widget.
		setResult(RESULT_CANCELED, cancelResultValue);
		// Order matters: getCurrentPre sets isUsingEng, which setDisplayLangString reads, and both
		// fill the fields createPreferenceScreen uses.
		getCurrentPre();
		setDisplayLangString();
		setPreferenceScreen(createPreferenceScreen());
		Intent launchIntent = getIntent();
    appWidgetId = launchIntent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
  }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
  public void onBackPressed() {
		if (!pressed) {
	  	// Language and location are saved from the fields, not read from the preferences, because
	  	// the language listener has already stored its choice and refreshed langId.
	  	SharedPreferences.Editor editor = settings.edit();
	  	editor.putInt("preLang" + appWidgetId, langId);
	  	editor.putInt("preLocation" + appWidgetId, districtId);
	  	// The confirm checkbox and all five colors are stored only here, so leaving by any other
	  	// path keeps their previous stored values.
	  	editor.putBoolean("preConfirmSetting" + appWidgetId, cbpConfirmSetting.isChecked());
	  	editor.putInt("preBgColor" + appWidgetId, cppBg.getValue());
	  	editor.putInt("preBgHeadColor" + appWidgetId, cppHeadBg.getValue());
	  	editor.putInt("preBgWarnColor" + appWidgetId, cppWarnBg.getValue());
	  	editor.putInt("preMainTextColor" + appWidgetId, cppMainText.getValue());
	  	editor.putInt("preOtherTextColor" + appWidgetId, cppOtherText.getValue());
   	
	  	editor.commit();
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			// This flag is written after the settings commit and in a separate commit, so it is
			// stored only once the settings it marks are in place.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();
			// -1 disables the periodic alarm; without auto update, refresh once now
			int updateTime = -1;
			if(autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {
		    // Without auto update the widget gets no alarm, so a single refresh is sent right away
		    // to draw it with the new settings.
		    PendingIntent updatepending = HKDistrictWeatherWidget41f.makeControlPendingIntent(this, HKDistrictWeatherWidget41f.ACTION_WIDGET_REFRESH, appWidgetId);
			  try { updatepending.send(); } catch (PendingIntent.CanceledException e) {e.printStackTrace(); }
			}
		  // setAlarm always runs, receiving either the chosen period or -1.
		  HKDistrictWeatherWidget41f.setAlarm(this, appWidgetId, updateTime);
			pressed = true;
			finish();
		}
  }
	@Override
	protected void onPause() {
		// finish follows, so leaving the screen for any reason ends it, and without a back press
		// the cancel result from onCreate stands.
		isForeground.set(false);
    super.onPause();
    finish();
	}
	/**
	 * Builds two categories: function settings (language, auto update, period) and appearance
	 * settings (confirm checkbox and five color pickers). Titles are left empty here and filled by
	 * setDisplayLang at the end, which needs every preference already created.
	 */
	private PreferenceScreen createPreferenceScreen() {
		
		root = getPreferenceManager().createPreferenceScreen(this);
		pcFirstCat = new PreferenceCategory(this);	root.addPreference(pcFirstCat);
		lpLang = new ListPreference(this);
		// Entry values are "-1", "0", "1" from setDisplayLangString, matching the labels system,
		// Chinese and English.
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang" + appWidgetId);
		lpLang.setValue(Integer.toString(langId));
		// The language choice is saved at once and reloaded, so the titles on this open screen
		// switch language without rebuilding it.
		lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			  SharedPreferences.Editor editor = settings.edit();
			  editor.putInt("preLang" + appWidgetId, Integer.parseInt(newValue.toString()));
			  editor.commit();
			  getCurrentPre();
			  setDisplayLangString();
			  setDisplayLang();
			  return true;
				}
		});
		pcFirstCat.addPreference(lpLang);
		lpUpdatePeriod = new ListPreference(this);
		cbpAutoUpdate = new CheckBoxPreference(this);
		cbpAutoUpdate.setChecked(autoUpdate);
		cbpAutoUpdate.setKey("preAutoUpdate" + appWidgetId);
		// Enabling or disabling the period list follows the stored auto update value after the
		// reload.
		cbpAutoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("preAutoUpdate" + appWidgetId, Boolean.parseBoolean(newValue.toString()));
				editor.commit();
				getCurrentPre();
				lpUpdatePeriod.setEnabled(autoUpdate);
				return true;
			}
		});
		pcFirstCat.addPreference(cbpAutoUpdate);
		lpUpdatePeriod = new ListPreference(this);
		lpUpdatePeriod.setEnabled(autoUpdate);
		lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
		// Not persisted itself, so the listener's putInt in milliseconds is the only value this
		// preference stores.
		lpUpdatePeriod.setPersistent(false);
		String[] updatePeriodValues = {"0", "1", "2", "3", "4", "5", "6", "7"};
		lpUpdatePeriod.setEntryValues(updatePeriodValues);
		// Preselects the entry matching the stored period; see getCurrentPre for how the index is
		// found.
		lpUpdatePeriod.setValue(intUpdatePeriodId);
		lpUpdatePeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = settings.edit();
				// map the selected entry index to a period in milliseconds
				switch(Integer.parseInt(newValue.toString())){
				case 0: intUpdatePeriod = 15*60*1000;			break;
				case 1: intUpdatePeriod = 30*60*1000;			break;
				case 2: intUpdatePeriod = 60*60*1000;			break;
				case 3: intUpdatePeriod = 2*60*60*1000;		break;
				case 4: intUpdatePeriod = 3*60*60*1000;		break;
				case 5: intUpdatePeriod = 6*60*60*1000;		break;
				case 6: intUpdatePeriod = 12*60*60*1000;	break;
				case 7: intUpdatePeriod = 24*60*60*1000;	break;
				}
				editor.putInt("preUpdatePeriod" + appWidgetId, intUpdatePeriod);
				editor.commit();
				// The reload sets intUpdatePeriodId to match, keeping both fields in step for
				// onBackPressed.
				getCurrentPre();
				return true;
				}
		});
		pcFirstCat.addPreference(lpUpdatePeriod);
		pcSecondCat = new PreferenceCategory(this);
	  root.addPreference(pcSecondCat);
  	cbpConfirmSetting = new CheckBoxPreference(this);
    // Not persisted by the preference; onBackPressed writes its checked state under the same key.
    cbpConfirmSetting.setPersistent(false);
    cbpConfirmSetting.setChecked(preConfirmSetting);
    cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
    pcSecondCat.addPreference(cbpConfirmSetting);
    cppBg = new ColorPickerPreference(this);
    cppBg.setKey("preBgColor" + appWidgetId);
    cppBg.setAlphaSliderEnabled(true);
    // Each picker starts from the loaded color, so an untouched picker saves back the stored value
    // or the default.
    cppBg.mDefaultValue = preBgColor;
    pcSecondCat.addPreference(cppBg);
    cppHeadBg = new ColorPickerPreference(this);
    cppHeadBg.setKey("preBgHeadColor" + appWidgetId);
    cppHeadBg.setAlphaSliderEnabled(true);
    cppHeadBg.mDefaultValue = preHeadBgColor;
    pcSecondCat.addPreference(cppHeadBg);
    cppWarnBg = new ColorPickerPreference(this);
    cppWarnBg.setKey("preBgWarnColor" + appWidgetId);
    cppWarnBg.setAlphaSliderEnabled(true);
    cppWarnBg.mDefaultValue = preWarnBgColor;
    pcSecondCat.addPreference(cppWarnBg);
    cppMainText = new ColorPickerPreference(this);
    cppMainText.setKey("preMainTextColor" + appWidgetId);
    cppMainText.setAlphaSliderEnabled(true);
    cppMainText.mDefaultValue = preMainTextColor;
    pcSecondCat.addPreference(cppMainText);
    cppOtherText = new ColorPickerPreference(this);
    cppOtherText.setKey("preOtherTextColor" + appWidgetId);
    cppOtherText.setAlphaSliderEnabled(true);
    cppOtherText.mDefaultValue = preOtherTextColor;
    pcSecondCat.addPreference(cppOtherText);
		setDisplayLang();
		return root;
	}
	/**
	 * Reloads every per-widget field from the shared store and can be called again at any time.
	 * Language and location first try the widget's key, then the global key without an id, then
	 * -1.
	 */
	private void getCurrentPre(){
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		langId = settings.getInt("preLang" + appWidgetId, settings.getInt("preLang", -1));
		districtId = settings.getInt("preLocation" + appWidgetId, settings.getInt("preLocation", -1));
		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId, HKDistrictWeatherWidget41f.WIDGET_UPDATE_INTERVAL);
		// Reverse of the listener's mapping: 3,600,000 ms gives "2". A stored value that is none
		// of the eight periods leaves intUpdatePeriodId unchanged from its previous value.
		switch(intUpdatePeriod){
		case 15*60*1000:				intUpdatePeriodId = "0";	break;
		case 30*60*1000:				intUpdatePeriodId = "1";	break;
		case 60*60*1000:				intUpdatePeriodId = "2";	break;
		case 2*60*60*1000:			intUpdatePeriodId = "3";	break;
		case 3*60*60*1000:			intUpdatePeriodId = "4";	break;
		case 6*60*60*1000:			intUpdatePeriodId = "5";	break;
		case 12*60*60*1000:			intUpdatePeriodId = "6";	break;
		case 24*60*60*1000:			intUpdatePeriodId = "7";	break;
		}
		// Defaults apply only when the widget has no stored color: dark grey for both backgrounds,
		// white for main text.
		preBgColor = settings.getInt("preBgColor" + appWidgetId, getResources().getColor(R.color.Dark_Grey));
		preHeadBgColor = settings.getInt("preBgHeadColor" + appWidgetId, getResources().getColor(R.color.Dark_Grey));
		preWarnBgColor = settings.getInt("preBgWarnColor" + appWidgetId, Color.parseColor("#66FFFFFF"));
		preMainTextColor = settings.getInt("preMainTextColor" + appWidgetId, Color.WHITE);
		preOtherTextColor = settings.getInt("preOtherTextColor" + appWidgetId, Color.parseColor("#D9D9D9"));
		preConfirmSetting = settings.getBoolean("preConfirmSetting" + appWidgetId, false);
		// Auto update is on unless turned off for this widget.
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId, true);
		if (langId == 0) isUsingEng = false;
		else if (langId == 1) isUsingEng = true;
	  else isUsingEng = Locale.getDefault().toString().startsWith("en");
	}
  /**
   * Chooses English or Chinese labels according to isUsingEng and builds the language and location
   * arrays. Array sizes come from the English district list, so the Chinese list must have no more
   * entries than it.
   */
  private void setDisplayLangString() {
		String [] temp = getResources().getStringArray(R.array.E_DistrictName);
		strLangArray = new String[NUMBER_OF_LANG+1];
		intaLangArray = new String[NUMBER_OF_LANG+1];
		strLocationArray = new String[temp.length+1];
		intaLocationArray = new String[temp.length+1];
		if(isUsingEng){
			strHeadCat1 = getResources().getString(R.string.E_setting_function);
			strLangHead = getResources().getString(R.string.E_setting_Lang_H);
			strLangContent = getResources().getString(R.string.C_setting_Lang_C);
			// Only slot 0 of the language labels depends on the display language; slots 1 and 2
			// are always the Chinese and English names, each shown in its own script.
			strLangArray[0] = getResources().getString(R.string.E_setting_SystemLanguage);
			strLocationArray[0] = getResources().getString(R.string.E_setting_Auto_Location);
			strAutoUpdateHead = getResources().getString(R.string.E_setting_Auto_Update_H);
			strAutoUpdateContent = getResources().getString(R.string.E_setting_Auto_Update_C);
			strUpdatePeriodHead = getResources().getString(R.string.E_setting_Update_Period_H);
			strUpdatePeriodContent = getResources().getString(R.string.E_setting_Update_Period_C);
			straUpdatePeroid = getResources().getStringArray(R.array.E_setting_Update_Period_D);
			strHeadCat2 = getResources().getString(R.string.E_setting_Color);
			strConfirmHead = getResources().getString(R.string.E_setting_Confirm_H);
			strConfirmContent = getResources().getString(R.string.E_setting_Confirm_C);
			strBgColorHead = getResources().getString(R.string.E_setting_Bg_Color_H);
			strBgColorContent = getResources().getString(R.string.E_setting_Bg_Color_C);
			strBgHeadColorHead = getResources().getString(R.string.E_setting_Bg_Head_Color_H);
			strBgHeadColorContent = getResources().getString(R.string.E_setting_Bg_Head_Color_C);
			strBgWarnColorHead = getResources().getString(R.string.E_setting_Bg_Warn_Color_H);
			strBgWarnColorContent = getResources().getString(R.string.E_setting_Bg_Warn_Color_C);
			strMainTextColorHead = getResources().getString(R.string.E_setting_Main_Text_Color_H);
			strMainTextColorContent = getResources().getString(R.string.E_setting_Main_Text_Color_C);
			strOtherTextColorHead = getResources().getString(R.string.E_setting_Other_Text_Color_H);
			strOtherTextColorContent = getResources().getString(R.string.E_setting_Other_Text_Color_C);
			temp = getResources().getStringArray(R.array.E_DistrictName);
			// Districts start at index 1 to leave slot 0 for the automatic-location label.
			for(int k=0; k<temp.length; k++) strLocationArray[k+1] = temp[k];	
		}else{
			strHeadCat1 = getResources().getString(R.string.C_setting_function);
			strLangHead = getResources().getString(R.string.C_setting_Lang_H);
			strLangContent = getResources().getString(R.string.E_setting_Lang_C);
			strLangArray[0] = getResources().getString(R.string.C_setting_SystemLanguage);
			strLocationArray[0] = getResources().getString(R.string.C_setting_Auto_Location);
			strAutoUpdateHead = getResources().getString(R.string.C_setting_Auto_Update_H);
			strAutoUpdateContent = getResources().getString(R.string.C_setting_Auto_Update_C);
			strUpdatePeriodHead = getResources().getString(R.string.C_setting_Update_Period_H);
			strUpdatePeriodContent = getResources().getString(R.string.C_setting_Update_Period_C);
			straUpdatePeroid = getResources().getStringArray(R.array.C_setting_Update_Period_D);
			strHeadCat2 = getResources().getString(R.string.C_setting_Color);
			strConfirmHead = getResources().getString(R.string.C_setting_Confirm_H);
			strConfirmContent = getResources().getString(R.string.C_setting_Confirm_C);
			strBgColorHead = getResources().getString(R.string.C_setting_Bg_Color_H);
			strBgColorContent = getResources().getString(R.string.C_setting_Bg_Color_C);
			strBgHeadColorHead = getResources().getString(R.string.C_setting_Bg_Head_Color_H);
			strBgHeadColorContent = getResources().getString(R.string.C_setting_Bg_Head_Color_C);
			strBgWarnColorHead = getResources().getString(R.string.C_setting_Bg_Warn_Color_H);
			strBgWarnColorContent = getResources().getString(R.string.C_setting_Bg_Warn_Color_C);
			strMainTextColorHead = getResources().getString(R.string.C_setting_Main_Text_Color_H);
			strMainTextColorContent = getResources().getString(R.string.C_setting_Main_Text_Color_C);
			strOtherTextColorHead = getResources().getString(R.string.C_setting_Other_Text_Color_H);
			strOtherTextColorContent = getResources().getString(R.string.C_setting_Other_Text_Color_C);
			temp = getResources().getStringArray(R.array.C_DistrictName);
			for(int k=0; k<temp.length; k++) strLocationArray[k+1] = temp[k];	
		}
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);
		// Produces "-1", "0", "1", so label index i pairs with stored value i-1; for example,
		// choosing English at index 2 stores 1.
		for (int i=-1; i<NUMBER_OF_LANG; i++) intaLangArray[i+1] = Integer.toString(i);
		// Location values follow the same shift: with 18 districts this gives "-1" through "17",
		// where -1 means automatic.
		for (int i=-1; i<temp.length; i++) intaLocationArray[i+1] = Integer.toString(i);
	}
  /**
   * Puts the current strings into titles, summaries and entries. It must run after
   * createPreferenceScreen has built every preference and after setDisplayLangString has filled
   * the strings, or it reads nulls.
   */
  private void setDisplayLang(){
		pcFirstCat.setTitle(strHeadCat1);
		lpLang.setTitle(strLangHead);
		lpLang.setSummary(strLangContent);
		lpLang.setEntries(strLangArray);
		cbpAutoUpdate.setTitle(strAutoUpdateHead);
		cbpAutoUpdate.setSummary(strAutoUpdateContent);
		lpUpdatePeriod.setEntries(straUpdatePeroid);
		lpUpdatePeriod.setTitle(strUpdatePeriodHead);
		lpUpdatePeriod.setSummary(strUpdatePeriodContent);
		pcSecondCat.setTitle(strHeadCat2);
		cbpConfirmSetting.setTitle(strConfirmHead);
		cbpConfirmSetting.setSummary(strConfirmContent);
		cppBg.setTitle(strBgColorHead);
		cppBg.setSummary(strBgColorContent);
		cppHeadBg.setTitle(strBgHeadColorHead);
		cppHeadBg.setSummary(strBgHeadColorContent);
		cppWarnBg.setTitle(strBgWarnColorHead);
		cppWarnBg.setSummary(strBgWarnColorContent);
		cppMainText.setTitle(strMainTextColorHead);
		cppMainText.setSummary(strMainTextColorContent);
		cppOtherText.setTitle(strOtherTextColorHead);
		cppOtherText.setSummary(strOtherTextColorContent);
	}
}
