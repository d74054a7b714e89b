/*
 * Builds and runs the settings screen for one home-screen weather widget, identified by the widget
 * id in the launching intent, storing every value in the "HK_DISTRICT_WEATHER" shared preferences
 * under a base name plus that id. onCreate loads stored values with getCurrentPre, builds
 * localized label arrays with setDisplayLangString, then creates the preference tree. Listeners on
 * language, location, auto update and period commit each change at once and reload the fields
 * through getCurrentPre. A language change also rebuilds and reapplies every label. The back path
 * saves the remaining values, marks the widget as confirmed, returns RESULT_OK and either
 * schedules the update alarm or fires one refresh.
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

public class WidgetSetting51wf extends PreferenceActivity {

	/**
	 * Two selectable languages; the label and value arrays get one extra slot so index 0 can hold
	 * the system-language choice with value -1.
	 */
	private static final int NUMBER_OF_LANG = 2;

	/**
	 * Reassigned by every getCurrentPre call, so getCurrentPre must run before onBackPressed or
	 * any listener uses it.
	 */
	private SharedPreferences settings;
	private ListPreference lpLang, lpLocation, lpUpdatePeriod;
	private CheckBoxPreference cbpAutoUpdate;

	private CheckBoxPreference cbpConfirmSetting;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText, cppOtherText;
	private PreferenceCategory pcFirstCat;
	private PreferenceCategory pcSecondCat;

	private PreferenceScreen root;

	private String strLangHead, strLangContent, strLocationHead, strLocationContent, strAutoUpdateHead,
			strAutoUpdateContent, strUpdatePeriodHead, strUpdatePeriodContent, strConfirmHead, strConfirmContent,
			strBgColorHead, strBgColorContent, strBgHeadColorHead, strBgHeadColorContent, strBgWarnColorHead,
			strBgWarnColorContent, strMainTextColorHead, strMainTextColorContent, strOtherTextColorHead,
			strOtherTextColorContent, strHeadCat1, strHeadCat2;

	/**
	 * Parallel label and value arrays: slot 0 holds the automatic or system choice with value
	 * "-1", and slot k+1 holds value k.
	 */
	private String[] strLangArray, strLocationArray, intaLangArray, intaLocationArray, straUpdatePeroid;

	/**
	 * langId is -1 for the system language, 0 for Chinese and 1 for English, and districtId is -1
	 * for automatic location, as filled in by setDisplayLangString.
	 */
	private int langId, appWidgetId, districtId;

	/**
	 * Update interval in milliseconds; intUpdatePeriodId is the matching list index "0" to "7",
	 * derived from it in getCurrentPre.
	 */
	private int intUpdatePeriod;
	private String intUpdatePeriodId;
	private int preBgColor, preHeadBgColor, preWarnBgColor, preMainTextColor, preOtherTextColor;
	private boolean preConfirmSetting, autoUpdate, isUsingEng;

	/**
	 * Process-wide flag, set true in onCreate and false in onPause.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();
	private boolean pressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);

		super.onCreate(savedInstanceState);

		// Every preference key ends with this id, so it has to be read before anything else; the
		// launching intent must carry extras or getExtras() returns null here.
		appWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		// A cancelled result carrying the id is set first, so that the host gets a cancel unless
		// the back path later replaces it with RESULT_OK.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// Order matters: getCurrentPre sets isUsingEng and the stored values, setDisplayLangString
		// needs isUsingEng, and createPreferenceScreen needs both the arrays and the values.
		getCurrentPre();
		setDisplayLangString();
		setPreferenceScreen(createPreferenceScreen());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled here and then passed to super.onKeyDown as well, so onBackPressed may be
		// reached twice for one press; the pressed flag absorbs the second call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Save the settings only once, even if back is reported more than once
		if (!pressed) {
			// Language and location come from the fields, which the listeners keep current, while
			// the confirm checkbox and the five colors are read straight from their preferences.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("preLang" + appWidgetId, langId);
			editor.putInt("preLocation" + appWidgetId, districtId);
			editor.putBoolean("preConfirmSetting" + appWidgetId, cbpConfirmSetting.isChecked());
			editor.putInt("preBgColor" + appWidgetId, cppBg.getValue());
			editor.putInt("preBgHeadColor" + appWidgetId, cppHeadBg.getValue());
			editor.putInt("preBgWarnColor" + appWidgetId, cppWarnBg.getValue());
			editor.putInt("preMainTextColor" + appWidgetId, cppMainText.getValue());
			editor.putInt("preOtherTextColor" + appWidgetId, cppOtherText.getValue());
			editor.commit();

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			setResult(RESULT_OK, resultValue);

			// The same editor is reused after the first commit; this flag marks the widget as
			// configured for this id.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();

			// Stays -1 when auto update is off, and that -1 is what gets passed to setAlarm.
			int updateTime = -1;

			// With auto update on, the alarm gets the chosen interval; otherwise one refresh
			// broadcast for this widget is sent right away through a PendingIntent built by the
			// widget class.
			if (autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {
				PendingIntent updatepending = HKDistrictWeatherWidget51wf.makeControlPendingIntent(
						this,
						HKDistrictWeatherWidget51wf.ACTION_WIDGET_REFRESH,
						appWidgetId,
						null);
				try {
					updatepending.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}

			HKDistrictWeatherWidget51wf.setAlarm(this, appWidgetId, updateTime);

			// Set before finish so that a repeated back event skips the whole save block.
			pressed = true;

			finish();
		}

	}

	@Override
	protected void onPause() {

		// The activity finishes whenever it is paused, so leaving by home or another app ends it
		// without saving and keeps the cancelled result.
		isForeground.set(false);
		super.onPause();
		finish();
	}

	private PreferenceScreen createPreferenceScreen() {

		root = this.getPreferenceManager().createPreferenceScreen(this);

		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		lpLang = new ListPreference(this);
		// Values "-1", "0" and "1" come from setDisplayLangString, and setValue selects the entry
		// that matches the stored langId.
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang" + appWidgetId);
		lpLang.setValue(Integer.toString(langId));
		lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Commits the new language as an int, reloads the fields so isUsingEng follows it,
				// rebuilds the label arrays and pushes them onto the existing preferences, which
				// relabels the screen without recreating it.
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

		lpLocation = new ListPreference(this);
		lpLocation.setEntryValues(intaLocationArray);
		lpLocation.setKey("preLocation" + appWidgetId);
		lpLocation.setValue(Integer.toString(districtId));
		lpLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Location is stored as an int; getCurrentPre then refreshes districtId, which
				// onBackPressed saves again.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("preLocation" + appWidgetId, Integer.parseInt(newValue.toString()));
				editor.commit();

				getCurrentPre();

				return true;
			}

		});
		pcFirstCat.addPreference(lpLocation);

		lpUpdatePeriod = new ListPreference(this);

		cbpAutoUpdate = new CheckBoxPreference(this);
		cbpAutoUpdate.setChecked(autoUpdate);
		cbpAutoUpdate.setKey("preAutoUpdate" + appWidgetId);
		cbpAutoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// After the commit, getCurrentPre refreshes autoUpdate, and the period list is
				// enabled only while auto update is on.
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
		// Not persisted by the preference itself: the listener stores the interval in milliseconds
		// under this key, not the index string.
		lpUpdatePeriod.setPersistent(false);

		// Entry values are indexes into straUpdatePeroid, which supplies the visible labels.
		String[] intaUpdatePeriodArray = { "0", "1", "2", "3", "4", "5", "6", "7" };

		lpUpdatePeriod.setEntryValues(intaUpdatePeriodArray);
		lpUpdatePeriod.setValue(intUpdatePeriodId);
		lpUpdatePeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = settings.edit();

				// Map the selected entry index to the update interval in milliseconds
				switch (Integer.parseInt(newValue.toString())) {
					case 0:
						intUpdatePeriod = 1000 * 60 * 15;
						break;
					case 1:
						intUpdatePeriod = 1000 * 60 * 30;
						break;
					case 2:
						intUpdatePeriod = 1000 * 60 * 60;
						break;
					case 3:
						intUpdatePeriod = 1000 * 60 * 120;
						break;
					case 4:
						intUpdatePeriod = 1000 * 60 * 180;
						break;
					case 5:
						intUpdatePeriod = 1000 * 60 * 360;
						break;
					case 6:
						intUpdatePeriod = 1000 * 60 * 720;
						break;
					case 7:
						// 1000 * 60 * 1440 = 86,400,000 ms, one day, the largest value, which
						// still fits in an int.
						intUpdatePeriod = 1000 * 60 * 1440;
						break;
				}

				editor.putInt("preUpdatePeriod" + appWidgetId, intUpdatePeriod);
				editor.commit();

				// Reloading recomputes intUpdatePeriodId from the value just stored, keeping the
				// index and the milliseconds in step.
				getCurrentPre();

				return true;
			}

		});
		pcFirstCat.addPreference(lpUpdatePeriod);

		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);

		cbpConfirmSetting = new CheckBoxPreference(this);
		// Not persisted on change; its checked state is written only by onBackPressed.
		cbpConfirmSetting.setPersistent(false);
		cbpConfirmSetting.setChecked(preConfirmSetting);
		cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
		pcSecondCat.addPreference(cbpConfirmSetting);

		cppBg = new ColorPickerPreference(this);
		cppBg.setKey("preBgColor" + appWidgetId);
		cppBg.setAlphaSliderEnabled(true);
		// The picker starts from the stored color, or from the default chosen in getCurrentPre.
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

		// Runs last because setDisplayLang sets titles on every preference created above.
		setDisplayLang();

		return root;

	}

	private void getCurrentPre() {
		// Mode 0 is MODE_PRIVATE.
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		// Per-widget value, falling back to the app-wide setting
		langId = settings.getInt("preLang" + appWidgetId, settings.getInt("preLang", -1));

		// The fallback chain ends at -1, the automatic-location value.
		districtId = settings.getInt("preLocation" + appWidgetId, settings.getInt("preLocation", -1));
		// With no per-widget value, the widget class's WIDGET_UPDATE_INTERVAL is used.
		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId, HKDistrictWeatherWidget51wf.WIDGET_UPDATE_INTERVAL);

		// Reverses the listener's mapping, for example 7,200,000 ms gives "3"; a value matching no
		// case leaves intUpdatePeriodId unchanged, which is null on the first call.
		switch (intUpdatePeriod) {

			case 1000 * 60 * 15:
				intUpdatePeriodId = "0";
				break;
			case 1000 * 60 * 30:
				intUpdatePeriodId = "1";
				break;
			case 1000 * 60 * 60:
				intUpdatePeriodId = "2";
				break;
			case 1000 * 60 * 120:
				intUpdatePeriodId = "3";
				break;
			case 1000 * 60 * 180:
				intUpdatePeriodId = "4";
				break;
			case 1000 * 60 * 360:
				intUpdatePeriodId = "5";
				break;
			case 1000 * 60 * 720:
				intUpdatePeriodId = "6";
				break;
			case 1000 * 60 * 1440:
				intUpdatePeriodId = "7";
				break;

		}

		// Defaults used until a color has been saved for this widget.
		preBgColor = settings.getInt("preBgColor" + appWidgetId, getResources().getColor(R.color.Dark_Grey));
		preHeadBgColor = settings.getInt("preBgHeadColor" + appWidgetId, getResources().getColor(R.color.Dark_Grey));
		preWarnBgColor = settings.getInt("preBgWarnColor" + appWidgetId, Color.parseColor("#66FFFFFF"));
		preMainTextColor = settings.getInt("preMainTextColor" + appWidgetId, Color.WHITE);
		preOtherTextColor = settings.getInt("preOtherTextColor" + appWidgetId, Color.parseColor("#D9D9D9"));
		preConfirmSetting = settings.getBoolean("preConfirmSetting" + appWidgetId, false);
		// Auto update counts as on until it is turned off for this widget.
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId, true);

		// English is used for langId 1, or for any other value when the default locale string
		// starts with "en", as with "en_US".
		if (langId == 0) {
            isUsingEng = false;
        } else if (langId == 1) {
            isUsingEng = true;
        } else {
            isUsingEng = Locale.getDefault().toString().startsWith("en");
        }
	}

	private void setDisplayLangString() {

		// The English district names are loaded only to size the location arrays, so the sizes
		// assume the Chinese district array has the same length.
		String[] temp = getResources().getStringArray(R.array.E_DistrictName);
		strLangArray = new String[NUMBER_OF_LANG + 1];
		intaLangArray = new String[NUMBER_OF_LANG + 1];
		strLocationArray = new String[temp.length + 1];
		intaLocationArray = new String[temp.length + 1];

		int i;

		if (isUsingEng) {
			strHeadCat1 = getResources().getString(R.string.E_setting_function);
			strLangHead = getResources().getString(R.string.E_setting_Lang_H);
			strLangContent = getResources().getString(R.string.C_setting_Lang_C);
			strLocationHead = getResources().getString(R.string.E_setting_Location_H);
			strLocationContent = getResources().getString(R.string.E_setting_Location_C);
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

			for (i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}

		} else {
			strHeadCat1 = getResources().getString(R.string.C_setting_function);
			strLangHead = getResources().getString(R.string.C_setting_Lang_H);
			strLangContent = getResources().getString(R.string.E_setting_Lang_C);
			strLocationHead = getResources().getString(R.string.C_setting_Location_H);
			strLocationContent = getResources().getString(R.string.C_setting_Location_C);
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

			for (i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}

		}

		// Both language names are set the same way in either display language: slot 1 is Chinese
		// (value "0") and slot 2 is English (value "1").
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);

		// Produces "-1", "0" and "1", the langId values checked in getCurrentPre.
		for (i = -1; i < NUMBER_OF_LANG; i++) {
			intaLangArray[i + 1] = Integer.toString(i);
		}

		// Uses the district array just loaded; with three districts the values would be "-1", "0",
		// "1" and "2", matching slots 0 to 3 of strLocationArray.
		for (i = -1; i < temp.length; i++) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

	}

	/**
	 * Copies the current strings onto preferences that already exist, so it must not run before
	 * createPreferenceScreen has created them; the language listener calls it again after each
	 * change.
	 */
	private void setDisplayLang() {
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
