/*
 * Per-widget settings screen for a weather widget. It builds a preference list in code, reads one
 * widget id's values from the HK_DISTRICT_WEATHER preferences file, and writes changes back under
 * keys suffixed with that id. onCreate loads stored values (getCurrentPre), picks English or
 * Chinese labels (setDisplayLangString), then builds the controls (createPreferenceScreen), which
 * ends by applying the labels (setDisplayLang). Most list changes commit at once and re-read state
 * through getCurrentPre. The confirm checkbox and colour pickers reach that file only through
 * onBackPressed, which also returns RESULT_OK to the widget host and schedules or triggers a
 * refresh, while the clock-app list is filled lazily on a worker thread.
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
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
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

public class WidgetSetting42 extends PreferenceActivity {
	/**
	 * Created when the activity is constructed on the main thread; used to post the loaded app
	 * list back to that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set once onBackPressed has saved, so any later call does nothing.
	 */
	private boolean pressed = false;
	
	/**
	 * Process-wide flag: true from onCreate until onPause.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();
	
	/**
	 * Count of explicit languages; the language list adds a system-language entry in front, so its
	 * arrays have three slots.
	 */
	private static final int NUMBER_OF_LANG = 2;

	private PreferenceScreen root;
	private PreferenceCategory pcFirstCat, pcSecondCat;
	private ListPreference lpLang, lpLocation, lpClockApp, lpUpdatePeriod;

	private CheckBoxPreference cbpConfirmSetting, cbpAutoUpdate;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText,
			cppOtherText;

	private PackageManager pm;
	/**
	 * Parallel arrays filled by getPackageList, one slot per launcher activity, in display-name
	 * order.
	 */
	private String[] straAppName, straPackage, straActivity;

	/**
	 * Each label array pairs with a value array of the same length and index order.
	 */
	private String[] strLangArray, intaLangArray, strLocationArray,
			intaLocationArray;
	/**
	 * List value "0" to "7" matching intUpdatePeriod; unchanged when the stored period is not one
	 * of the eight known ones.
	 */
	private String intUpdatePeriodId;
	private boolean isUsingEng, autoUpdate;
	/**
	 * langId and districtId use -1 for system language and automatic location; intUpdatePeriod is
	 * in milliseconds.
	 */
	private int appWidgetId, langId, districtId, intUpdatePeriod;

	private String strHeadCat1, strHeadCat2, strLangHead, strLangContent,
			strLocationHead, strLocationContent, strTimeAppHead,
			strTimeAppContent, strUpdatePeriodHead, strUpdatePeriodContent,
			strConfirmHead, strConfirmContent,
			strBgColorHead, strBgColorContent, strBgHeadColorHead,
			strBgHeadColorContent, strBgWarnColorHead, strBgWarnColorContent,
			strMainTextColorHead, strMainTextColorContent,
			strOtherTextColorHead, strOtherTextColorContent, strAutoUpdateHead,
			strAutoUpdateContent;
	private String[] straUpdatePeroid;
	/**
	 * Colours read by getCurrentPre and used as the colour pickers' starting values.
	 */
	private int preBgColor, preHeadBgColor, preWarnBgColor, preMainTextColor,
			preOtherTextColor;
	private boolean preConfirmSetting;
	private Context context;

	private ProgressDialog loadingDialog;
	private String titleLoading;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);
		super.onCreate(savedInstanceState);
		
		// With no extras the activity finishes and the rest of onCreate is skipped.
		try {
			appWidgetId = getIntent().getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} catch (Exception e) {
			finish();
			return;
		}
		context = this;

		// Presets a cancelled result carrying the widget id, so leaving without onBackPressed
		// reports cancel to the host.
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);
		
		// Order matters: getCurrentPre sets isUsingEng, which setDisplayLangString reads, and both
		// fill fields that createPreferenceScreen uses.
		getCurrentPre();
		setDisplayLangString();
		setPreferenceScreen(createPreferenceScreen());
		
		Intent intent = getIntent();
		appWidgetId = intent.getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed and the event still goes on to the superclass; the
		// pressed guard keeps the save from running twice.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!pressed) {
			// Writes the values no listener commits (confirm checkbox, five colours) and rewrites
			// language and location from the fields.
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
			setResult(RESULT_OK, resultValue);
			
			// Marks this widget as configured, after the result has been set.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();
			// -1 is passed to setAlarm when auto update is off; in that case the refresh
			// PendingIntent is sent at once instead.
			int updateTime = -1;
			if (autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {
				PendingIntent updatepending = HKDistrictWeatherWidget42
						.makeControlPendingIntent(this,
								HKDistrictWeatherWidget42.ACTION_WIDGET_REFRESH,
								appWidgetId);
				try {
					updatepending.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
			
			HKDistrictWeatherWidget42.setAlarm(this,
					appWidgetId, updateTime);
			pressed = true;
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Any pause closes the screen. If onBackPressed has not run, the result stays the
		// cancelled one from onCreate and the colours and confirm flag are not written.
		isForeground.set(false);
		super.onPause();
		finish();
	}

	/**
	 * Runs on a worker thread. Queries every activity that can appear in a launcher, sorts by
	 * label and fills the three arrays. Each package value joins package name and activity class
	 * with "||", e.g. "a.b||a.b.Main", and becomes the clock-app list's stored value.
	 */
	private void getPackageList() {
		pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pm));
		straAppName = new String[pkgAppsList.size()];
		straPackage = new String[pkgAppsList.size()];
		straActivity = new String[pkgAppsList.size()];

		for (int i = 0; i < pkgAppsList.size(); i++) {
			straPackage[i] = pkgAppsList.get(i).activityInfo.applicationInfo.packageName
					+ "||" + pkgAppsList.get(i).activityInfo.name;
			straAppName[i] = pkgAppsList.get(i).loadLabel(pm).toString();
			straActivity[i] = pkgAppsList.get(i).activityInfo.name;
		}
	}

	/**
	 * Builds two categories in display order and returns the root. Labels stay empty until the
	 * final setDisplayLang call, which needs every preference to exist.
	 */
	private PreferenceScreen createPreferenceScreen() {
		root = getPreferenceManager().createPreferenceScreen(this);

		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		lpLang = new ListPreference(this);
		// Values are "-1", "0", "1" in the same order as strLangArray's labels; setValue selects
		// the stored langId, e.g. -1 selects the system-language row.
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang" + appWidgetId);
		lpLang.setValue(Integer.toString(langId));
		lpLang.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Commits the new language, then re-reads state so isUsingEng follows it, reloads
				// the strings and relabels every control in place.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("preLang" + appWidgetId,
						Integer.parseInt(newValue.toString()));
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
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("preLocation" + appWidgetId,
								Integer.parseInt(newValue.toString()));
						editor.commit();
						// Refreshes districtId so onBackPressed saves the new choice rather than
						// the old field value.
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
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("preAutoUpdate" + appWidgetId,
								Boolean.parseBoolean(newValue.toString()));
						editor.commit();

						getCurrentPre();

						// The period list is usable only while auto update is on; getCurrentPre
						// has just reloaded autoUpdate from the commit.
						lpUpdatePeriod.setEnabled(autoUpdate);
						return true;
					}
				});

		pcFirstCat.addPreference(cbpAutoUpdate);

		lpUpdatePeriod = new ListPreference(this);
		lpUpdatePeriod.setEnabled(autoUpdate);
		lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
		// Not persisted by the framework; the listener stores the period in milliseconds, not the
		// index.
		lpUpdatePeriod.setPersistent(false);

		// Indices into the period table in the listener below; the visible labels come from the
		// language-specific array.
		String[] updatePeriodValues = { "0", "1", "2", "3", "4", "5", "6", "7" };
		lpUpdatePeriod.setEntryValues(updatePeriodValues);
		lpUpdatePeriod.setValue(intUpdatePeriodId);

		lpUpdatePeriod
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences.Editor editor = settings.edit();
						// Maps index to 15, 30, 60, 120, 180, 360, 720 or 1440 minutes in
						// milliseconds, e.g. "2" gives 60*60*1000 = 3,600,000. The largest,
						// 86,400,000, fits in an int.
						switch (Integer.parseInt(newValue.toString())) {
						case 0:
							intUpdatePeriod = 15 * 60 * 1000;
							break;
						case 1:
							intUpdatePeriod = 30 * 60 * 1000;
							break;
						case 2:
							intUpdatePeriod = 60 * 60 * 1000;
							break;
						case 3:
							intUpdatePeriod = 120 * 60 * 1000;
							break;
						case 4:
							intUpdatePeriod = 180 * 60 * 1000;
							break;
						case 5:
							intUpdatePeriod = 360 * 60 * 1000;
							break;
						case 6:
							intUpdatePeriod = 720 * 60 * 1000;
							break;
						case 7:
							intUpdatePeriod = 1440 * 60 * 1000;
							break;
						}
						editor.putInt("preUpdatePeriod" + appWidgetId,
								intUpdatePeriod);
						editor.commit();

						getCurrentPre();
						return true;
					}
				});
		pcFirstCat.addPreference(lpUpdatePeriod);

		lpClockApp = new ListPreference(this);
		// Single placeholder entry until the launcher app list has been loaded
		String[] values = { "1" };
		lpClockApp.setEntries(values);
		lpClockApp.setEntryValues(values);
		lpClockApp.setKey("preClockApp" + appWidgetId);
		lpClockApp
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					// Kept so the listener can reattach itself after detaching during loading.
					final OnPreferenceClickListener prefClickListener = this;

					// Create runnable for posting
					private final Runnable mCompleteRunnable = new Runnable() {
						public void run() {
							onThreadCompleted();
						}
					};

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Only the placeholder is present, so the app list has not been loaded:
						// detach this listener to block a second load, close the placeholder
						// dialog, show a progress dialog and load on a worker thread.
						if (lpClockApp.getEntries().length == 1) {
							lpClockApp.setOnPreferenceClickListener(null);
							lpClockApp.getDialog().dismiss();
							loadingDialog = ProgressDialog.show(context, "",
									titleLoading, true);
							Thread t = new Thread() {
								public void run() {
									getPackageList();
									// Results go back to the main thread, where the list and
									// dialogs may be touched.
									mHandler.post(mCompleteRunnable);
								}
							};
							t.start();
						}
						return false;
					}

					private void onThreadCompleted() {
						// Values are the "package||activity" strings, so the change listener saves
						// that form.
						lpClockApp.setEntries(straAppName);
						lpClockApp.setEntryValues(straPackage);
						loadingDialog.dismiss();
						// Reopen the list dialog now that it holds the app list
						getPreferenceScreen().onItemClick(null, null,
								lpClockApp.getOrder() + 1, 0);

						// Reattached only after the list is filled; the entry count is then
						// normally above one, so later clicks skip the reload.
						lpClockApp.setOnPreferenceClickListener(prefClickListener);
					}
				});

		lpClockApp
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences.Editor editor = settings.edit();
						// Stores the chosen "package||activity" string as is.
						editor.putString("preClockApp" + appWidgetId,
								(String) newValue);
						editor.commit();

						return true;
					}
				});
		pcFirstCat.addPreference(lpClockApp);

		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);

		cbpConfirmSetting = new CheckBoxPreference(this);
		// Not persisted here; its state reaches storage only through onBackPressed.
		cbpConfirmSetting.setPersistent(false);
		cbpConfirmSetting.setChecked(preConfirmSetting);
		cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
		pcSecondCat.addPreference(cbpConfirmSetting);

		cppBg = new ColorPickerPreference(this);
		cppBg.setKey("preBgColor" + appWidgetId);
		cppBg.setAlphaSliderEnabled(true);
		// Stored or default colour seeds the picker; its current value is read back in
		// onBackPressed.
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

	private void getCurrentPre() {
		// Reloads every per-widget setting into fields; rerun after each committed change so
		// fields match storage. Language and location fall back to the same key without the widget
		// id, then to -1.
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		langId = settings.getInt("preLang" + appWidgetId,
				settings.getInt("preLang", -1));
		districtId = settings.getInt("preLocation" + appWidgetId,
				settings.getInt("preLocation", -1));

		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId,
				HKDistrictWeatherWidget42.WIDGET_UPDATE_INTERVAL);
		// Reverse of the listener's table. A value outside the eight leaves intUpdatePeriodId as
		// it was (null on the first call), so no period is preselected.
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
		case 120 * 60 * 1000:
			intUpdatePeriodId = "3";
			break;
		case 180 * 60 * 1000:
			intUpdatePeriodId = "4";
			break;
		case 360 * 60 * 1000:
			intUpdatePeriodId = "5";
			break;
		case 720 * 60 * 1000:
			intUpdatePeriodId = "6";
			break;
		case 1440 * 60 * 1000:
			intUpdatePeriodId = "7";
			break;
		}

		// Defaults when a widget has no stored colour: dark grey backgrounds, a translucent white
		// warning background, white main text and light grey other text.
		preBgColor = settings.getInt("preBgColor" + appWidgetId,
				getResources().getColor(R.color.Dark_Grey));
		preHeadBgColor = settings.getInt("preBgHeadColor" + appWidgetId,
				getResources().getColor(R.color.Dark_Grey));
		preWarnBgColor = settings.getInt("preBgWarnColor" + appWidgetId,
				Color.parseColor("#66FFFFFF"));
		preMainTextColor = settings.getInt("preMainTextColor" + appWidgetId,
				Color.WHITE);
		preOtherTextColor = settings.getInt("preOtherTextColor" + appWidgetId,
				Color.parseColor("#D9D9D9"));

		preConfirmSetting = settings.getBoolean(
				"preConfirmSetting" + appWidgetId, false);
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId, true);

		// 0 means Chinese, 1 English; anything else follows the device locale, e.g. "en_US" gives
		// English.
		if (langId == 0) {
			isUsingEng = false;
		} else if (langId == 1) {
			isUsingEng = true;
		} else {
			isUsingEng = Locale.getDefault().toString().startsWith("en");
		}
	}

	private void setDisplayLangString() {
		// Chooses every label from the E_ or C_ resources by isUsingEng and rebuilds the list
		// arrays. Each list gets an extra first entry (system language, automatic location) whose
		// value is "-1".
		String[] temp = getResources().getStringArray(R.array.E_DistrictName);
		strLangArray = new String[NUMBER_OF_LANG + 1];
		intaLangArray = new String[NUMBER_OF_LANG + 1];
		// Sized from the English district array; the Chinese array copied later must not be
		// longer.
		strLocationArray = new String[temp.length + 1];
		intaLocationArray = new String[temp.length + 1];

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
			for (int i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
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
			for (int i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}
		}

		// The language names are the same in both modes.
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);
		// Produces "-1", "0", "1", index-aligned with strLangArray.
		for (int i = -1; i < NUMBER_OF_LANG; i++) {
			intaLangArray[i + 1] = Integer.toString(i);
		}

		// For n districts produces "-1" to "n-1", so district i in the resource array has value i
		// and the first row means automatic.
		for (int i = -1; i < temp.length; i++) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

	}

	private void setDisplayLang() {
		// Pushes the current strings into every control; runs on creation and after a language
		// change, so labels update without rebuilding the screen.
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
