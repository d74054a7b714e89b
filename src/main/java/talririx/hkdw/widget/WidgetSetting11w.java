/*
 * Runs the setup screen for one home-screen widget instance, offering language, district,
 * auto-update and update period. On create it reads this widget's values from the
 * "HK_DISTRICT_WEATHER" shared preferences, builds label arrays in the chosen language, and then
 * builds the preference screen. The calls must run in that order, because each step reads fields
 * the step before sets. Each change listener writes one key ending in the widget id and then
 * reloads every field through getCurrentPre. Pressing back saves the choices, marks the widget
 * confirmed, returns RESULT_OK, and then either schedules an alarm or sends a one-off refresh.
 */
package talririx.hkdw.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import talririx.android.apps.hkdistictweather.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class WidgetSetting11w extends PreferenceActivity {

	/*
	 * setting pre-setting
	 */
	private ListPreference lpLang;
	private ListPreference lpLocation;
	private CheckBoxPreference cbpAutoUpdate;
	private ListPreference lpUpdatePeriod;

	/*
	 *	the appWidgetId
	 */
	private int appWidgetId;
	/*
	 *	the update period id
	 */
	private String intUpdatePeriodId;

	/*
	 *	share preference file
	 */
	private SharedPreferences settings;

	/*
	 *	the settings category
	 */
	private PreferenceCategory pcFirstCat;
	/**
	 * Bounds the loop that builds the language entry values, so it produces "-1", "0" and "1".
	 */
	private static final int NUMBER_OF_LANG = 2;

	/*
	 *	the store the current preference
	 */
	private int langId, districtId;
	private boolean autoUpdate;
	private int intUpdatePeriod;
	private boolean isUsingEng;

	/*
	 *	the display String and ID
	 */
	private String strHeadCat1, strLangHead, strLangContent, strLocationHead, strLocationContent, strAutoUpdateHead, strAutoUpdateContent;
	private String strUpdatePeriodHead, strUpdatePeriodContent;
	private String[] strLangArray, strLocationArray, straUpdatePeroid;
	/**
	 * Entry values as strings, parallel to strLangArray and strLocationArray: index k holds the id
	 * k-1.
	 */
	private String[] intaLangArray, intaLocationArray;
	private PreferenceScreen root;

	// use to stop pressing back twice
	private boolean pressed = false;

	/**
	 * Set true in onCreate and false in onPause; it is static, so it can be read without an
	 * instance.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isForeground.set(true);
		super.onCreate(savedInstanceState);

		// get the appWidgetId
		appWidgetId = this.getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// The cancelled result is set first, so any exit other than the back path reports
		// RESULT_CANCELED with this widget id.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		setResult(RESULT_CANCELED, cancelResultValue);

		// getting the widget preference vs default preference
		getCurrentPre();

		// setting / getting currently using languages
		setDisplayLangString();

		// display the preference screen
		setPreferenceScreen(createPreferenceScreen());

		// to get the intent which start this activity and extract
		// the widget ID from the intent.
		Intent intent = getIntent();
		appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

	}

	/**
	 * Treat the back key as confirming the widget settings
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is handled here, and then it is passed on to super as well, so onBackPressed can be
		// reached more than once for one press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		// The flag makes every call after the first do nothing, so the save, the alarm and finish
		// run once only.
		if (!pressed) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("preLang" + appWidgetId, langId);
			editor.putInt("preLocation" + appWidgetId, districtId);
			editor.commit();

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);

			// The same editor is reused, so this second commit writes only the confirmation flag
			// that was added after the first commit.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();

			// set default update period
			int updateTime = -1;
			// With auto-update on, the stored period in milliseconds goes to setAlarm. With it
			// off, the period stays -1 and a refresh intent is sent at once instead.
			if (autoUpdate == true) {
				updateTime = intUpdatePeriod;
			} else {
				PendingIntent updatepending = HKDistrictWeatherWidget11w.makeControlPendingIntent(this, HKDistrictWeatherWidget11w.ACTION_WIDGET_REFRESH, appWidgetId);

				try {
					updatepending.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}

			// Called in both cases; when auto-update is off it receives -1.
			HKDistrictWeatherWidget11w.setAlarm(this, appWidgetId, updateTime);

			pressed = true;
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Finishing on pause ends the screen whenever it loses focus, and the result then stays
		// cancelled unless the back path already ran.
		isForeground.set(false);
		super.onPause();
		finish();
	}

	/**
	 * Create a Preference Screen, all the setting are create through GUI in
	 * this Method
	 * 
	 * @return root -> Preference Screen
	 */
	private PreferenceScreen createPreferenceScreen() {
		// root preference screen
		root = getPreferenceManager().createPreferenceScreen(this);

		// category
		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		// list view of Language
		// -1 : system default, 0 : chinese , 1: english
		lpLang = new ListPreference(this);
		// Holds "-1", "0" and "1" from setDisplayLangString; the visible entries are attached
		// later by setDisplayLang.
		lpLang.setEntryValues(intaLangArray);

		lpLang.setKey("preLang" + appWidgetId);
		// Preselects the current id; for example, langId -1 becomes "-1", which matches the first
		// entry, system language.
		lpLang.setValue(Integer.toString(langId));
		lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {

				SharedPreferences.Editor editor = settings.edit();

				// The value arrives as a string and is stored as an int in the widget's own file.
				editor.putInt("preLang" + appWidgetId, Integer.parseInt(newValue.toString()));
				editor.commit();

				// Reloading updates isUsingEng, so the two calls below relabel the whole screen in
				// the new language at once.
				getCurrentPre();

				setDisplayLangString();
				setDisplayLang();

				return true;
			}

		});
		pcFirstCat.addPreference(lpLang);

		// list view of location
		lpLocation = new ListPreference(this);
		lpLocation.setEntryValues(intaLocationArray);

		lpLocation.setKey("preLocation" + appWidgetId);
		lpLocation.setValue(Integer.toString(districtId));
		lpLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {

				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("preLocation" + appWidgetId, Integer.parseInt(newValue.toString()));
				editor.commit();

				// Refreshes districtId, which onBackPressed later saves.
				getCurrentPre();

				return true;
			}

		});

		pcFirstCat.addPreference(lpLocation);

		// list view of autoUpdate components
		lpUpdatePeriod = new ListPreference(this);
		// list view of autoUpdate
		cbpAutoUpdate = new CheckBoxPreference(this);

		cbpAutoUpdate.setChecked(autoUpdate);

		cbpAutoUpdate.setKey("preAutoUpdate" + appWidgetId);
		cbpAutoUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				SharedPreferences.Editor editor = settings.edit();

				editor.putBoolean("preAutoUpdate" + appWidgetId, Boolean.parseBoolean(newValue.toString()));
				editor.commit();

				getCurrentPre();

				// The field is read when the box changes, so this toggles the update-period list
				// that is assigned further down.
				lpUpdatePeriod.setEnabled(autoUpdate);

				return true;
			}
		});
		pcFirstCat.addPreference(cbpAutoUpdate);

		// list view of timeUpdate
		lpUpdatePeriod = new ListPreference(this);
		// The period list can only be picked while auto-update is on.
		lpUpdatePeriod.setEnabled(autoUpdate);
		lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
		// Not persisted by the preference itself; the listener stores the period in milliseconds
		// rather than the index.
		lpUpdatePeriod.setPersistent(false);

		// Indices 0 to 7, mapped to milliseconds by the switch in the listener below and back
		// again in getCurrentPre.
		String[] updatePeriodValues = { "0", "1", "2", "3", "4", "5", "6", "7" };
		lpUpdatePeriod.setEntryValues(updatePeriodValues);
		lpUpdatePeriod.setValue(intUpdatePeriodId);

		lpUpdatePeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				SharedPreferences.Editor editor = settings.edit();

				// period in milliseconds
				switch (Integer.parseInt(newValue.toString())) {
				// For example, choosing "3" stores 7200000 ms, which is two hours. An index
				// outside 0 to 7 leaves the previous period in place.
				case 0:
					intUpdatePeriod = 900000;

					break;
				case 1:
					intUpdatePeriod = 1800000;

					break;
				case 2:
					intUpdatePeriod = 3600000;

					break;
				case 3:
					intUpdatePeriod = 7200000;

					break;
				case 4:
					intUpdatePeriod = 10800000;

					break;
				case 5:
					intUpdatePeriod = 21600000;

					break;
				case 6:
					intUpdatePeriod = 43200000;

					break;
				case 7:
					intUpdatePeriod = 86400000;

					break;
				}

				editor.putInt("preUpdatePeriod" + appWidgetId, intUpdatePeriod);
				editor.commit();

				getCurrentPre();

				return true;
			}
		});

		pcFirstCat.addPreference(lpUpdatePeriod);

		// Labels are applied only here, after all four preferences exist, because setDisplayLang
		// touches each of them.
		setDisplayLang();

		return root;
	}

	/**
	 * get the widget preference vs default preference
	 */
	private void getCurrentPre() {
		// opening from file
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", MODE_PRIVATE);

		/*
		 * check for language preference 0 -> Chinese 1 -> English
		 * otherwise -> default system language
		 */
		langId = settings.getInt("preLang" + appWidgetId, settings.getInt("preLang", -1));
		// The widget's own key is tried first, then the global key, then -1. For example, widget 5
		// with no "preLang5" but a global "preLang" of 1 gets English.
		districtId = settings.getInt("preLocation" + appWidgetId, settings.getInt("preLocation", -1));
		// Auto-update defaults to on for a widget that has never saved it.
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId, true);
		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId, HKDistrictWeatherWidget41c.WIDGET_UPDATE_INTERVAL);

		// Turns the stored milliseconds back into the list index. A value not listed leaves
		// intUpdatePeriodId unchanged, which is null before any match.
		switch (intUpdatePeriod) {
		case 900000:
			intUpdatePeriodId = "0";
			break;
		case 1800000:
			intUpdatePeriodId = "1";
			break;
		case 3600000:
			intUpdatePeriodId = "2";
			break;
		case 7200000:
			intUpdatePeriodId = "3";
			break;
		case 10800000:
			intUpdatePeriodId = "4";
			break;
		case 21600000:
			intUpdatePeriodId = "5";
			break;
		case 43200000:
			intUpdatePeriodId = "6";
			break;
		case 86400000:
			intUpdatePeriodId = "7";
			break;
		}

		// 0 means Chinese and 1 means English; any other id follows the device locale, so "en_US"
		// selects English.
		if (langId == 0) {
			isUsingEng = false;
		} else if (langId == 1) {
			isUsingEng = true;
		} else {// default setting the language base on system language
			isUsingEng = Locale.getDefault().toString().startsWith("en");
		}

	}

	/**
	 * set the display language of the setting
	 * 
	 * the display String and ID for display
	 */
	private void setDisplayLangString() {
		// The English district list gives the size of both location arrays; slot 0 is reserved for
		// the auto-location entry.
		String[] temp = getResources().getStringArray(R.array.E_DistrictName);
		strLangArray = new String[3]; // "Default Language", "中文", "English" ID: -1, 0 ,1
		intaLangArray = new String[3];
		strLocationArray = new String[temp.length + 1]; // "Auto Location", district Name ID : -1, .....
		intaLocationArray = new String[temp.length + 1];

		// get string base on current language
		if (isUsingEng) {

			strHeadCat1 = getResources().getString(R.string.E_menu_Settings);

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

			// District names fill slots 1 onward, after the auto-location label.
			temp = getResources().getStringArray(R.array.E_DistrictName);

			for (int j = 0; j < temp.length; j++) {
				strLocationArray[j + 1] = temp[j];
			}

		} else {

			strHeadCat1 = getResources().getString(R.string.C_menu_Settings);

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

			temp = getResources().getStringArray(R.array.C_DistrictName);

			for (int i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}

		}

		// The Chinese and English choices are always shown in their own language, whatever the
		// current display language.
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);
		for (int i = -1; i < NUMBER_OF_LANG; i++) {
			intaLangArray[i + 1] = Integer.toString(i);
		}

		// Produces "-1" for auto location and then "0" up to one less than the district count,
		// using whichever name array was loaded last.
		for (int i = -1; i < temp.length; i++) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

	}

	/**
	 * use to display all language premade in GUI Menu
	 */
	private void setDisplayLang() {

		// Needs the preference objects from createPreferenceScreen and the strings from
		// setDisplayLangString. Entries here line up index by index with the entry values set
		// earlier.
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

	}
}
