/*
 * Runs the settings screen for one home-screen widget instance, chosen by the app-widget id in the
 * launching intent. getCurrentPre reads that widget's values from the "HK_DISTRICT_WEATHER"
 * preferences. setDisplayLangString then picks English or Chinese labels from them, and
 * createPreferenceScreen builds the preferences, whose change listeners write straight back under
 * keys that end in the widget id. Those three calls must run in that order, because each one reads
 * fields the previous one fills. Pressing back saves the remaining values, reports RESULT_OK, sets
 * the update alarm or asks for an immediate refresh, and finishes. The launcher-app list is loaded
 * on a worker thread the first time it is opened and is handed back to the main thread through a
 * Handler.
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

public class WidgetSetting41c extends PreferenceActivity {

	/**
	 * Number of real languages; the language arrays get one more slot, at index 0, for the
	 * follow-system choice.
	 */
	private static final int NUMBER_OF_LANG = 2;
	/**
	 * Set to true in onCreate and to false in onPause; it is public and static, so other classes
	 * can see whether this screen is showing.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isForeground.set(true);
		super.onCreate(savedInstanceState);

		// Close this setting activity if no widget id was passed in
		try {
			// If the intent carries no extras, getExtras returns null and the getInt call throws;
			// the catch then closes the screen before anything is built.
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} catch (Exception e) {
			finish();
			return;
		}
		// Kept so the click listener can show its ProgressDialog against this activity.
		context = this;

		// set result canceled in case user exit by back key
		Intent cancelResultValue = new Intent();
		// Preset result, so that if the screen ends without going through onBackPressed, the host
		// receives RESULT_CANCELED together with this widget id.
		cancelResultValue
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		// Show the set screen
		getCurrentPre();
		// getCurrentPre must come first, because it sets isUsingEng and the stored ids that the
		// label arrays and the new preferences read.
		setDisplayLangString();
		setPreferenceScreen(createPreferenceScreen());
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the save path here, and super.onKeyDown may then call onBackPressed
		// again; the pressed flag turns that second call into a no-op.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Saves only once per activity; pressed is set just before finish.
		if (!pressed) {
			SharedPreferences.Editor editor = settings.edit();
			// langId and districtId are reloaded by getCurrentPre after every list change, so
			// these hold the latest choices.
			editor.putInt("preLang" + appWidgetId, langId);
			editor.putInt("preLocation" + appWidgetId, districtId);
			// The confirm checkbox is not persistent, so this is the only place its state is
			// stored.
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
			// RESULT_OK with the widget id tells the host that configuration is done, replacing
			// the canceled result preset in onCreate.
			setResult(RESULT_OK, resultValue);
			// A second commit is needed because the editor was already committed above.
			editor.putBoolean("preConfirmWidget" + appWidgetId, true);
			editor.commit();
			// With auto update on, the chosen period goes to setAlarm. With it off, -1 is passed
			// instead and the widget is refreshed once right away through its refresh
			// PendingIntent.
			int updateTime = -1;
			if (autoUpdate) {
				updateTime = intUpdatePeriod;
			} else {

				PendingIntent updatepending = HKDistrictWeatherWidget41c
						.makeControlPendingIntent(this,
								HKDistrictWeatherWidget41c.ACTION_WIDGET_REFRESH,
								appWidgetId);
				try {
					updatepending.send();
				} catch (PendingIntent.CanceledException e) {
					// A canceled PendingIntent is only logged; the alarm is still set and the
					// screen still closes.
					e.printStackTrace();
				}
			}

			HKDistrictWeatherWidget41c.setAlarm(this, appWidgetId, updateTime);
			pressed = true;
			finish();

		}
	}

	@Override
	protected void onPause() {
		// finish runs on every pause, so any trip away from this screen ends it and the next
		// launch rebuilds it from stored values.
		isForeground.set(false);
		super.onPause();
		// Finish the setting activity after the home key is pressed or the
		// setting activity is replaced by pressing this widget after first
		// click.
		finish();
	}

	/**
	 * Shown by the clock-app click listener and dismissed in onThreadCompleted once the app list
	 * is ready.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler();
	private Context context;

	/**
	 * Runs on the worker thread; it asks the PackageManager for every launcher activity and fills
	 * three parallel arrays so that index i describes the same app in each.
	 */
	private void getPackageList() {

		pm = getPackageManager();

		// Build package list
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		// Sorting happens before the arrays are filled, so labels and values stay aligned in
		// display-name order.
		Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pm));
		straAppName = new String[pkgAppsList.size()];
		straPackage = new String[pkgAppsList.size()];
		straActivity = new String[pkgAppsList.size()];
		for (int i = 0; i < pkgAppsList.size(); i++) {
			// The stored value is package name and activity class name joined by "||", for example
			// "pkg||pkg.MainActivity".
			straPackage[i] = pkgAppsList.get(i).activityInfo.applicationInfo.packageName
					+ "||" + pkgAppsList.get(i).activityInfo.name;
			straAppName[i] = pkgAppsList.get(i).loadLabel(pm).toString();
			straActivity[i] = pkgAppsList.get(i).activityInfo.name;
		}
	}

	private final Runnable mCompleteRunnable = new Runnable() {
		public void run() {
			onThreadCompleted();
		}
	};

	/**
	 * Runs on the main thread after getPackageList has finished, so the arrays are complete before
	 * the list uses them.
	 */
	private void onThreadCompleted() {
		lpClockApp.setEntries(straAppName);
		lpClockApp.setEntryValues(straPackage);
		loadingDialog.dismiss();
		// Reopens the list by simulating a tap in the root screen's flat list. Orders are assigned
		// as preferences are added inside the first category, so the clock-app entry has order 4
		// and sits at position 5, after the category header.
		getPreferenceScreen().onItemClick(null, null, lpClockApp.getOrder() + 1,
				0);
		// Re-enable the listener so the list can be opened again
		lpClockApp.setOnPreferenceClickListener(prefClickListener);

	}

	/**
	 * The library shows the list dialog before calling this listener, so on the first click the
	 * dialog holding only the placeholder entry is already open.
	 */
	private final Preference.OnPreferenceClickListener prefClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Load the app list only if it has not been loaded yet
			if (lpClockApp.getEntries().length == 1) {
				// The listener is removed while loading, so further taps cannot start a second
				// thread; onThreadCompleted puts it back.
				lpClockApp.setOnPreferenceClickListener(null);
				// Closes the placeholder dialog just opened; onThreadCompleted reopens the list
				// once the real entries are in place.
				lpClockApp.getDialog().dismiss();
				loadingDialog = ProgressDialog.show(context, "", titleLoading,
						true);
				Thread t = new Thread() {
					public void run() {

						getPackageList();
						mHandler.post(mCompleteRunnable);

					}
				};
				t.start();
			}
			// Returning false lets the normal click handling go on, which opens the dialog on
			// later clicks.
			return false;
		}
	};

	private ListPreference lpClockApp, lpLang, lpLocation, lpUpdatePeriod;
	private CheckBoxPreference cbpConfirmSetting, cbpAutoUpdate;
	/**
	 * Both are loaded by getCurrentPre; autoUpdate decides in onBackPressed whether an alarm
	 * period or an immediate refresh is used.
	 */
	private boolean preConfirmSetting, autoUpdate;
	private ColorPickerPreference cppBg, cppHeadBg, cppWarnBg, cppMainText,
			cppOtherText;
	private int preBgColor, preHeadBgColor, preMainTextColor,
			preOtherTextColor, preWarnBgColor;
	private boolean isUsingEng;
	/**
	 * The inta arrays hold numbers as strings, such as "-1", "0" and "1", for use as
	 * ListPreference entry values.
	 */
	private String[] straAppName, straPackage, straActivity, strLangArray,
			intaLangArray, strLocationArray, intaLocationArray,
			straUpdatePeroid;
	private PreferenceCategory pcFirstCat, pcSecondCat;
	private int langId, districtId;
	private SharedPreferences settings;
	/**
	 * intUpdatePeriod is the stored period number; intUpdatePeriodId is its list index, "0" to
	 * "7", which getCurrentPre derives from it.
	 */
	private int appWidgetId, intUpdatePeriod;
	private String intUpdatePeriodId;
	/**
	 * Guards the save in onBackPressed against running twice.
	 */
	private boolean pressed = false;
	private PackageManager pm;
	private String strLangContent, strConfirmContent, strLocationContent,
			strTimeAppContent, strHeadCat1, strLangHead, strLocationHead,
			strAutoUpdateHead, strAutoUpdateContent, strUpdatePeriodHead,
			strUpdatePeriodContent, strHeadCat2, strConfirmHead, strBgColorHead,
			strBgHeadColorHead, strBgWarnColorHead, strMainTextColorHead,
			strOtherTextColorHead, strBgColorContent, strBgHeadColorContent,
			strBgWarnColorContent, strMainTextColorContent,
			strOtherTextColorContent, strTimeAppHead, titleLoading;
	private PreferenceScreen root;

	private PreferenceScreen createPreferenceScreen() {

		root = getPreferenceManager().createPreferenceScreen(this);

		// First Category
		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		// Lang List
		lpLang = new ListPreference(this);
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang" + appWidgetId);
		// Pre setting or default value
		lpLang.setValue(Integer.toString(langId));
		// After saving, the listener reloads the settings, which recomputes isUsingEng. It then
		// rebuilds the label strings and relabels every preference, so a language change shows at
		// once. Returning true lets the list accept the value.
		lpLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				final SharedPreferences.Editor editor = settings.edit();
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

		// Location List
		lpLocation = new ListPreference(this);
		lpLocation.setEntryValues(intaLocationArray);
		lpLocation.setKey("preLocation" + appWidgetId);
		// Pre setting or default value
		lpLocation.setValue(Integer.toString(districtId));
		lpLocation
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						final SharedPreferences.Editor editor = settings.edit();
						editor.putInt("preLocation" + appWidgetId,
								Integer.parseInt(newValue.toString()));
						editor.commit();
						// Reloading refreshes districtId, which onBackPressed later saves.
						getCurrentPre();
						return true;
					}
				});
		pcFirstCat.addPreference(lpLocation);

		lpUpdatePeriod = new ListPreference(this);

		// Auto update checker
		cbpAutoUpdate = new CheckBoxPreference(this);
		cbpAutoUpdate.setChecked(autoUpdate);
		cbpAutoUpdate.setKey("preAutoUpdate" + appWidgetId);
		cbpAutoUpdate
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						final SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("preAutoUpdate" + appWidgetId, Boolean
								.parseBoolean(newValue.toString()));
						editor.commit();
						getCurrentPre();
						// The field is read when the box is clicked, so this enables or disables
						// the period list that is created below.
						lpUpdatePeriod.setEnabled(autoUpdate);
						return true;
					}
				});
		pcFirstCat.addPreference(cbpAutoUpdate);

		lpUpdatePeriod = new ListPreference(this);
		lpUpdatePeriod.setEnabled(autoUpdate);
		lpUpdatePeriod.setKey("preUpdatePeriod" + appWidgetId);
		lpUpdatePeriod.setPersistent(false); // do not write to settings.
		// Each entry value is an index; the listener below turns it into the stored period number,
		// and getCurrentPre turns that number back into the index.
		final String[] updatePeriodValues = { "0", "1", "2", "3", "4", "5",
				"6", "7" };
		lpUpdatePeriod.setEntryValues(updatePeriodValues);
		lpUpdatePeriod.setValue(intUpdatePeriodId);
		lpUpdatePeriod
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						final SharedPreferences.Editor editor = settings.edit();
						// For example, choosing "2" stores 3600000. A value outside 0 to 7 keeps
						// the previous intUpdatePeriod.
						switch (Integer.parseInt(newValue.toString())) {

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

						default:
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
		// A single-entry placeholder marks the list as not yet loaded; the click listener tests
		// for a length of exactly 1, so loading repeats while the list holds just one entry.
		final String[] values = { "1" };
		// Set two same array for startup
		lpClockApp.setEntries(values);
		lpClockApp.setEntryValues(values);
		lpClockApp.setKey("preClockApp" + appWidgetId);
		lpClockApp.setOnPreferenceClickListener(prefClickListener);
		lpClockApp
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						final SharedPreferences.Editor editor = settings.edit();
						// The saved value is the package||activity string built in getPackageList.
						editor.putString(
								"preClockApp" + appWidgetId,
								(String) newValue);
						editor.commit();
						return true;
					}

				});
		pcFirstCat.addPreference(lpClockApp);

		// Second Category
		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);
		cbpConfirmSetting = new CheckBoxPreference(this);
		// Not persistent, so ticking it changes nothing in storage until onBackPressed saves it.
		cbpConfirmSetting.setPersistent(false);
		cbpConfirmSetting.setChecked(preConfirmSetting);
		cbpConfirmSetting.setKey("preConfirmSetting" + appWidgetId);
		pcSecondCat.addPreference(cbpConfirmSetting);
		cppBg = new ColorPickerPreference(this);
		cppBg.setKey("preBgColor" + appWidgetId);
		// Enable alpha value
		cppBg.setAlphaSliderEnabled(true);
		// Each picker is seeded with the color getCurrentPre read, or its built-in default.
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

		// Must come after every preference above exists, because setDisplayLang sets titles on all
		// of them.
		setDisplayLang();

		return root;
	}

	/**
	 * Every value first tries the key suffixed with the widget id. The language and location ids
	 * then fall back to the unsuffixed key and finally to -1, meaning follow the system or locate
	 * automatically. For example, with no "preLang7" and "preLang" set to 1, widget 7 gets langId
	 * 1.
	 */
	private void getCurrentPre() {

		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		langId = settings.getInt("preLang" + appWidgetId,
				settings.getInt("preLang", -1));
		districtId = settings.getInt("preLocation" + appWidgetId,
				settings.getInt("preLocation", -1));

		intUpdatePeriod = settings.getInt("preUpdatePeriod" + appWidgetId,
				HKDistrictWeatherWidget41c.WIDGET_UPDATE_INTERVAL);
		// Maps the stored period back to its list index. A number not in the table leaves
		// intUpdatePeriodId as it was, which is null on a first load.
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
		default:
			break;
		}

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

		// Both default when unset: confirm off, auto update on.
		preConfirmSetting = settings.getBoolean("preConfirmSetting"
				+ appWidgetId, false);
		autoUpdate = settings.getBoolean("preAutoUpdate" + appWidgetId,
				true);

		// Id 0 selects Chinese and 1 selects English; -1 or any other value follows the default
		// locale, so "en_US" gives English.
		if (langId == 0) {
			isUsingEng = false;
		} else if (langId == 1) {
			isUsingEng = true;
		} else {

			// Checking for system setting
			isUsingEng = Locale.getDefault().toString().startsWith("en");
		}
	}

	/**
	 * Rebuilds every label for the current isUsingEng, plus the entry-value arrays. The location
	 * arrays are sized from the English district array, with one extra slot at index 0 for the
	 * automatic choice.
	 */
	private void setDisplayLangString() {
		String[] temp = getResources().getStringArray(R.array.E_DistrictName);

		// Extra 1 for default setting
		strLangArray = new String[NUMBER_OF_LANG + 1];
		intaLangArray = new String[NUMBER_OF_LANG + 1];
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
			titleLoading = getResources()
					.getString(R.string.E_title_Loading);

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
			// Shifts the district names up one slot so that index 0 stays the automatic-location
			// entry.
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
			titleLoading = getResources()
					.getString(R.string.C_title_Loading);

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
		// Language names are set the same way in both branches; slot 1 pairs with value "0" and
		// slot 2 with value "1", matching the ids checked in getCurrentPre.
		strLangArray[1] = getResources().getString(R.string.C_setting_Chinese);
		strLangArray[2] = getResources().getString(R.string.E_setting_English);

		// Produces "-1", "0" and "1", where -1 is the follow-system entry at index 0.
		for (int i = -1; i < NUMBER_OF_LANG; i++) {
			intaLangArray[i + 1] = Integer.toString(i);
		}

		// Produces "-1" through "n-1" for n districts, so entry i+1 has value i and -1 means
		// automatic, matching getCurrentPre's fallback.
		for (int i = -1; i < temp.length; i++) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

	}

	/**
	 * Pushes the current strings onto the preferences that already exist; it is called when the
	 * screen is built and again after a language change, each time after setDisplayLangString.
	 */
	private void setDisplayLang() {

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

		// The period labels change with the language, while the entry values "0" to "7" set in
		// createPreferenceScreen stay the same.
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
