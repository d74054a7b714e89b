/*
 * Lets the user configure one home-screen widget instance: language, district, automatic refresh
 * and its period, a clock app and five colors. All are stored in the "HK_DISTRICT_WEATHER" shared
 * preferences under keys ending in the widget ID. onCreate must load stored values with
 * getCurrentPre, then build localized labels with setDisplayLangString, then build the preference
 * tree, because each step reads fields the previous one set. Change listeners write edits straight
 * to storage and reload the fields. Back saves the remaining values, reports success and schedules
 * or triggers a refresh; any other exit ends the screen with the cancelled result preset in
 * onCreate.
 */
package talririx.hkdw.widget;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import talririx.android.apps.hkdistictweather.ColorPickerPreference;
import talririx.android.apps.hkdistictweather.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class WidgetSetting51c extends PreferenceActivity {
	/**
	 * Count of explicit language choices; the language arrays get one extra slot at index 0 for
	 * the system-default entry.
	 */
	private static final int NUMBER_OF_LANG = 2;

	/**
	 * Static flag shared by all instances: set true in onCreate and false in onPause.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();
	// Lang Value: 0: Zh, 1: En, -1: system default
	private int langId, districtId, appWidgetId, intUpdatePeriod;
	/**
	 * straAppName, straPackage and straActivity are index-aligned, one slot per launcher activity;
	 * strLangArray/intaLangArray and strLocationArray/intaLocationArray pair each label with the
	 * string value stored for it, index 0 being the system-default or automatic choice with value
	 * -1.
	 */
	private String[] straAppName, straPackage, straActivity, straUpdatePeroid,
			strLangArray, strLocationArray, intaLangArray, intaLocationArray;

	/**
	 * pressed makes the Back save path run at most once; isUsingEng picks English over Chinese
	 * labels; autoUpdate chooses between a periodic alarm and a single immediate refresh.
	 */
	private boolean pressed, isUsingEng, preConfirmSetting, autoUpdate;

	/**
	 * Title (Head) and summary (Content) texts in the current language, refilled by
	 * setDisplayLangString and applied by setDisplayLang; intUpdatePeriodId is the list index "0"
	 * to "7" of the period, not milliseconds.
	 */
	private String strLangHead, strLangContent, strLocationHead,
			strLocationContent, strTimeAppHead, strTimeAppContent,
			strAutoUpdateHead, strAutoUpdateContent, strConfirmHead,
			strUpdatePeriodHead, strUpdatePeriodContent, strBgColorHead,
			strBgColorContent, strBgWarnColorHead, strBgWarnColorContent,
			strMainTextColorHead, strMainTextColorContent, strBgHeadColorHead,
			strBgHeadColorContent, strOtherTextColorHead,
			strOtherTextColorContent, strHeadCat1, strHeadCat2,
			strConfirmContent, intUpdatePeriodId;

	private String titleLoading;

	private PreferenceCategory pcFirstCat, pcSecondCat;

	private ProgressDialog loadingDialog;
	private Context context;
	private PreferenceScreen root;
	private ListPreference lpLang, lpLocation, lpUpdatePeriod, lpClockApp;
	private CheckBoxPreference cbpAutoUpdate, cbpConfirmSetting;

	/**
	 * Colors loaded by getCurrentPre and handed to the pickers as their starting values.
	 */
	private int preBgColor, preBgHeadColor, preBgWarnColor, preMainTextColor,
			preOtherTextColor;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText,
			cppOtherText;
	private PackageManager pm;

	/**
	 * Created on the UI thread with the activity, so runnables posted from the package-loading
	 * thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);
		super.onCreate(savedInstanceState);
		pressed = false;
		// With no extras getExtras() returns null, the getInt call throws, and the activity closes
		// before building any UI.
		try {
			appWidgetId = getIntent().getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} catch (Exception e) {
			// Invalid request
			finish();
			return;
		}

		context = this;

		// A cancelled result carrying the widget ID is preset, so the host abandons the widget on
		// any exit that skips onBackPressed.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// Opens settings, which the listeners and onBackPressed use, and sets isUsingEng, which
		// the next call needs to pick the label language.
		getCurrentPre();

		setDisplayLangString();

		setPreferenceScreen(createPreferenceScreen());

		// Retrieve the app-widget ID
		Intent intent = getIntent();
		// Reads the same extra again; the preference keys were already built from the earlier
		// read.
		appWidgetId = intent.getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the save path directly; the default handling still follows, and pressed keeps
		// a repeated onBackPressed from saving twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!pressed) {
			// langId and districtId may still hold the app-wide fallback or -1 from getCurrentPre,
			// so this pins the resolved values to this widget's own keys alongside the picker
			// colors.
			SharedPreferences.Editor editor = settings.edit();

			editor.putInt("preLang" + appWidgetId, langId);
			editor.putInt("preLocation" + appWidgetId, districtId);
			editor.putBoolean("preConfirmSetting" + appWidgetId,
					cbpConfirmSetting.isChecked());
			editor.putInt("preBgColor" + appWidgetId, cppBg.getValue());
			editor.putInt("preBgHeadColor" + appWidgetId, cppHeadBg.getValue());
			editor.putInt("preBgWarnColor" + appWidgetId, cppWarnBg.getValue());
			editor.putInt("preMainTextColor" + appWidgetId,
					cppMainText.getValue());
			editor.putInt("preOtherTextColor" + appWidgetId,
					cppOtherText.getValue());
			editor.commit();

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Success result with the widget ID tells the host to keep the widget.
			setResult(RESULT_OK, resultValue);
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();
			// -1 goes to setAlarm when auto-update is off; otherwise the period in milliseconds,
			// e.g. 1,800,000 for the 30-minute choice.
			int updateTime = -1;
			if (autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {
				// Without auto-update, one refresh request is sent now through the widget's
				// control PendingIntent, so the widget gets data right after setup.
				PendingIntent updatepending = HKDistrictWeatherWidget51c
						.makeControlPendingIntent(
								this,
								HKDistrictWeatherWidget51c.ACTION_WIDGET_REFRESH,
								appWidgetId);
				try {
					updatepending.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
			HKDistrictWeatherWidget51c.setAlarm(this, appWidgetId, updateTime);

			// Set before finishing so any later call for the same Back press does nothing.
			pressed = true;
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Pausing always finishes the activity, so switching away abandons the configuration
		// unless Back already saved it.
		isForeground.set(false);
		super.onPause();
		finish();
	}

	/**
	 * Runs on the loader thread started by prefClickListener and touches no view; an empty query
	 * result gives zero-length arrays.
	 */
	private void getPackageList() {
		pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(pkgAppsList,
				new ResolveInfo.DisplayNameComparator(pm));
		straAppName = new String[pkgAppsList.size()];
		straPackage = new String[pkgAppsList.size()];
		straActivity = new String[pkgAppsList.size()];
		for (int i = 0; i < pkgAppsList.size(); i++) {
			// Stored value is package name and activity class joined by "||", e.g. package a.b
			// with activity a.b.Main gives "a.b||a.b.Main".
			straPackage[i] = pkgAppsList.get(i).activityInfo.applicationInfo.packageName
					+ "||" + pkgAppsList.get(i).activityInfo.name;
			straAppName[i] = pkgAppsList.get(i).loadLabel(pm).toString();
			straActivity[i] = pkgAppsList.get(i).activityInfo.name;

		}
	}

	/**
	 * Every key ends with appWidgetId so each widget instance keeps its own values; titles and
	 * most entries stay empty until setDisplayLang at the end.
	 */
	private PreferenceScreen createPreferenceScreen() {
		root = getPreferenceManager().createPreferenceScreen(this);

		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		lpLang = new ListPreference(this);
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang" + appWidgetId);
		// Value -1 (system default) becomes "-1", which matches entry 0 of intaLangArray.
		lpLang.setValue(Integer.toString(langId));
		lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object value) {
				// Stores the choice as an int, reloads fields so isUsingEng follows it, then
				// rebuilds and reapplies the strings, relabeling the whole screen at once.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("preLang" + appWidgetId,
						Integer.parseInt(value.toString()));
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
		lpLocation
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref,
					Object value) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("preLocation" + appWidgetId,
						Integer.parseInt(value.toString()));
				editor.commit();
				// Reload keeps districtId in step with storage, since onBackPressed writes it
				// again.
				getCurrentPre();
				return true;
			}
		});
		pcFirstCat.addPreference(lpLocation);

		lpUpdatePeriod = new ListPreference(this);
		cbpAutoUpdate = new CheckBoxPreference(this);
		cbpAutoUpdate.setChecked(autoUpdate);
		cbpAutoUpdate.setKey("preAutoUpdate" + appWidgetId);
		cbpAutoUpdate
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object value) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("preAutoUpdate" + appWidgetId,
								Boolean.parseBoolean(value.toString()));
						editor.commit();
						getCurrentPre();
						// autoUpdate is read back from storage, not from value, so getCurrentPre
						// must run before the period list is enabled or disabled.
						lpUpdatePeriod.setEnabled(autoUpdate);
						return true;
					}
				});
		pcFirstCat.addPreference(cbpAutoUpdate);

		lpUpdatePeriod = new ListPreference(this);
		lpUpdatePeriod.setEnabled(autoUpdate);
		lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
		// The listener stores milliseconds rather than the index string, so the preference itself
		// must not persist.
		lpUpdatePeriod.setPersistent(false);
		String[] updatePeriodEntries = { "0", "1", "2", "3", "4", "5", "6", "7" };
		lpUpdatePeriod.setEntryValues(updatePeriodEntries);
		// Index derived by getCurrentPre from the stored milliseconds.
		lpUpdatePeriod.setValue(intUpdatePeriodId);
		lpUpdatePeriod
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object value) {
						SharedPreferences.Editor editor = settings.edit();
						// Maps index to milliseconds, e.g. "4" gives 3 * 60 * 60 * 1000 =
						// 10,800,000; an index outside 0 to 7 leaves intUpdatePeriod unchanged.
						// The largest, 86,400,000 for 24 hours, fits in an int.
						switch (Integer.parseInt(value.toString())) {
						case 0:// 15m
							intUpdatePeriod = 15 * 60 * 1000;
							break;
						case 1:// 30m
							intUpdatePeriod = 30 * 60 * 1000;
							break;
						case 2:// 1h
							intUpdatePeriod = 60 * 60 * 1000;
							break;
						case 3:// 2h
							intUpdatePeriod = 2 * 60 * 60 * 1000;
							break;
						case 4:// 3h
							intUpdatePeriod = 3 * 60 * 60 * 1000;
							break;
						case 5:// 6h
							intUpdatePeriod = 6 * 60 * 60 * 1000;
							break;
						case 6:// 12h
							intUpdatePeriod = 12 * 60 * 60 * 1000;
							break;
						case 7:// 24h
							intUpdatePeriod = 24 * 60 * 60 * 1000;
							break;
						}
						editor.putInt("preUpdatePeriod" + appWidgetId,
								intUpdatePeriod);
						editor.commit();
						// Reload maps the stored milliseconds back to intUpdatePeriodId.
						getCurrentPre();
						return true;
					}
				});
		pcFirstCat.addPreference(lpUpdatePeriod);

		lpClockApp = new ListPreference(this);
		// Single placeholder entry; prefClickListener takes an entry count of one to mean the app
		// list is not loaded yet.
		String[] values = { "1" };
		lpClockApp.setEntries(values);
		lpClockApp.setEntryValues(values);
		lpClockApp.setKey("preClockApp" + appWidgetId);
		lpClockApp.setOnPreferenceClickListener(prefClickListener);
		lpClockApp.setOnPreferenceChangeListener(onAppSelected);
		pcFirstCat.addPreference(lpClockApp);

		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);

		cbpConfirmSetting = new CheckBoxPreference(this);
		// Its checked state is written by onBackPressed rather than by the preference.
		cbpConfirmSetting.setPersistent(false);
		cbpConfirmSetting.setChecked(preConfirmSetting);
		cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
		pcSecondCat.addPreference(cbpConfirmSetting);

		cppBg = new ColorPickerPreference(this);
		cppBg.setKey("preBgColor" + appWidgetId);
		cppBg.setAlphaSliderEnabled(true);
		// The picker's value is read back in onBackPressed.
		cppBg.mDefaultValue = preBgColor;
		pcSecondCat.addPreference(cppBg);

		cppHeadBg = new ColorPickerPreference(this);
		cppHeadBg.setKey("preBgHeadColor" + appWidgetId);
		cppHeadBg.setAlphaSliderEnabled(true);
		cppHeadBg.mDefaultValue = preBgHeadColor;
		pcSecondCat.addPreference(cppHeadBg);

		cppWarnBg = new ColorPickerPreference(this);
		cppWarnBg.setKey("preBgWarnColor" + appWidgetId);
		cppWarnBg.setAlphaSliderEnabled(true);
		cppWarnBg.mDefaultValue = preBgWarnColor;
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

		// All preference fields exist at this point, which setDisplayLang requires.
		setDisplayLang();

		return root;
	}

	/**
	 * Null until getCurrentPre first runs; listeners and onBackPressed rely on onCreate having
	 * called it.
	 */
	private SharedPreferences settings;

	private void getCurrentPre() {
		settings = getSharedPreferences("HK_DISTRICT_WEATHER",
				MODE_PRIVATE);
		// Per-widget key first, then the app-wide key, then -1 for the system default; districtId
		// uses the same chain, with -1 as automatic.
		langId = settings.getInt("preLang" + appWidgetId,
				settings.getInt("preLang", -1));
		districtId = settings.getInt("preLocation" + appWidgetId,
				settings.getInt("preLocation", -1));
		// Update period
		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId,
				HKDistrictWeatherWidget51c.WIDGET_UPDATE_INTERVAL);
		// Reverse of the period listener's mapping, e.g. 7,200,000 gives "3"; a value matching no
		// case leaves intUpdatePeriodId unchanged, which is null on the first load.
		switch (intUpdatePeriod) {
		case 15 * 60 * 1000:
			intUpdatePeriodId = "0";
			break;
		case 30 * 60 * 1000:
			intUpdatePeriodId = "1";
			break;
		case 60 * 60 * 1000:
			intUpdatePeriodId = "2";
			break;
		case 2 * 60 * 60 * 1000:
			intUpdatePeriodId = "3";
			break;
		case 3 * 60 * 60 * 1000:
			intUpdatePeriodId = "4";
			break;
		case 6 * 60 * 60 * 1000:
			intUpdatePeriodId = "5";
			break;
		case 12 * 60 * 60 * 1000:
			intUpdatePeriodId = "6";
			break;
		case 24 * 60 * 60 * 1000:
			intUpdatePeriodId = "7";
			break;
		}

		preBgColor = settings.getInt("preBgColor" + appWidgetId,
				getResources().getColor(R.color.Dark_Grey));
		preBgHeadColor = settings.getInt("preBgHeadColor" + appWidgetId,
				getResources().getColor(R.color.Dark_Grey));
		preBgWarnColor = settings.getInt("preBgWarnColor" + appWidgetId,
				Color.parseColor("#66FFFFFF"));
		preMainTextColor = settings.getInt("preMainTextColor" + appWidgetId,
				Color.WHITE);
		preOtherTextColor = settings.getInt("preOtherTextColor" + appWidgetId,
				Color.parseColor("#D9D9D9"));
		preConfirmSetting = settings.getBoolean("preConfirmSetting"
				+ appWidgetId, false);
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId, true);

		// 0 forces Chinese and 1 English; any other value, including -1, follows the device
		// locale, so "en_US" gives English and "zh_HK" Chinese.
		if (langId == 0) {
			isUsingEng = false;
		} else {
			if (langId == 1) {
				isUsingEng = true;
			} else {
				isUsingEng = Locale.getDefault().toString().startsWith("en");
			}
		}

	}

	/**
	 * Fills strings only; setDisplayLang applies them.
	 */
	private void setDisplayLangString() {
		String[] temp = getResources().getStringArray(R.array.E_DistrictName);
		strLangArray = new String[NUMBER_OF_LANG + 1];
		intaLangArray = new String[NUMBER_OF_LANG + 1];
		// Sized from the English district list; the Chinese list copied in the other branch must
		// not be longer.
		strLocationArray = new String[temp.length + 1];
		intaLocationArray = new String[temp.length + 1];

		int i;

		if (isUsingEng) {
			strHeadCat1 = getResources().getString(R.string.E_setting_function);
			strLangHead = getResources().getString(R.string.E_setting_Lang_H);
			strLangContent = getResources().getString(
					R.string.C_setting_Lang_C);
			strLocationHead = getResources().getString(
					R.string.E_setting_Location_H);
			strLocationContent = getResources().getString(
					R.string.E_setting_Location_C);
			strTimeAppHead = getResources().getString(
					R.string.E_setting_TimeApp_H);
			strTimeAppContent = getResources().getString(
					R.string.E_setting_TimeApp_C);
			titleLoading = getResources().getString(R.string.E_title_Loading);
			strLangArray[0] = getResources().getString(
					R.string.E_setting_SystemLanguage);

			strLocationArray[0] = getResources().getString(
					R.string.E_setting_Auto_Location);

			strAutoUpdateHead = getResources().getString(
					R.string.E_setting_Auto_Update_H);
			strAutoUpdateContent = getResources().getString(
					R.string.E_setting_Auto_Update_C);

			strUpdatePeriodHead = getResources().getString(
					R.string.E_setting_Update_Period_H);
			strUpdatePeriodContent = getResources().getString(
					R.string.E_setting_Update_Period_C);
			straUpdatePeroid = getResources().getStringArray(
					R.array.E_setting_Update_Period_D);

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

			temp = getResources().getStringArray(R.array.E_DistrictName);
			for (int i1 = 0; i1 < temp.length; i1++) {
				strLocationArray[i1 + 1] = temp[i1];
			}
		} else {
			strHeadCat1 = getResources().getString(R.string.C_setting_function);
			strLangHead = getResources().getString(R.string.C_setting_Lang_H);
			strLangContent = getResources().getString(
					R.string.E_setting_Lang_C);
			strLocationHead = getResources().getString(
					R.string.C_setting_Location_H);
			strLocationContent = getResources().getString(
					R.string.C_setting_Location_C);
			strTimeAppHead = getResources().getString(
					R.string.C_setting_TimeApp_H);
			strTimeAppContent = getResources().getString(
					R.string.C_setting_TimeApp_C);
			titleLoading = getResources().getString(R.string.C_title_Loading);
			strLangArray[0] = getResources().getString(
					R.string.C_setting_SystemLanguage);

			strLocationArray[0] = getResources().getString(
					R.string.C_setting_Auto_Location);

			strAutoUpdateHead = getResources().getString(
					R.string.C_setting_Auto_Update_H);
			strAutoUpdateContent = getResources().getString(
					R.string.C_setting_Auto_Update_C);

			strUpdatePeriodHead = getResources().getString(
					R.string.C_setting_Update_Period_H);
			strUpdatePeriodContent = getResources().getString(
					R.string.C_setting_Update_Period_C);
			straUpdatePeroid = getResources().getStringArray(
					R.array.C_setting_Update_Period_D);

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
			for (i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}
		}

		// Each language name is fixed, whatever the UI language.
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);

		// Values "-1", "0", "1": entry k stores k - 1, matching langId.
		for (i = -1; i < 2; i = i + 1) {
			intaLangArray[i + 1] = Integer.toString(i);
		}
		// temp now holds the chosen language's district list; with n districts the values run "-1"
		// to n-1, so entry k+1 stores k.
		for (i = -1; i < temp.length; i = i + 1) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

	}

	/**
	 * Needs every preference field set, so it can only follow createPreferenceScreen.
	 */
	private void setDisplayLang() {
		// Setting category
		pcFirstCat.setTitle(strHeadCat1);

		lpLang.setTitle(strLangHead);
		lpLang.setSummary(strLangContent);
		lpLang.setEntries(strLangArray);

		lpLocation.setTitle(strLocationHead);
		lpLocation.setSummary(strLocationContent);
		lpLocation.setEntries(strLocationArray);

		lpClockApp.setTitle(strTimeAppHead);
		lpClockApp.setSummary(strTimeAppContent);

		cbpAutoUpdate.setTitle(strAutoUpdateHead);
		cbpAutoUpdate.setSummary(strAutoUpdateContent);

		// Period labels must line up with the eight values "0" to "7" on this list.
		lpUpdatePeriod.setEntries(straUpdatePeroid);
		lpUpdatePeriod.setTitle(strUpdatePeriodHead);
		lpUpdatePeriod.setSummary(strUpdatePeriodContent);

		// Color setting category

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

	/**
	 * Stores the chosen "package||activity" string for this widget.
	 */
	Preference.OnPreferenceChangeListener onAppSelected = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference pref, Object value) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("preClockApp" + appWidgetId,
					(String) value);
			editor.commit();

			return true;
		}
	};

	Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Still the placeholder entry, so apps have not been loaded.
			if (lpClockApp.getEntries().length == 1) {
				// Unregistered so another click cannot start a second load before the entries
				// change.
				lpClockApp.setOnPreferenceClickListener(null);
				// The placeholder list dialog is already open when this listener runs, so it is
				// closed during loading.
				lpClockApp.getDialog().dismiss();
				loadingDialog = ProgressDialog.show(context, "", titleLoading,
						true);

				Thread t = new Thread() {
					@Override
					public void run() {
						getPackageList();
						// Preferences and dialogs must be touched on the UI thread, so completion
						// is posted through mHandler.
						mHandler.post(mCompleteRunnable);
					}
				};
				t.start();
			}
			// Returns false in every case, leaving the click to the default handling.
			return false;
		}

		// Runs on the UI thread after getPackageList; entries are labels, values the matching
		// "package||activity" strings.
		private void onThreadCompleted() {
			lpClockApp.setEntries(straAppName);
			lpClockApp.setEntryValues(straPackage);
			// The reopen clicks a row of the flattened screen: the category header is row 0 and
			// lpClockApp, the fifth preference added to it, has order 4, so order + 1 gives row 5.
			loadingDialog.dismiss();

			// Reopen the list dialog with the loaded entries
			getPreferenceScreen().onItemClick(
					null,
					null,
					lpClockApp.getOrder() + 1,
					0L);
			// Registered again once entries are loaded, so later clicks find more than one entry
			// and just open the list.
			lpClockApp.setOnPreferenceClickListener(prefClickListener);
		}

		// Create runnable for posting
		private final Runnable mCompleteRunnable = new Runnable() {
			@Override
			public void run() {
				onThreadCompleted();
			}
		};

	};
}
