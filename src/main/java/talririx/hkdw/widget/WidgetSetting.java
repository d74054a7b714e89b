/*
 * Shows and saves the per-widget settings screen that an app widget host opens when a weather
 * widget is placed or reconfigured. onCreate first sets a cancelled result, then loads stored
 * values (getCurrentPre), builds localized labels (setDisplayLangString) and builds the preference
 * tree (createPreferenceScreen), which labels itself through setDisplayLang. Most list and
 * checkbox changes are written to the "HK_DISTRICT_WEATHER" preferences as they happen. Colours
 * and the confirm flag are written only when Back is pressed, which also sets an OK result and
 * schedules or triggers the widget refresh. Every preference key ends with the widget id, so each
 * widget instance keeps its own settings.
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

public class WidgetSetting extends PreferenceActivity {

	/**
	 * Set to true in onCreate and false in onPause, so other code can tell whether this settings
	 * screen is currently showing.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();

	/**
	 * Number of fixed languages (Chinese and English); the language list holds one more entry, the
	 * "system language" choice at index 0.
	 */
	private static final int NUMBER_OF_LANG = 2;

	private boolean isUsingEng;

	private PreferenceScreen root;

	/**
	 * Guards onBackPressed so the save and alarm steps run at most once, even if Back reaches it
	 * by more than one path.
	 */
	private boolean pressed = false;

	private PreferenceCategory pcFirstCat, pcSecondCat;

	private ListPreference lpLang, lpLocation, lpUpdatePeriod;

	private ColorPickerPreference cppBg, cppHeadBg, cppMainText, cppOtherText;

	private CheckBoxPreference cbpAutoUpdate, cbpConfirmSetting;

	private SharedPreferences settings;

	/**
	 * intUpdatePeriod is in milliseconds; langId and districtId use -1 for "system language" and
	 * "automatic location".
	 */
	private int appWidgetId, langId, districtId, intUpdatePeriod;

	/**
	 * The list index "0" to "7" of intUpdatePeriod, as a string, used to preselect lpUpdatePeriod.
	 */
	private String intUpdatePeriodId;

	private int preBgColor, preHeadBgColor, preMainTextColor, preOtherTextColor;

	private boolean preConfirmSetting, autoUpdate;

	private String strHeadCat1, strHeadCat2, strLangHead, strLangContent,
			strLocationHead, strLocationContent, strAutoUpdateHead,
			strAutoUpdateContent, strUpdatePeriodHead, strUpdatePeriodContent,
			strConfirmHead, strConfirmContent, strBgColorHead,
			strBgColorContent, strBgHeadColorHead, strBgHeadColorContent,
			strMainTextColorHead, strMainTextColorContent,
			strOtherTextColorHead, strOtherTextColorContent;

	private String[] straUpdatePeroid;

	private String[] strLocationArray, strLangArray;

	/**
	 * Entry values matching strLangArray and strLocationArray position by position: "-1" for the
	 * automatic entry at index 0, then "0", "1", and so on.
	 */
	private String[] intaLocationArray, intaLangArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);
		super.onCreate(savedInstanceState);

		appWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		// A cancelled result carrying the widget id is set before anything else, so leaving
		// without pressing Back tells the widget host the configuration was not completed.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// Order matters: getCurrentPre sets isUsingEng, which setDisplayLangString needs to choose
		// strings, and createPreferenceScreen needs both the stored values and the strings.
		getCurrentPre();
		setDisplayLangString();
		setPreferenceScreen(createPreferenceScreen());

		Intent launchIntent = getIntent();
		appWidgetId = launchIntent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		// Back is handled here before the default handling; the pressed flag keeps the save from
		// running twice if onBackPressed is reached again.
		if( keyCode == KeyEvent.KEYCODE_BACK  )
			onBackPressed();
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		// Lang and location are written again from the fields, and the confirm flag and the four
		// colours are written here for the first time, because their preferences are not saved by
		// listeners.
		if (!this.pressed) {
			Editor editor = this.settings.edit();
			editor.putInt("preLang" + this.appWidgetId, this.langId);
			editor.putInt("preLocation" + this.appWidgetId, this.districtId);
			editor.putBoolean("preConfirmSetting" + this.appWidgetId,
					this.cbpConfirmSetting.isChecked());
			editor.putInt("preBgColor" + this.appWidgetId,
					this.cppBg.getValue());
			editor.putInt("preBgHeadColor" + this.appWidgetId,
					this.cppHeadBg.getValue());
			editor.putInt("preMainTextColor" + this.appWidgetId,
					this.cppMainText.getValue());
			editor.putInt("preOtherTextColor" + this.appWidgetId,
					this.cppOtherText.getValue());
			editor.commit();

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Replaces the cancelled result set in onCreate, so the host keeps the widget.
			setResult(RESULT_OK, resultValue);
			// -1 is passed to setAlarm when auto update is off; otherwise the alarm uses the
			// stored period in milliseconds.
			int updateTime = -1;
			
			// Reuses the same editor after the first commit; this second commit adds the flag
			// marking this widget id as configured.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();
			
			if(autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {
			    //Create the update Intent
			    PendingIntent updatepending = HKDistrictWeatherWidget.makeControlPendingIntent(this, HKDistrictWeatherWidget.ACTION_WIDGET_REFRESH, appWidgetId);
			      
			      //Send the Pending Intent
			    try{   
			    	updatepending.send();
			    }
			    catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
			    }
			}		
			HKDistrictWeatherWidget.setAlarm(this, appWidgetId, updateTime);	
			
			// Set before finish so a later Back or key event does nothing.
			this.pressed = true;
			finish();
		}
	}

	/**
	 * The screen is finished whenever it loses the foreground, so settings are only saved if Back
	 * was pressed first; otherwise the cancelled result from onCreate stands.
	 */
	protected void onPause() {
		isForeground.set(false);
		super.onPause();
		finish();
	}

	/**
	 * Builds two categories: language, location and update settings in the first, and the confirm
	 * flag plus four colour pickers in the second. Each key is the stored name plus the widget id.
	 * Labels are applied at the end by setDisplayLang, so the fields it touches must all exist
	 * before that call.
	 */
	private PreferenceScreen createPreferenceScreen() {
		this.root = getPreferenceManager().createPreferenceScreen(this);

		this.pcFirstCat = new PreferenceCategory(this);
		this.root.addPreference(this.pcFirstCat);

		this.lpLang = new ListPreference(this);
		this.lpLang.setEntryValues(this.intaLangArray);
		this.lpLang.setKey("preLang" + this.appWidgetId);
		// The list value is the string form of langId, so -1 (system language) selects the first
		// entry, whose value is "-1".
		this.lpLang.setValue(Integer.toString(this.langId));
		this.lpLang
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Stores the choice as an int, then reloads state and rebuilds all labels,
						// so switching language relabels the open screen at once without
						// recreating it.
						Editor editor = WidgetSetting.this.settings.edit();
						editor.putInt("preLang" + WidgetSetting.this.appWidgetId,
								Integer.parseInt(newValue.toString()));
						editor.commit();
						WidgetSetting.this.getCurrentPre();
						WidgetSetting.this.setDisplayLangString();
						WidgetSetting.this.setDisplayLang();
						return true;
					}
				});
		this.pcFirstCat.addPreference(this.lpLang);

		this.lpLocation = new ListPreference(this);
		this.lpLocation.setEntryValues(this.intaLocationArray);
		this.lpLocation.setKey("preLocation" + this.appWidgetId);
		this.lpLocation.setValue(Integer.toString(this.districtId));
		this.lpLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = WidgetSetting.this.settings.edit();
						editor.putInt("preLocation" + WidgetSetting.this.appWidgetId, Integer.parseInt(newValue.toString()));
						editor.commit();
						// Reloading keeps districtId in step with the stored value that
						// onBackPressed writes back later.
						WidgetSetting.this.getCurrentPre();
						return true;
					}
				});
		this.pcFirstCat.addPreference(this.lpLocation);

		this.lpUpdatePeriod = new ListPreference(this);
		this.cbpAutoUpdate = new CheckBoxPreference(this);
		this.cbpAutoUpdate.setChecked(this.autoUpdate);
		this.cbpAutoUpdate.setKey("preAutoUpdate" + this.appWidgetId);
		this.cbpAutoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = WidgetSetting.this.settings.edit();
						editor.putBoolean("preAutoUpdate"
								+ WidgetSetting.this.appWidgetId,
								Boolean.parseBoolean(newValue.toString()));
						editor.commit();
						WidgetSetting.this.getCurrentPre();
						// The period list is usable only while auto update is on; the field refers
						// to whichever period list is current when the box is changed.
						WidgetSetting.this.lpUpdatePeriod
								.setEnabled(WidgetSetting.this.autoUpdate);
						return true;
					}
				});
		this.pcFirstCat.addPreference(this.cbpAutoUpdate);

		this.lpUpdatePeriod = new ListPreference(this);
		this.lpUpdatePeriod.setEnabled(this.autoUpdate);
		this.lpUpdatePeriod
				.setKey("preUpdatePeriod" + this.appWidgetId);
		// Not persistent: the listener stores the period as an int number of milliseconds, not the
		// list's string index.
		this.lpUpdatePeriod.setPersistent(false);
		final String[] updatePeriodValues = { "0", "1", "2", "3", "4", "5",
				"6", "7" };
		this.lpUpdatePeriod.setEntryValues(updatePeriodValues);
		this.lpUpdatePeriod.setValue(this.intUpdatePeriodId);
		this.lpUpdatePeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = WidgetSetting.this.settings.edit();
						
						// Maps the list index to a period in milliseconds, from 15 minutes up to
						// 24 hours; for example "2" gives 3600000, one hour. An index outside 0 to
						// 7 leaves the previous period unchanged.
						switch (Integer.parseInt(newValue.toString())) {
						case 0:
							WidgetSetting.this.intUpdatePeriod = 900000;
							break;
						case 1:
							WidgetSetting.this.intUpdatePeriod = 1800000;
							break;
						case 2:
							WidgetSetting.this.intUpdatePeriod = 3600000;
							break;
						case 3:
							WidgetSetting.this.intUpdatePeriod = 7200000;
							break;
						case 4:
							WidgetSetting.this.intUpdatePeriod = 10800000;
							break;
						case 5:
							WidgetSetting.this.intUpdatePeriod = 21600000;
							break;
						case 6:
							WidgetSetting.this.intUpdatePeriod = 43200000;
							break;
						case 7:
							WidgetSetting.this.intUpdatePeriod = 86400000;
							break;
						}

						editor.putInt("preUpdatePeriod"
								+ WidgetSetting.this.appWidgetId,
								WidgetSetting.this.intUpdatePeriod);
						editor.commit();
						WidgetSetting.this.getCurrentPre();
						return true;
					}
				});
		this.pcFirstCat.addPreference(this.lpUpdatePeriod);

		this.pcSecondCat = new PreferenceCategory(this);
		this.root.addPreference(this.pcSecondCat);

		this.cbpConfirmSetting = new CheckBoxPreference(this);
		// Not persistent; its checked state is read and stored by onBackPressed.
		this.cbpConfirmSetting.setPersistent(false);
		this.cbpConfirmSetting.setChecked(this.preConfirmSetting);
		this.cbpConfirmSetting.setKey("preConfirmSetting"
				+ this.appWidgetId);
		this.pcSecondCat.addPreference(this.cbpConfirmSetting);

		this.cppBg = new ColorPickerPreference(this);
		this.cppBg.setKey("preBgColor" + this.appWidgetId);
		this.cppBg.setAlphaSliderEnabled(true);
		// Each picker starts from the colour currently stored for this widget; the chosen values
		// are read with getValue on Back.
		this.cppBg.mDefaultValue = this.preBgColor;
		this.pcSecondCat.addPreference(this.cppBg);

		this.cppHeadBg = new ColorPickerPreference(this);
		this.cppHeadBg.setKey("preBgHeadColor" + this.appWidgetId);
		this.cppHeadBg.setAlphaSliderEnabled(true);
		this.cppHeadBg.mDefaultValue = this.preHeadBgColor;
		this.pcSecondCat.addPreference(this.cppHeadBg);

		this.cppMainText = new ColorPickerPreference(this);
		this.cppMainText.setKey("preMainTextColor"
				+ this.appWidgetId);
		this.cppMainText.setAlphaSliderEnabled(true);
		this.cppMainText.mDefaultValue = this.preMainTextColor;
		this.pcSecondCat.addPreference(this.cppMainText);

		this.cppOtherText = new ColorPickerPreference(this);
		this.cppOtherText.setKey("preOtherTextColor"
				+ this.appWidgetId);
		this.cppOtherText.setAlphaSliderEnabled(true);
		this.cppOtherText.mDefaultValue = this.preOtherTextColor;
		this.pcSecondCat.addPreference(this.cppOtherText);

		setDisplayLang();
		return this.root;
	}

	/**
	 * Reloads every setting for this widget into the fields, and is called again by several
	 * listeners after they commit. Language and location first try the per-widget key, then a
	 * shared key without the id, then -1.
	 */
	private void getCurrentPre() {
		this.settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		this.langId = this.settings.getInt("preLang" + this.appWidgetId, this.settings.getInt("preLang", -1));
		this.districtId = this.settings.getInt("preLocation"
				+ this.appWidgetId, this.settings.getInt("preLocation", -1));
		// Auto update defaults to on for a widget with no stored value.
		this.autoUpdate = this.settings.getBoolean("preAutoUpdate"
				+ this.appWidgetId, true);
		this.intUpdatePeriod = this.settings.getInt("preUpdatePeriod"
				+ this.appWidgetId, HKDistrictWeatherWidget41c.WIDGET_UPDATE_INTERVAL);
		
		// Reverse of the mapping in the period listener; for example 7200000 gives "3". A stored
		// period not in the eight values leaves intUpdatePeriodId as it was, which is null on the
		// first load.
		switch (this.intUpdatePeriod) {
		case 900000:
			this.intUpdatePeriodId = "0";
			break;
		case 1800000:
			this.intUpdatePeriodId = "1";
			break;
		case 3600000:
			this.intUpdatePeriodId = "2";
			break;
		case 7200000:
			this.intUpdatePeriodId = "3";
			break;
		case 10800000:
			this.intUpdatePeriodId = "4";
			break;
		case 21600000:
			this.intUpdatePeriodId = "5";
			break;
		case 43200000:
			this.intUpdatePeriodId = "6";
			break;
		case 86400000:
			this.intUpdatePeriodId = "7";
			break;
		}

		this.preBgColor = this.settings.getInt("preBgColor"
				+ this.appWidgetId, getResources().getColor(R.color.Dark_Grey));
		this.preHeadBgColor = this.settings.getInt("preBgHeadColor"
				+ this.appWidgetId, getResources().getColor(R.color.Dark_Grey));
		this.preMainTextColor = this.settings.getInt("preMainTextColor"
				+ this.appWidgetId, Color.WHITE);
		this.preOtherTextColor = this.settings.getInt("preOtherTextColor"
				+ this.appWidgetId, Color.parseColor("#D9D9D9"));
		this.preConfirmSetting = this.settings.getBoolean("preConfirmSetting"
				+ this.appWidgetId, false);

		// 0 means Chinese and 1 means English; any other value, including the -1 default, follows
		// the device locale and picks English when it starts with "en".
		if (this.langId == 0) {
			this.isUsingEng = false;
		} else if (this.langId == 1) {
			this.isUsingEng = true;
		} else {
			this.isUsingEng = Locale.getDefault().toString().startsWith("en");
		}
	}

	/**
	 * Fills the label strings from the English or Chinese resources depending on isUsingEng, and
	 * builds the parallel label and value arrays for the language and location lists. It must run
	 * after getCurrentPre, and setDisplayLang must follow to show the result.
	 */
	private void setDisplayLangString() {
		String[] temp = getResources()
				.getStringArray(R.array.E_DistrictName);
		this.strLangArray = new String[NUMBER_OF_LANG + 1];
		this.intaLangArray = new String[NUMBER_OF_LANG + 1];
		// Location arrays get one extra slot for the automatic-location entry at index 0; sizes
		// come from the English district array.
		this.strLocationArray = new String[temp.length + 1];
		this.intaLocationArray = new String[temp.length + 1];

		if (this.isUsingEng) {
			this.strHeadCat1 = getResources().getString(
					R.string.E_menu_Settings);
			this.strLangHead = getResources().getString(
					R.string.E_setting_Lang_H);
			this.strLangContent = getResources().getString(
					R.string.C_setting_Lang_C);
			this.strLocationHead = getResources().getString(
					R.string.E_setting_Location_H);
			this.strLocationContent = getResources().getString(
					R.string.E_setting_Location_C);
			this.strLangArray[0] = getResources().getString(
					R.string.E_setting_SystemLanguage);
			this.strLocationArray[0] = getResources().getString(
					R.string.E_setting_Auto_Location);
			this.strAutoUpdateHead = getResources().getString(
					R.string.E_setting_Auto_Update_H);
			this.strAutoUpdateContent = getResources().getString(
					R.string.E_setting_Auto_Update_C);
			this.strUpdatePeriodHead = getResources().getString(
					R.string.E_setting_Update_Period_H);
			this.strUpdatePeriodContent = getResources().getString(
					R.string.E_setting_Update_Period_C);
			this.straUpdatePeroid = getResources().getStringArray(
					R.array.E_setting_Update_Period_D);
			this.strHeadCat2 = getResources().getString(
					R.string.E_setting_Color);
			this.strConfirmHead = getResources().getString(
					R.string.E_setting_Confirm_H);
			this.strConfirmContent = getResources().getString(
					R.string.E_setting_Confirm_C);
			this.strBgColorHead = getResources().getString(
					R.string.E_setting_Bg_Color_H);
			this.strBgColorContent = getResources().getString(
					R.string.E_setting_Bg_Color_C);
			this.strBgHeadColorHead = getResources().getString(
					R.string.E_setting_Bg_Head_Color_H);
			this.strBgHeadColorContent = getResources().getString(
					R.string.E_setting_Bg_Head_Color_C);
			this.strMainTextColorHead = getResources().getString(
					R.string.E_setting_Main_Text_Color_H);
			this.strMainTextColorContent = getResources().getString(
					R.string.E_setting_Main_Text_Color_C);
			this.strOtherTextColorHead = getResources().getString(
					R.string.E_setting_Other_Text_Color_H);
			this.strOtherTextColorContent = getResources().getString(
					R.string.E_setting_Other_Text_Color_C);
			temp = getResources().getStringArray(
					R.array.E_DistrictName);
			for (int i = 0; i < temp.length; ++i) {
				// District names are shifted by one so index 0 stays the automatic entry.
				this.strLocationArray[i + 1] = temp[i];
			}
		} else {
			this.strHeadCat1 = getResources().getString(
					R.string.C_menu_Settings);
			this.strLangHead = getResources().getString(
					R.string.C_setting_Lang_H);
			this.strLangContent = getResources().getString(
					R.string.E_setting_Lang_C);
			this.strLocationHead = getResources().getString(
					R.string.C_setting_Location_H);
			this.strLocationContent = getResources().getString(
					R.string.C_setting_Location_C);
			this.strLangArray[0] = getResources().getString(
					R.string.C_setting_SystemLanguage);
			this.strLocationArray[0] = getResources().getString(
					R.string.C_setting_Auto_Location);
			this.strAutoUpdateHead = getResources().getString(
					R.string.C_setting_Auto_Update_H);
			this.strAutoUpdateContent = getResources().getString(
					R.string.C_setting_Auto_Update_C);
			this.strUpdatePeriodHead = getResources().getString(
					R.string.C_setting_Update_Period_H);
			this.strUpdatePeriodContent = getResources().getString(
					R.string.C_setting_Update_Period_C);
			this.straUpdatePeroid = getResources().getStringArray(
					R.array.C_setting_Update_Period_D);
			this.strHeadCat2 = getResources().getString(
					R.string.C_setting_Color);
			this.strConfirmHead = getResources().getString(
					R.string.C_setting_Confirm_H);
			this.strConfirmContent = getResources().getString(
					R.string.C_setting_Confirm_C);
			this.strBgColorHead = getResources().getString(
					R.string.C_setting_Bg_Color_H);
			this.strBgColorContent = getResources().getString(
					R.string.C_setting_Bg_Color_C);
			this.strBgHeadColorHead = getResources().getString(
					R.string.C_setting_Bg_Head_Color_H);
			this.strBgHeadColorContent = getResources().getString(
					R.string.C_setting_Bg_Head_Color_C);
			this.strMainTextColorHead = getResources().getString(
					R.string.C_setting_Main_Text_Color_H);
			this.strMainTextColorContent = getResources().getString(
					R.string.C_setting_Main_Text_Color_C);
			this.strOtherTextColorHead = getResources().getString(
					R.string.C_setting_Other_Text_Color_H);
			this.strOtherTextColorContent = getResources().getString(
					R.string.C_setting_Other_Text_Color_C);
			temp = getResources().getStringArray(
					R.array.C_DistrictName);
			for (int i = 0; i < temp.length; ++i) {
				this.strLocationArray[i + 1] = temp[i];
			}
		}
		// Entries 1 and 2 are the same Chinese and English labels in either interface language, so
		// each language is shown under its own name.
		this.strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		this.strLangArray[2] = getResources().getString(
				R.string.E_setting_English);
		// Produces values "-1", "0", "1" for indexes 0 to 2, matching the langId meanings used in
		// getCurrentPre.
		for (int i = -1; i < NUMBER_OF_LANG; ++i)
			this.intaLangArray[i + 1] = Integer.toString(i);
		// With three district names, for example, this gives values "-1", "0", "1", "2", so a
		// chosen district's value is its index in the district array.
		for (int i = -1; i < temp.length; ++i) {
			this.intaLocationArray[i + 1] = Integer.toString(i);
		}
	}

	/**
	 * Copies the current label strings onto the already built preferences; it is called once while
	 * building the screen and again after each language change.
	 */
	private void setDisplayLang() {
		this.pcFirstCat.setTitle(this.strHeadCat1);
		this.lpLang.setTitle(this.strLangHead);
		this.lpLang.setSummary(this.strLangContent);
		this.lpLang.setEntries(this.strLangArray);
		this.lpLocation.setTitle(this.strLocationHead);
		this.lpLocation.setSummary(this.strLocationContent);
		this.lpLocation.setEntries(this.strLocationArray);
		this.cbpAutoUpdate.setTitle(this.strAutoUpdateHead);
		this.cbpAutoUpdate.setSummary(this.strAutoUpdateContent);
		this.lpUpdatePeriod.setEntries(this.straUpdatePeroid);
		this.lpUpdatePeriod.setTitle(this.strUpdatePeriodHead);
		this.lpUpdatePeriod.setSummary(this.strUpdatePeriodContent);
		this.pcSecondCat.setTitle(this.strHeadCat2);
		this.cbpConfirmSetting.setTitle(this.strConfirmHead);
		this.cbpConfirmSetting.setSummary(this.strConfirmContent);
		this.cppBg.setTitle(this.strBgColorHead);
		this.cppBg.setSummary(this.strBgColorContent);
		this.cppHeadBg.setTitle(this.strBgHeadColorHead);
		this.cppHeadBg.setSummary(this.strBgHeadColorContent);
		this.cppMainText.setTitle(this.strMainTextColorHead);
		this.cppMainText.setSummary(this.strMainTextColorContent);
		this.cppOtherText.setTitle(this.strOtherTextColorHead);
		this.cppOtherText.setSummary(this.strOtherTextColorContent);
	}
}
