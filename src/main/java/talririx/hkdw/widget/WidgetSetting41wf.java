/*
 * Builds and runs the configuration screen for one home-screen widget instance, keeping its
 * choices in the "HK_DISTRICT_WEATHER" shared preferences under keys that end with the widget ID.
 * onCreate reads the ID, presets a cancelled result, loads stored values through getCurrentPre,
 * and picks English or Chinese labels in setDisplayLangString. It then builds the preference tree,
 * whose labels setDisplayLang applies. Change listeners write each new value at once and reload
 * the fields, so langId, districtId, autoUpdate and the update period follow what is stored.
 * Pressing back saves the rest, reports success, and either schedules periodic updates or triggers
 * a single refresh; pausing ends the activity.
 */
package talririx.hkdw.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class WidgetSetting41wf extends PreferenceActivity {

	/**
	 * Count of explicit languages, Chinese and English; setDisplayLangString uses it to build the
	 * language entry values "-1", "0" and "1", where "-1" means follow the system locale.
	 */
	private static final int NUMBER_OF_LANG = 2;
	/**
	 * Set true in onCreate and false in onPause, so other code can tell whether this screen is
	 * showing; being static, it is shared by every instance.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();
	/**
	 * Guards onBackPressed so the save-and-finish work runs once, even when back reaches it more
	 * than once through onKeyDown and the superclass.
	 */
	private boolean pressed = false;

	private String strLangHead, strLangContent, strLocationHead,
			strLocationContent;
	private ListPreference lpLang, lpLocation;
	private String strAutoUpdateHead, strAutoUpdateContent;
	private String strUpdatePeriodHead, strUpdatePeriodContent;
	private String[] strLangArray, strLocationArray, straUpdatePeroid;
	/**
	 * Entry values that line up by index with strLangArray and strLocationArray; each is a stored
	 * id as text, with "-1" at index 0 for the automatic choice.
	 */
	private String[] intaLangArray, intaLocationArray;
	/**
	 * Decides which label set setDisplayLangString loads; derived from langId in getCurrentPre.
	 */
	private boolean isUsingEng;
	/**
	 * Position "0" to "7" of the selected period in the update period list, derived from
	 * intUpdatePeriod.
	 */
	private String intUpdatePeriodId;
	/**
	 * intUpdatePeriod is in milliseconds; langId and districtId are -1 when neither a per-widget
	 * nor an app-wide value is stored.
	 */
	private int langId, districtId, appWidgetId, intUpdatePeriod;
	private SharedPreferences settings;
	private boolean autoUpdate;
	private CheckBoxPreference cbpAutoUpdate;
	private String strHeadCat1, strHeadCat2, strConfirmHead, strConfirmContent;
	private String strBgColorHead, strBgColorContent, strBgHeadColorHead,
			strBgHeadColorContent, strBgWarnColorHead, strBgWarnColorContent,
			strMainTextColorHead, strMainTextColorContent,
			strOtherTextColorHead, strOtherTextColorContent;

	/**
	 * Loaded by getCurrentPre and used to seed the checkbox and colour pickers when the screen is
	 * built.
	 */
	private boolean preConfirmSetting;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText,
			cppOtherText;
	private int preBgColor, preHeadBgColor, preWarnBgColor, preMainTextColor,
			preOtherTextColor;

	private PreferenceScreen root;
	private CheckBoxPreference cbpConfirmSetting;
	private PreferenceCategory pcFirstCat, pcSecondCat;
    private ListPreference lpUpdatePeriod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        isForeground.set(true);
		super.onCreate(savedInstanceState);

		// Retrieve the widget ID from the Intent that launched the activity
		appWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		// If setting activity canceled, restore the widget ID
		Intent cancelResultValue = new Intent();
		// A cancelled result carrying the ID is set first, so any exit other than a completed back
		// press reports cancellation and the widget host does not add the widget.
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// get current preference and set the system language
		getCurrentPre();

		// Must follow getCurrentPre, because isUsingEng decides which strings load, and must
		// precede createPreferenceScreen, which reads the arrays and labels filled here.
		setDisplayLangString();

		// Builds the tree from the values just loaded; createPreferenceScreen ends with
		// setDisplayLang, so labels are in place before the screen shows.
		this.setPreferenceScreen(createPreferenceScreen());

		// retreive widget ID
		Intent intent = getIntent();
		// Reads the widget ID again from the same extras, so appWidgetId keeps the value read at
		// the start of onCreate.
		Bundle extras = intent.getExtras();
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

	  // Back is handled here and then passed to the superclass, which may call onBackPressed
	  // again; the pressed flag turns that second call into a no-op.
	  switch(keyCode)
	  {
	    case KeyEvent.KEYCODE_BACK:
	       onBackPressed();
	       break;
	  }

	  return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onBackPressed() {
		// Only the first call saves and finishes; later calls do nothing.
		if(!pressed){
		Editor editor = settings.edit();
		// langId and districtId come from the fields, which the list listeners refresh through
		// getCurrentPre; the checkbox and colours are read straight from their preferences.
		editor.putInt("preLang" + appWidgetId, langId);
		editor.putInt("preLocation" + appWidgetId, districtId);
		editor.putBoolean("preConfirmSetting"+appWidgetId, cbpConfirmSetting.isChecked());
		editor.putInt("preBgColor"+appWidgetId,cppBg.getValue());
		editor.putInt("preBgHeadColor"+appWidgetId,cppHeadBg.getValue());
		editor.putInt("preBgWarnColor"+appWidgetId,cppWarnBg.getValue());
		editor.putInt("preMainTextColor"+appWidgetId,cppMainText.getValue());
		editor.putInt("preOtherTextColor"+appWidgetId,cppOtherText.getValue());
		editor.commit();
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// RESULT_OK replaces the cancelled result set in onCreate, so the host keeps the widget.
		setResult(RESULT_OK, resultValue);
		
		// Marks this widget ID as configured, written in a second commit after the settings.
		editor.putBoolean("preConfirmWidget"+appWidgetId, true);
		editor.commit();
        int pendingUpdateTime;
        // if Auto update then set the specific interval
        if(autoUpdate){
            pendingUpdateTime = intUpdatePeriod;
        }else{
            pendingUpdateTime =-1;
            PendingIntent updatepending = HKDistrictWeatherWidget41wf.makeControlPendingIntent(this,HKDistrictWeatherWidget41wf.ACTION_WIDGET_REFRESH,appWidgetId,null);
            try {
                updatepending.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent only prints its trace; the alarm is still set and the
                // activity still finishes.
                e.printStackTrace();
            }

        }

        // Runs in both branches with the period chosen above.
        HKDistrictWeatherWidget41wf.setAlarm(this,appWidgetId,pendingUpdateTime);

		pressed = true;
		finish();
		}
	}

	@Override
	protected void onPause() {
        // Cleared before finishing so the flag is false once the screen leaves the foreground.
        isForeground.set(false);

		super.onPause();
		// Finishing on pause means that leaving the screen any other way, such as pressing home,
		// ends configuration with the last result set: cancelled unless back already ran.
		finish();
	}

    /**
     * Creates the preference screen for the activity.
     */
    @SuppressWarnings("deprecation")
    private PreferenceScreen createPreferenceScreen() {

        // root and both categories are held in fields because setDisplayLang retitles them later.
        root = getPreferenceManager().createPreferenceScreen(this);
        pcFirstCat = new PreferenceCategory(this);
        root.addPreference(pcFirstCat);

        lpLang = new ListPreference(this);
        // Entry values come from setDisplayLangString, which must run before this method; the
        // visible entries are set by setDisplayLang at the end.
        lpLang.setEntryValues(intaLangArray);
        lpLang.setKey("preLang" + appWidgetId);
        // The current id as text selects the matching entry, e.g. -1 selects "-1", the system
        // language.
        lpLang.setValue(Integer.toString(langId));
        lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Editor editor = settings.edit();

                // newValue is the chosen entry value string, e.g. "1" for English, stored as an
                // int under the per-widget key.
                editor.putInt("preLang" + appWidgetId, Integer.parseInt(newValue.toString()));
                editor.commit();

                // Reloading, rebuilding the string arrays and relabelling, in that order, switch
                // the whole open screen to the chosen language; -1 falls back to the system
                // locale.
                getCurrentPre();
                setDisplayLangString();
                setDisplayLang();

                return true;
            }
        });
        pcFirstCat.addPreference(lpLang);

        lpLocation = new ListPreference(this);

        lpLocation.setEntryValues(intaLocationArray);
        lpLocation.setKey("preLocation" + appWidgetId);
        lpLocation.setValue(Integer.toString(districtId));
        lpLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Editor editor = settings.edit();

                // Stored as an int; "-1" keeps automatic location.
                editor.putInt("preLocation" + appWidgetId, Integer.parseInt(newValue.toString()));
                editor.commit();

                // Reloads so districtId matches what a back press will save.
                getCurrentPre();
                return true;
            }
        });
        pcFirstCat.addPreference(lpLocation);

        lpUpdatePeriod = new ListPreference(this);

        cbpAutoUpdate = new CheckBoxPreference(this);
        cbpAutoUpdate.setChecked(this.autoUpdate);
        cbpAutoUpdate.setKey("preAutoUpdate"+appWidgetId);
        cbpAutoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {

                Editor editor = settings.edit();

                // newValue is the checkbox's new state, stored before getCurrentPre reloads
                // autoUpdate from it.
                editor.putBoolean("preAutoUpdate"+appWidgetId, Boolean.parseBoolean(newValue.toString()));
                editor.commit();

                getCurrentPre();
                // Enables the period list only while auto update is on; at callback time the field
                // holds the list built below, the one added to the screen.
                lpUpdatePeriod.setEnabled(autoUpdate);

                return true;
            }
        });

        pcFirstCat.addPreference(cbpAutoUpdate);

        lpUpdatePeriod = new ListPreference(this);
        // Starts disabled when auto update is off.
        lpUpdatePeriod.setEnabled(autoUpdate);

        lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
        // Not persisted by the preference itself; the listener stores the period in milliseconds
        // rather than the list index.
        lpUpdatePeriod.setPersistent(false);

        // Entry values "0" to "7" index the eight periods; straUpdatePeroid supplies the matching
        // labels.
        String[] updatePeriodValues = new String[8];
        for (int i = 0; i < 8; i++) {
            updatePeriodValues[i]=Integer.toString(i);
        }
        lpUpdatePeriod.setEntryValues(updatePeriodValues);
        // intUpdatePeriodId was derived in getCurrentPre from the stored milliseconds.
        lpUpdatePeriod.setValue(intUpdatePeriodId);
        lpUpdatePeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Editor editor = settings.edit();

                // Each index maps to 900000 ms, which is 15 minutes, times a factor of 1, 2, 4, 8,
                // 12, 24, 48 or 96; e.g. index 5 gives 900000 × 24 = 21,600,000 ms, six hours.
                switch (Integer.parseInt(newValue.toString())){
                case 0:

                    // 15min
                    intUpdatePeriod = 900000;
                    break;
                case 1:

                    // 30min
                    intUpdatePeriod = 900000 * 2;
                    break;
                case 2:

                    // 1 hour
                    intUpdatePeriod = 900000 * 4;
                    break;
                case 3:

                    // 2 hour
                    intUpdatePeriod = 900000 * 8;
                    break;
                case 4:

                    // 3 hour
                    intUpdatePeriod = 900000 * 12;
                    break;
                case 5:

                    // 6 hour
                    intUpdatePeriod = 900000 * 24;
                   break;
                case 6:

                    // 12 hour
                    intUpdatePeriod = 900000 * 48;
                    break;
                case 7:

                    // 24 hour
                    intUpdatePeriod = 900000 * 96;
                    break;
                }

                // Stores milliseconds, not the index, and getCurrentPre maps it back; an index
                // outside 0 to 7 would leave intUpdatePeriod unchanged.
                editor.putInt("preUpdatePeriod" + appWidgetId, intUpdatePeriod);
                editor.commit();
                getCurrentPre();

                return true;
            }
        });
        pcFirstCat.addPreference(lpUpdatePeriod);

        pcSecondCat = new PreferenceCategory(this);
        root.addPreference(pcSecondCat);

        cbpConfirmSetting = new CheckBoxPreference(this);
        // Not persisted by the preference; its state is read on back press and written under
        // preConfirmSetting with the widget ID.
        cbpConfirmSetting.setPersistent(false);
        cbpConfirmSetting.setChecked(preConfirmSetting);
        cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
        pcSecondCat.addPreference(cbpConfirmSetting);

        cppBg = new ColorPickerPreference(this);
        cppBg.setKey("preBgColor" + appWidgetId);
        // Alpha is enabled, so each colour can carry transparency; the key matches the one
        // onBackPressed writes.
        cppBg.setAlphaSliderEnabled(true);
        // The stored colour, or its default from getCurrentPre, becomes the picker's starting
        // value; the same pattern repeats for the other four pickers.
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

        // Applies titles, summaries and list entries only once every preference exists, since it
        // touches all of them.
        setDisplayLang();
        return root;

    }

    @SuppressWarnings("deprecation")
    private void getCurrentPre() {
        // Reopened on each call; the listeners rely on this method to refresh fields right after
        // they write.
        settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);

        // Per-widget value first, then the app-wide key without an ID, then -1 meaning automatic.
        this.langId = settings.getInt("preLang" + appWidgetId,
                settings.getInt("preLang", -1));
        this.districtId = settings.getInt("preLocation" + appWidgetId,
                settings.getInt("preLocation", -1));
        // The widget class supplies the default period when none is stored for this widget.
        this.intUpdatePeriod = settings.getInt("preUpdatePeriod"+appWidgetId,HKDistrictWeatherWidget41wf.WIDGET_UPDATE_INTERVAL);

        // Reverses the listener's mapping, e.g. 3,600,000 ms gives "2"; a value matching no case
        // leaves intUpdatePeriodId as it was.
        switch (intUpdatePeriod) {
        case 900000:

            // 15min
            intUpdatePeriodId = "0";
            break;
        case 900000*2:

            // 30min
            intUpdatePeriodId = "1";
            break;
        case 900000*4:

            // 1 hour
            intUpdatePeriodId = "2";
            break;
        case 900000*8:

            // 2 hour
            intUpdatePeriodId = "3";
            break;
        case 900000*12:

            // 3 hour
            intUpdatePeriodId = "4";
            break;
       case 900000*24:

            // 6 hour
            intUpdatePeriodId = "5";
            break;
        case 900000*48:

            // 12 hour
            intUpdatePeriodId = "6";
            break;
        case 900000*96:

            // 24 hour
            intUpdatePeriodId = "7";
            break;
        }

        // These defaults apply only when no colour is stored for this widget.
        this.preBgColor = settings.getInt("preBgColor" + appWidgetId,
                getResources().getColor(R.color.Dark_Grey));
        this.preHeadBgColor = settings.getInt("preBgHeadColor" + appWidgetId,
                getResources().getColor(R.color.Dark_Grey));
        this.preWarnBgColor = settings.getInt("preBgWarnColor" + appWidgetId,
                Color.parseColor("#66FFFFFF"));
        this.preMainTextColor = settings.getInt("preMainTextColor"
                + appWidgetId, Color.WHITE);
        this.preOtherTextColor = settings.getInt("preOtherTextColor"
                + appWidgetId, Color.parseColor("#D9D9D9"));
        // Defaults to unchecked when nothing is stored.
        this.preConfirmSetting = settings.getBoolean("preConfirmSetting"
                + appWidgetId, false);

        // Auto update defaults to on.
        this.autoUpdate = settings.getBoolean("preAutoUpdate"+appWidgetId, true);

        // 0 selects Chinese labels and 1 English; any other value, normally -1, follows the
        // default locale, counted as English when its name starts with "en", e.g. "en_US".
        if (this.langId == 0) {
            isUsingEng = false;

        } else if (this.langId == 1) {
            isUsingEng = true;

        } else {
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        }
    }

    /**
     * Set the current display language for activity.
     */
    private void setDisplayLangString() {

        // Put values in arrays
        String[] temp = getResources().getStringArray(R.array.E_DistrictName);
        // Three language slots: system language, Chinese and English, matching entry values "-1",
        // "0" and "1".
        strLangArray = new String[3];
        intaLangArray = new String[3];

        // One extra slot at index 0 holds the automatic location entry; the size comes from the
        // English district list.
        strLocationArray = new String[temp.length + 1];
        intaLocationArray = new String[temp.length + 1];

        if (isUsingEng) {
            strHeadCat1 = getResources().getString(R.string.E_setting_function);
            strLangHead = getResources().getString(R.string.E_setting_Lang_H);
            strLangContent = getResources()
                    .getString(R.string.C_setting_Lang_C);
            strLocationHead = getResources().getString(
                    R.string.E_setting_Location_H);
            strLocationContent = getResources().getString(
                    R.string.E_setting_Location_C);
            strLangArray[0] = getResources().getString(
                    R.string.E_setting_SystemLanguage);
            strLocationArray[0] = getResources().getString(
                    R.string.E_setting_Auto_Location);
            strAutoUpdateHead = getResources().getString(R.string.E_setting_Auto_Update_H);
            strAutoUpdateContent = getResources().getString(R.string.E_setting_Auto_Update_C);
            strUpdatePeriodHead = getResources().getString(R.string.E_setting_Update_Period_H);
            strUpdatePeriodContent = getResources().getString(R.string.E_setting_Update_Period_C);
            straUpdatePeroid = getResources().getStringArray(R.array.E_setting_Update_Period_D);
            strHeadCat2 = getResources().getString(R.string.E_setting_Color);
            strConfirmHead = getResources().getString(
                    R.string.E_setting_Confirm_H);
            strConfirmContent = getResources().getString(
                    R.string.E_setting_Confirm_C);
            strBgColorHead = getResources().getString(
                    R.string.E_setting_Bg_Color_H);
            strBgColorContent = getResources().getString(
                    R.string.E_setting_Bg_Color_C);
            strBgHeadColorHead = getResources().getString(
                    R.string.E_setting_Bg_Head_Color_H);
            strBgHeadColorContent = getResources().getString(
                    R.string.E_setting_Bg_Head_Color_C);
            strBgWarnColorHead = getResources().getString(
                    R.string.E_setting_Bg_Warn_Color_H);
            strBgWarnColorContent = getResources().getString(
                    R.string.E_setting_Bg_Warn_Color_C);
            strMainTextColorHead = getResources().getString(
                    R.string.E_setting_Main_Text_Color_H);
            strMainTextColorContent = getResources().getString(
                    R.string.E_setting_Main_Text_Color_C);
            strOtherTextColorHead = getResources().getString(
                    R.string.E_setting_Other_Text_Color_H);
            strOtherTextColorContent = getResources().getString(
                    R.string.E_setting_Other_Text_Color_C);

            // District names fill slots 1 onward, so district i appears at index i + 1, matching
            // entry value i.
            temp = getResources().getStringArray(R.array.E_DistrictName);
            for (int i = 0; i < temp.length; i++) {
                strLocationArray[i + 1] = temp[i];
            }

        } else {

            strHeadCat1 = getResources().getString(R.string.C_setting_function);
            strLangHead = getResources().getString(R.string.C_setting_Lang_H);
            strLangContent = getResources().getString(R.string.E_setting_Lang_C);
            strLocationHead = getResources().getString(
                    R.string.C_setting_Location_H);
            strLocationContent = getResources().getString(
                    R.string.C_setting_Location_C);
            strLangArray[0] = getResources().getString(
                    R.string.C_setting_SystemLanguage);
            strLocationArray[0] = getResources().getString(
                    R.string.C_setting_Auto_Location);
            strAutoUpdateHead = getResources().getString(R.string.C_setting_Auto_Update_H);
            strAutoUpdateContent = getResources().getString(R.string.C_setting_Auto_Update_C);
            strUpdatePeriodHead = getResources().getString(R.string.C_setting_Update_Period_H);
            strUpdatePeriodContent = getResources().getString(R.string.C_setting_Update_Period_C);
            straUpdatePeroid = getResources().getStringArray(R.array.C_setting_Update_Period_D);

            strHeadCat2 = getResources().getString(R.string.C_setting_Color);
            strConfirmHead = getResources().getString(
                    R.string.C_setting_Confirm_H);
            strConfirmContent = getResources().getString(
                    R.string.C_setting_Confirm_C);
            strBgColorHead = getResources().getString(
                    R.string.C_setting_Bg_Color_H);
            strBgColorContent = getResources().getString(
                    R.string.C_setting_Bg_Color_C);
            strBgHeadColorHead = getResources().getString(
                    R.string.C_setting_Bg_Head_Color_H);
            strBgHeadColorContent = getResources().getString(
                    R.string.C_setting_Bg_Head_Color_C);
            strBgWarnColorHead = getResources().getString(
                    R.string.C_setting_Bg_Warn_Color_H);
            strBgWarnColorContent = getResources().getString(
                    R.string.C_setting_Bg_Warn_Color_C);
            strMainTextColorHead = getResources().getString(
                    R.string.C_setting_Main_Text_Color_H);
            strMainTextColorContent = getResources().getString(
                    R.string.C_setting_Main_Text_Color_C);
            strOtherTextColorHead = getResources().getString(
                    R.string.C_setting_Other_Text_Color_H);
            strOtherTextColorContent = getResources().getString(
                    R.string.C_setting_Other_Text_Color_C);

            temp = getResources().getStringArray(R.array.C_DistrictName);
            for (int i = 0; i < temp.length; i++) {
                strLocationArray[i + 1] = temp[i];
            }

        }
        // Set outside the branches, so each language's own name shows the same whichever language
        // the screen uses.
        strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
        strLangArray[2] = getResources().getString(R.string.E_setting_English);

        // Starts at -1 so slot 0 holds "-1"; with NUMBER_OF_LANG at 2 the array becomes "-1", "0",
        // "1".
        for (int i = (0 - 1); i < NUMBER_OF_LANG; i++) {
            intaLangArray[i + 1] = Integer.toString(i);
        }

        // Uses temp from the chosen branch, giving "-1", "0" and so on up to one less than its
        // district count.
        for (int i = (-1); i < temp.length; i++) {
            intaLocationArray[i + 1] = Integer.toString(i);
        }
    }

    /**
     * Set the current display label for activity.
     */
    @SuppressWarnings("deprecation")
    private void setDisplayLang() {
        // Changes only labels and list entries, leaving keys and values as createPreferenceScreen
        // set them, so it can run again after a language change.
        pcFirstCat.setTitle(strHeadCat1);
        lpLang.setTitle(strLangHead);
        lpLang.setSummary(strLangContent);
        lpLang.setEntries(strLangArray);
        lpLocation.setTitle(strLocationHead);
        lpLocation.setSummary(strLocationContent);
        lpLocation.setEntries(strLocationArray);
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
