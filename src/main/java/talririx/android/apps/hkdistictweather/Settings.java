/*
 * Builds the app's settings screen in code, reading values from the HK_DISTRICT_WEATHER shared
 * preferences and writing each change back there from listeners attached to each preference. On
 * creation, getCurrentPre loads the stored values into fields. Then setDisplayLangString picks
 * English or Chinese labels and builds the list entry and value arrays. Last,
 * createPreferenceScreen creates the preferences and calls setDisplayLang to put those labels on
 * them. The language and character-patch listeners rerun that load-and-label sequence, so the open
 * screen relabels itself. Notification switches also start or cancel notifications through
 * WeatherNotification, WarningNotification and Warning, and a static flag records whether the
 * screen is in front.
 */
package talririx.android.apps.hkdistictweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Settings extends PreferenceActivity {

	/**
	 * Alias for the activity, needed inside the anonymous listeners below, where this refers to
	 * the listener object instead.
	 */
	final private Context context = this;

	// Flags
	private boolean isUsingEng;
	private boolean alwaysUpdate;
	private boolean showTidal;
	private boolean patchHKChar;
	private boolean enableWN;
	private boolean WNautoUpdate;
	private boolean enableNotification;

	/**
	 * Stored language id: -1 means follow the system locale, 0 Chinese, 1 English, matching the
	 * value strings built in setDisplayLangString.
	 */
	private int langId;
	private int unitId;
	/**
	 * Stored district id: -1 means automatic location, 0 and up index the district name array.
	 */
	private int districtId;
	/**
	 * Weather-notification update period in milliseconds, the form in which it is stored under
	 * preWNUpdatePeriod.
	 */
	private int intWNUpdatePeriod;
	/**
	 * Position string ("0" to "7") of intWNUpdatePeriod in the period list, derived in
	 * getCurrentPre so the list can show the stored choice.
	 */
	private String intWNUpdatePeriodId;

	/**
	 * Number of display language
	 */
	private final static int NUMBER_OF_LANG = 2;

	/**
	 * Number of display unit
	 */
	private final static int NUMBER_OF_UNIT = 2;

	/**
	 * Display Language array
	 */
	private String[] strLangArray;

	/**
	 * Display Location array
	 */
	private String[] strLocationArray;

	/**
	 * Display Unit array
	 */
	private String[] strUnitArray;

	/**
	 * Display Language array (ID)
	 */
	private String[] intaLangArray;

	/**
	 * Display Location array (ID)
	 */
	private String[] intaLocationArray;

	/**
	 * Display Unit array (ID)
	 */
	private String[] intaUnitArray;

	/**
	 * App PreferenceScreen to show all the settings
	 */
	private PreferenceScreen root;

	/**
	 * Categories are added to the root in the order first, third, fourth, fifth, second, so the
	 * screen shows general settings, widget, weather notification, warning notification, then the
	 * links and About section.
	 */
	private PreferenceCategory pcFirstCat, pcSecondCat, pcThirdCat, pcForthCat, pcFifthCat;


	/**
	 * Language (System / Chinese / English)
	 */
	private ListPreference lpLang;

	/**
	 * Location (Auto / District)
	 */
	private ListPreference lpLocation;

	/**
	 * Unit
	 */
	private ListPreference lpUnit;

	/**
	 * Always Update
	 */
	private CheckBoxPreference cbpAlwaysUpdate;

	private CheckBoxPreference cbpPatchHKChar;

	private CheckBoxPreference cbpShowTidal;

	private CheckBoxPreference cbpWeatherNotification;

	private CheckBoxPreference cbpNotificationAutoUpdt;

	private CheckBoxPreference cbpNotification;

	private ListPreference lpNotificationPeriod;

	/**
	 * Facebook
	 */
	private Preference pFacebook;

	/**
	 * Email
	 */
	private Preference pEmail;

	/**
	 * Home page
	 */
	private Preference pHome;

	/**
	 * Market
	 */
	private Preference pMarket;

	/**
	 * About
	 */
	private Preference pAbout;

	/**
	 * Weather warning notification chooser
	 */
	private Preference pNotificationChooser;

    /**
     * Re-enable Customized Widget
     */
    private Preference pReEnableWidget;

	/**
	 * Settings preference
	 */
	private SharedPreferences settings;

	/**
	 * Titles (Head) and summaries (Content) for each preference, filled by setDisplayLangString in
	 * the active language and applied by setDisplayLang.
	 */
	private String strLangHead;
	private String strLangContent;
	private String strLocationHead;
	private String strLocationContent;
	private String strAlwaysUpdateHead;
	private String strAlwaysUpdateContent;
	private String strFacebookHead;
	private String strFacebookContent;
	private String strEmailHead;
	private String strEmailContent;
	private String strHomeHead;
	private String strHomeContent;
	private String strMarketHead;
	private String strMarketContent;
	private String strAboutHead;
	private String strAboutContent;
	private String strNotificationChooserHead;
	private String strNotificationChooserContent;
	private String strHeadCat1;
	private String strHeadCat2;

	private String strHeadCat3;
	private String strReEnableWidgetHead;
	private String strReEnableWidgetContent;

	private String strHeadCat4;
	private String strHeadCat5;

	private String strUnitContent;
	private String strUnitHead;

	private String strWeatherNotificationHead;
	private String strWeatherNotificationContent;

	private String strWNAutoUpdateHead;
	private String strWNAutoUpdateContent;
	private String strWNUpdateFreqHead;

	private String strNotificationHead;
	private String strNotificationContent;

	/**
	 * Labels for the eight update periods, in the same order as the positions "0" to "7" used by
	 * the period list.
	 */
	private String[] straUpdatePeroid;

	private String strPatchHKCharHead;
	private String strPatchHKCharContent;

	private String strShowTidalHead;
	private String strShowTidalContent;

	/**
	 * Flag to indicate is Setting activity is foreground
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean();

	/**
	 * The three steps must run in this order, because setDisplayLangString needs isUsingEng and
	 * patchHKChar from getCurrentPre, and createPreferenceScreen needs the value arrays and label
	 * strings that setDisplayLangString builds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set here and in onResume, and cleared in onPause, so it reads true while the screen is
		// in front.
		isForeground.set(true);
		super.onCreate(savedInstanceState);

		// Get all current preferences (restore from settings)
		getCurrentPre();

		// Set the display string base on saved setting
		setDisplayLangString();

		// Create preference
		setPreferenceScreen(createPreferenceScreen());
	}

	@Override
	protected void onPause() {
		isForeground.set(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground.set(true);
	}

	/**
	 * Create PreferenceScreen and all the sub components
	 *
	 * @return PreferenceScreen
	 */
	private PreferenceScreen createPreferenceScreen() {

		// The screen is rebuilt from scratch each time it is created; no XML layout is involved.
		root = getPreferenceManager().createPreferenceScreen(this);

		// Preference Categories
		pcFirstCat = new PreferenceCategory(this);
		root.addPreference(pcFirstCat);

		pcThirdCat = new PreferenceCategory(this);
		root.addPreference(pcThirdCat);

		pcForthCat = new PreferenceCategory(this);
		root.addPreference(pcForthCat);

		pcFifthCat = new PreferenceCategory(this);
		root.addPreference(pcFifthCat);

		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);

		// Language
		lpLang = new ListPreference(this);
		// Entry values are "-1", "0", "1", so the value string parses straight back into the
		// stored language id.
		lpLang.setEntryValues(intaLangArray);
		lpLang.setKey("preLang");
		lpLang.setValue(Integer.toString(langId));

		// Each listener commits the new value to the HK_DISTRICT_WEATHER file right away;
		// returning true lets the preference accept the change.
		lpLang.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(
							Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putInt("preLang", Integer.parseInt(newValue.toString()));
						pper.commit();

						// Reloading first recomputes isUsingEng for the new id, so the following
						// two calls relabel the whole open screen in the chosen language.
						getCurrentPre();
						setDisplayLangString();
						setDisplayLang();
						return true;
					}
				}
		);

		// Unit
		lpUnit = new ListPreference(this);
		lpUnit.setEntryValues(intaUnitArray);
		lpUnit.setKey("preUnit");
		lpUnit.setValue(Integer.toString(unitId));

		lpUnit.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putInt("preUnit", Integer.parseInt(newValue.toString()));
						pper.commit();

						// Only the fields are refreshed here, because no label depends on the
						// unit.
						getCurrentPre();
						return true;
					}
				}
		);

		// Auto update
		cbpAlwaysUpdate = new CheckBoxPreference(this);
		cbpAlwaysUpdate.setKey("preAlwaysUpdate");
		cbpAlwaysUpdate.setChecked(alwaysUpdate);
		cbpAlwaysUpdate.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("preAlwaysUpdate", (Boolean) newValue);
						pper.commit();

						return true;
					}
				}
		);

		// Weather Warning Notification (Chooser)
		pNotificationChooser = new Preference(this);
		// Opens the warning-chooser screen; it is enabled only while warning notifications are
		// switched on, and the listener below keeps that in step.
		pNotificationChooser.setIntent(new Intent(context, SettingsWarning.class));
		pNotificationChooser.setEnabled(enableNotification);

		// Weather Warning Notification
		cbpNotification = new CheckBoxPreference(this);
		cbpNotification.setKey("preEnableNotification");
		cbpNotification.setChecked(enableNotification);
		// Switching off cancels through both Warning and WarningNotification using the application
		// context; switching on calls WarningNotification.setNotification with true.
		cbpNotification.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("preEnableNotification", (Boolean) newValue);
						// Enabling follows the new value at once, so the chooser greys out in the
						// same tap.
						pNotificationChooser.setEnabled((Boolean) newValue);
						pper.commit();

						if (!(Boolean) newValue) {
							Warning.cancelNotification(context);
							// Update or Cancel Notification
							WarningNotification.cancelNotification(context.getApplicationContext());
						} else {
							WarningNotification.setNotification(context.getApplicationContext(), true);
						}

						return true;
					}
				}
		);

		// Patch HK Characters to location's names
		cbpPatchHKChar = new CheckBoxPreference(this);
		// Changing this option changes which Chinese district-name array fills the location list,
		// so the listener relabels the screen.
		cbpPatchHKChar.setKey("prePatchHKChar");
		cbpPatchHKChar.setDefaultValue(patchHKChar);
		cbpPatchHKChar.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("prePatchHKChar", (Boolean) newValue);
						pper.commit();

						// Retrieve new setting and display
						getCurrentPre();
						setDisplayLangString();
						setDisplayLang();

						return true;
					}
				}
		);

		// Show tide situation
		cbpShowTidal = new CheckBoxPreference(this);
		cbpShowTidal.setKey("preShowTidal");
		cbpShowTidal.setDefaultValue(showTidal);
		cbpShowTidal.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("preShowTidal", (Boolean) newValue);
						pper.commit();

						// Retrieve new setting and display
						getCurrentPre();
						setDisplayLangString();

						return true;
					}
				}
		);

		// Re-enable customized widget
		pReEnableWidget = new Preference(this);
		// Asks for confirmation in the active language; the title is the widget option's heading
		// followed by a question mark.
		pReEnableWidget.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder ad = new AlertDialog.Builder(context);

						String title;
						int okButton;
						int cancelButton;

						if (isUsingEng) {
							title = context.getString(R.string.E_setting_ReEnableWidget_H);
							okButton = R.string.E_setting_Confirm;
							cancelButton = R.string.E_setting_Cancel;
						} else {
							title = context.getString(R.string.C_setting_ReEnableWidget_H);
							okButton = R.string.C_setting_Confirm;
							cancelButton = R.string.C_setting_Cancel;
						}

						ad.setTitle(title + "?");
						ad.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								SharedPreferences.Editor ed = settings.edit();
								// Writes false under every key from preConfirmSetting0 through
								// preConfirmSetting9999, all in one commit, so 10000 entries are
								// stored in a single write.
								for (int i = 0; i < 10000; i++) {
									ed.putBoolean("preConfirmSetting" + i, false);
								}
								ed.commit();
							}
						});

						// A null listener just dismisses the dialog without changing anything.
						ad.setNegativeButton(cancelButton, null);
						ad.show();

						return true;
					}
				}
		);

		// Weather Notification (Period)
		lpNotificationPeriod = new ListPreference(this);
		lpNotificationPeriod.setKey("preWNUpdatePeriod");
		// Not persisted by the preference itself, since the list's value is a position string
		// while the listener stores milliseconds under the same key.
		lpNotificationPeriod.setPersistent(false);
		// Positions index straUpdatePeroid; the switch below and the one in getCurrentPre must map
		// these same eight positions to the same periods.
		String[] periodValues = { "0", "1", "2", "3", "4", "5", "6", "7" };
		lpNotificationPeriod.setEntryValues(periodValues);
		lpNotificationPeriod.setValue(intWNUpdatePeriodId);
		// The period applies only when weather notifications and auto update are both on.
		lpNotificationPeriod.setEnabled(enableWN && WNautoUpdate);
		lpNotificationPeriod.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();

						// Convert value (position) to milliseconds
						switch (Integer.parseInt(newValue.toString())) {
							case 0:
								intWNUpdatePeriod = 15 * 60 * 1000;
								break;
							case 1:
								intWNUpdatePeriod = 30 * 60 * 1000;
								break;
							case 2:
								intWNUpdatePeriod = 60 * 60 * 1000;
								break;
							case 3:
								intWNUpdatePeriod = 2 * 60 * 60 * 1000;
								break;
							case 4:
								intWNUpdatePeriod = 3 * 60 * 60 * 1000;
								break;
							case 5:
								intWNUpdatePeriod = 6 * 60 * 60 * 1000;
								break;
							case 6:
								intWNUpdatePeriod = 12 * 60 * 60 * 1000;
								break;
							case 7:
								intWNUpdatePeriod = 24 * 60 * 60 * 1000;
								break;
						}

						pper.putInt("preWNUpdatePeriod", intWNUpdatePeriod);
						pper.commit();
						// Reload after storing, so intWNUpdatePeriodId matches the saved period
						// before the notification is rescheduled.
						getCurrentPre();

						// Update or Cancel Notification
						WeatherNotification.setNotification(context, false);

						return true;
					}
				}
		);

		// Weather Notification (Auto Update)
		cbpNotificationAutoUpdt = new CheckBoxPreference(this);
		cbpNotificationAutoUpdt.setKey("preWNAutoUpdate");
		cbpNotificationAutoUpdt.setChecked(WNautoUpdate);
		// Auto update can be toggled only while weather notifications are enabled.
		cbpNotificationAutoUpdt.setEnabled(enableWN);
		cbpNotificationAutoUpdt.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("preWNAutoUpdate", (Boolean) newValue);
						pper.commit();

						// Uses the enableWN field, which still holds the stored master switch
						// because this listener does not change it.
						lpNotificationPeriod.setEnabled((Boolean) newValue && enableWN);

						getCurrentPre();
						setDisplayLangString();

						// Update or Cancel Notification
						WeatherNotification.setNotification(context, false);

						return true;
					}
				}
		);

		// Weather Notification
		cbpWeatherNotification = new CheckBoxPreference(this);
		cbpWeatherNotification.setKey("preEnableWN");
		cbpWeatherNotification.setChecked(enableWN);
		// This master switch enables or disables the auto-update checkbox and, together with auto
		// update, the period list, then cancels or reschedules the weather notification.
		cbpWeatherNotification.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putBoolean("preEnableWN", (Boolean) newValue);
						pper.commit();

						cbpNotificationAutoUpdt.setEnabled((Boolean) newValue);
						// Uses the WNautoUpdate field loaded earlier, since only the master switch
						// changes here.
						lpNotificationPeriod.setEnabled((Boolean) newValue && WNautoUpdate);

						getCurrentPre();
						setDisplayLangString();

						// Update or Cancel Notification
						if (!(Boolean) newValue) {
							WeatherNotification.cancelNotification(context);
						} else {
							WeatherNotification.setNotification(context, false);
						}

						return true;
					}
				}
		);

		// Facebook
		pFacebook = new Preference(this);

		// Each link preference only carries an ACTION_VIEW intent; tapping it starts whatever
		// activity handles that URI.
		pFacebook.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.facebook.com/example.page/")));

		// Email
		pEmail = new Preference(this);
		pEmail.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("mailto:developer@mail.example")));

		// Android Market
		pMarket = new Preference(this);
		// A market URI searching for this app's package name.
		pMarket.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pname:talririx.android.apps.hkdistictweather")));

		// Home page
		pHome = new Preference(this);
		pHome.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://homepage.example/")));

		// About
		pAbout = new Preference(this);
		// Builds the About dialog on each tap, choosing resource ids by language.
		pAbout.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder aboutBox = new AlertDialog.Builder(context);

						int aboutHeadId;
						int aboutMsgId;
						int aboutCloseId;
						if (isUsingEng) {
							aboutHeadId = R.string.E_setting_About_H;
							aboutMsgId = R.string.E_content_About;
							aboutCloseId = R.string.E_content_Close;
						} else {
							aboutHeadId = R.string.C_setting_About_H;
							aboutMsgId = R.string.C_content_About;
							aboutCloseId = R.string.C_content_Close;
						}

						// Title format: About heading, a space, the app name, then the version in
						// parentheses.
						aboutBox.setTitle(context.getResources().getString(aboutHeadId) + " " + context.getResources().getString(R.string.app_name) + " ("
								+ context.getResources().getString(R.string.app_Version) + ")");
						aboutBox.setIcon(context.getResources().getDrawable(R.drawable.icon));
						aboutBox.setMessage(context.getResources().getString(aboutMsgId));
						aboutBox.setPositiveButton(context.getResources().getString(aboutCloseId), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
							}
						});
						aboutBox.show();
						// Returns false after the dialog is shown, so the tap is reported as not
						// handled.
						return false;
					}
				}
		);

		// Location
		lpLocation = new ListPreference(this);
		// Entry values run from "-1" for automatic location up to one less than the number of
		// districts, so they parse back into districtId.
		lpLocation.setEntryValues(intaLocationArray);
		lpLocation.setKey("preLocation");
		lpLocation.setValue(Integer.toString(districtId));
		lpLocation.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						SharedPreferences.Editor pper = settings.edit();
						pper.putInt("preLocation", Integer.parseInt(newValue.toString()));
						pper.commit();

						// Retrieve new setting and display
						getCurrentPre();

						return true;
					}
				}
		);

		// Set the display language
		setDisplayLang();

		// Connect the PreferenceScreen
		pcFirstCat.addPreference(lpLang);
		pcFirstCat.addPreference(lpLocation);
		pcFirstCat.addPreference(lpUnit);
		pcFirstCat.addPreference(cbpAlwaysUpdate);
		pcFirstCat.addPreference(cbpPatchHKChar);
		pcFirstCat.addPreference(cbpShowTidal);

		pcThirdCat.addPreference(pReEnableWidget);

		pcForthCat.addPreference(cbpWeatherNotification);
		pcForthCat.addPreference(cbpNotificationAutoUpdt);
		pcForthCat.addPreference(lpNotificationPeriod);

		pcFifthCat.addPreference(cbpNotification);
		pcFifthCat.addPreference(pNotificationChooser);

		pcSecondCat.addPreference(pFacebook);
		pcSecondCat.addPreference(pEmail);
		pcSecondCat.addPreference(pMarket);
		pcSecondCat.addPreference(pHome);
		pcSecondCat.addPreference(pAbout);

		return root;
	}

	/**
	 * Access the shared preferences to get the settings.
	 */
	private void getCurrentPre() {
		// Reopens the private (mode 0) HK_DISTRICT_WEATHER file on every call; the listeners use
		// this same settings object for their edits.
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);

		// Defaults when a key is absent: language and location -1 (system, automatic), unit 0,
		// always-update on, character patch off, tidal display off, warning notification on.
		langId = settings.getInt("preLang", -1);
		unitId = settings.getInt("preUnit", 0);
		districtId = settings.getInt("preLocation", -1);
		alwaysUpdate = settings.getBoolean("preAlwaysUpdate", true);
		patchHKChar = settings.getBoolean("prePatchHKChar", false);
		showTidal = settings.getBoolean("preShowTidal", false);
		enableNotification = settings.getBoolean("preEnableNotification", true);
		// Example: with langId -1 and a default locale of "en_US", isUsingEng becomes true; with
		// "zh_HK" it becomes false.
		if (langId == 0) {
			isUsingEng = false;
		} else {
			if (langId == 1) {
				isUsingEng = true;
			} else {
				// Use system locale
				isUsingEng = Locale.getDefault().toString().startsWith("en");
			}
		}

		// Weather notification is off by default, auto update on, and the period defaults to
		// HKDistrictWeather.WN_AUTO_UPDATE_PERIOD.
		enableWN = settings.getBoolean("preEnableWN", false);
		WNautoUpdate = settings.getBoolean("preWNAutoUpdate", true);
		intWNUpdatePeriod = settings.getInt("preWNUpdatePeriod", HKDistrictWeather.WN_AUTO_UPDATE_PERIOD);

		// Convert Update period to position
		switch (intWNUpdatePeriod) {
			case 15 * 60 * 1000:
				intWNUpdatePeriodId = "0";
				break;
			case 30 * 60 * 1000:
				intWNUpdatePeriodId = "1";
				break;
			case 60 * 60 * 1000:
				intWNUpdatePeriodId = "2";
				break;
			case 2 * 60 * 60 * 1000:
				intWNUpdatePeriodId = "3";
				break;
			case 3 * 60 * 60 * 1000:
				intWNUpdatePeriodId = "4";
				break;
			case 6 * 60 * 60 * 1000:
				intWNUpdatePeriodId = "5";
				break;
			case 12 * 60 * 60 * 1000:
				intWNUpdatePeriodId = "6";
				break;
			case 24 * 60 * 60 * 1000:
				intWNUpdatePeriodId = "7";
				break;
		}
	}

	/**
	 * Set display's names
	 */
	private void setDisplayLangString() {
		// Fills every label field in the active language, then rebuilds the entry-value arrays for
		// the language, location and unit lists, reading isUsingEng and patchHKChar as loaded by
		// getCurrentPre.
		Resources resource = getResources();
		String[] temp;

		// Reset
		strLangArray = new String[NUMBER_OF_LANG + 1];
		intaLangArray = new String[NUMBER_OF_LANG + 1];

		// Reset Display Location array
		temp = resource.getStringArray(R.array.E_DistrictName);
		// Sized from the English district list plus one slot for automatic location; the Chinese
		// list chosen later must have the same length, because the value loop at the end fills
		// temp.length + 1 slots.
		strLocationArray = new String[temp.length + 1];
		intaLocationArray = new String[temp.length + 1];

		// Reset Display Unit array
		strUnitArray = new String[NUMBER_OF_UNIT];
		intaUnitArray = new String[NUMBER_OF_UNIT];

		if (isUsingEng) {
			// Category
			strHeadCat1 = resource.getString(R.string.E_menu_Settings);
			strHeadCat2 = resource.getString(R.string.E_setting_Others_H);
			strLangHead = resource.getString(R.string.E_setting_Lang_H);
			strLangContent = resource.getString(R.string.C_setting_Lang_C);
			strEmailHead = resource.getString(R.string.E_setting_Email_H);
			strEmailContent = resource.getString(R.string.E_setting_Email_C);
			strAlwaysUpdateHead = resource.getString(R.string.E_setting_AlwaysUpdate_H);
			strAlwaysUpdateContent = resource.getString(R.string.E_setting_AlwaysUpdate_C);
			strPatchHKCharHead = resource.getString(R.string.E_setting_PatchHKChar_H);
			strPatchHKCharContent = resource.getString(R.string.E_setting_PatchHKChar_C);
			strFacebookHead = resource.getString(R.string.E_setting_Facebook_H);
			strFacebookContent = resource.getString(R.string.E_setting_Facebook_C);
			strNotificationChooserHead = resource.getString(R.string.E_setting_NotificationAdv_H);
			strNotificationChooserContent = resource.getString(R.string.E_setting_NotificationAdv_C);
			strMarketHead = resource.getString(R.string.E_setting_Market_H);
			strMarketContent = resource.getString(R.string.E_setting_Market_C);
			strHomeHead = resource.getString(R.string.E_setting_HomePage_H);
			strHomeContent = resource.getString(R.string.E_setting_HomePage_C);
			strAboutHead = resource.getString(R.string.E_setting_About_H);
			strAboutContent = resource.getString(R.string.E_setting_About_C);
			strWeatherNotificationHead = resource.getString(R.string.E_setting_ShowWeatherNotification_H);
			strWeatherNotificationContent = resource.getString(R.string.E_setting_ShowWeatherNotification_C);
			strWNAutoUpdateHead = resource.getString(R.string.E_setting_WeatherNotification_Auto_Update_H);
			strWNAutoUpdateContent = resource.getString(R.string.E_setting_WeatherNotification_Auto_Update_C);
			strWNUpdateFreqHead = resource.getString(R.string.E_setting_WeatherNotification_Frq_H);
			strNotificationHead = resource.getString(R.string.E_setting_Notification_H);
			strNotificationContent = resource.getString(R.string.E_setting_Notification_C);
			straUpdatePeroid = resource.getStringArray(R.array.E_setting_Update_Period_D);

            strShowTidalHead = resource.getString(R.string.E_setting_ShowTidal_H);
            strShowTidalContent = resource.getString(R.string.E_setting_ShowTidal_C);

			// Widget
			strHeadCat3 = resource.getString(R.string.E_setting_Widget_H);
			strReEnableWidgetHead = resource.getString(R.string.E_setting_ReEnableWidget_H);
			strReEnableWidgetContent = resource.getString(R.string.E_setting_ReEnableWidget_C);

			strHeadCat4 = resource.getString(R.string.E_setting_WeatherNotification_H);
			strHeadCat5 = resource.getString(R.string.E_setting_WarningNotification_H);

			strLocationHead = resource.getString(R.string.E_setting_Location_H);
			strLocationContent = resource.getString(R.string.E_setting_Location_C);

			strUnitHead = resource.getString(R.string.E_setting_DisplayUnit_H);
			strUnitContent = resource.getString(R.string.E_setting_DisplayUnit_C);

			strLangArray[0] = resource.getString(R.string.E_setting_SystemLanguage);

			// Display Location array
			strLocationArray[0] = resource.getString(R.string.E_setting_Auto_Location);
			temp = resource.getStringArray(R.array.E_DistrictName);
			for (int i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}

			// Display Unit array
			strUnitArray = resource.getStringArray(R.array.E_setting_DisplayUnit);

		} else {
			// Category
			strHeadCat1 = resource.getString(R.string.C_menu_Settings);
			strHeadCat2 = resource.getString(R.string.C_setting_Others_H);
			strLangHead = resource.getString(R.string.C_setting_Lang_H);
			strLangContent = resource.getString(R.string.E_setting_Lang_C);
			strEmailHead = resource.getString(R.string.C_setting_Email_H);
			strEmailContent = resource.getString(R.string.C_setting_Email_C);
			strAlwaysUpdateHead = resource.getString(R.string.C_setting_AlwaysUpdate_H);
			strAlwaysUpdateContent = resource.getString(R.string.C_setting_AlwaysUpdate_C);
			strPatchHKCharHead = resource.getString(R.string.C_setting_PatchHKChar_H);
			strPatchHKCharContent = resource.getString(R.string.C_setting_PatchHKChar_C);
			strFacebookHead = resource.getString(R.string.C_setting_Facebook_H);
			strFacebookContent = resource.getString(R.string.C_setting_Facebook_C);
			strNotificationChooserHead = resource.getString(R.string.C_setting_NotificationAdv_H);
			strNotificationChooserContent = resource.getString(R.string.C_setting_NotificationAdv_C);
			strMarketHead = resource.getString(R.string.C_setting_Market_H);
			strMarketContent = resource.getString(R.string.C_setting_Market_C);
			strHomeHead = resource.getString(R.string.C_setting_HomePage_H);
			strHomeContent = resource.getString(R.string.C_setting_HomePage_C);
			strAboutHead = resource.getString(R.string.C_setting_About_H);
			strAboutContent = resource.getString(R.string.C_setting_About_C);
			strWeatherNotificationHead = resource.getString(R.string.C_setting_ShowWeatherNotification_H);
			strWeatherNotificationContent = resource.getString(R.string.C_setting_ShowWeatherNotification_C);
			strWNAutoUpdateHead = resource.getString(R.string.C_setting_WeatherNotification_Auto_Update_H);
			strWNAutoUpdateContent = resource.getString(R.string.C_setting_WeatherNotification_Auto_Update_C);
			strWNUpdateFreqHead = resource.getString(R.string.C_setting_WeatherNotification_Frq_H);
			strNotificationHead = resource.getString(R.string.C_setting_Notification_H);
			strNotificationContent = resource.getString(R.string.C_setting_Notification_C);
			straUpdatePeroid = resource.getStringArray(R.array.C_setting_Update_Period_D);

            strShowTidalHead = resource.getString(R.string.C_setting_ShowTidal_H);
            strShowTidalContent = resource.getString(R.string.C_setting_ShowTidal_C);

			// Widget
			strHeadCat3 = resource.getString(R.string.C_setting_Widget_H);
			strReEnableWidgetHead = resource.getString(R.string.C_setting_ReEnableWidget_H);
			strReEnableWidgetContent = resource.getString(R.string.C_setting_ReEnableWidget_C);

			strHeadCat4 = resource.getString(R.string.C_setting_WeatherNotification_H);
			strHeadCat5 = resource.getString(R.string.C_setting_WarningNotification_H);

			strLocationHead = resource.getString(R.string.C_setting_Location_H);
			strLocationContent = resource.getString(R.string.C_setting_Location_C);

			strUnitHead = resource.getString(R.string.C_setting_DisplayUnit_H);
			strUnitContent = resource.getString(R.string.C_setting_DisplayUnit_C);

			strLangArray[0] = resource.getString(R.string.C_setting_SystemLanguage);

			// Display Location array
			strLocationArray[0] = resource.getString(R.string.C_setting_Auto_Location);
			// The character-patch option selects between the two Chinese district-name arrays.
			if (patchHKChar) {
				temp = resource.getStringArray(R.array.C_DistrictName);
			} else {
				temp = resource.getStringArray(R.array.C_DistrictName_HK);
			}
			for (int i = 0; i < temp.length; i++) {
				strLocationArray[i + 1] = temp[i];
			}

			// Display Unit array
			strUnitArray = resource.getStringArray(R.array.C_setting_DisplayUnit);
		}

		// All strings
		// strLangArray
		strLangArray[1] = resource.getString(R.string.C_setting_Chinese);
		strLangArray[2] = resource.getString(R.string.E_setting_English);

		// lpLang array
		for (int i = -1; i < NUMBER_OF_LANG; i++) {
			intaLangArray[i + 1] = Integer.toString(i);
		}

		// lpLocation array
		for (int i = -1; i < temp.length; i++) {
			intaLocationArray[i + 1] = Integer.toString(i);
		}

		// lpUnit array
		for (int i = 0; i < strUnitArray.length; i++) {
			intaUnitArray[i] = Integer.toString(i);
		}
	}

	/**
	 * Copies the label fields onto the categories and preferences and sets the list entries; it
	 * must run after createPreferenceScreen has created them and after setDisplayLangString has
	 * filled the fields.
	 */
	private void setDisplayLang() {

		// Category
		pcFirstCat.setTitle(strHeadCat1);

		// Display Language
		lpLang.setTitle(strLangHead);
		lpLang.setSummary(strLangContent);
		// Entries replace the shown labels only; the value arrays set at creation stay, so each
		// entry keeps the same id.
		lpLang.setEntries(strLangArray);

		// Display Location
		lpLocation.setTitle(strLocationHead);
		lpLocation.setSummary(strLocationContent);
		lpLocation.setEntries(strLocationArray);

		// Display Unit
		lpUnit.setTitle(strUnitHead);
		lpUnit.setSummary(strUnitContent);
		lpUnit.setEntries(strUnitArray);

		cbpAlwaysUpdate.setTitle(strAlwaysUpdateHead);
		cbpAlwaysUpdate.setSummary(strAlwaysUpdateContent);
		cbpPatchHKChar.setTitle(strPatchHKCharHead);
		cbpPatchHKChar.setSummary(strPatchHKCharContent);

        cbpShowTidal.setTitle(strShowTidalHead);
        cbpShowTidal.setSummary(strShowTidalContent);

		pcThirdCat.setTitle(strHeadCat3);

		pReEnableWidget.setTitle(strReEnableWidgetHead);
		pReEnableWidget.setSummary(strReEnableWidgetContent);

		pcForthCat.setTitle(strHeadCat4);
		cbpWeatherNotification.setTitle(strWeatherNotificationHead);
		cbpWeatherNotification.setSummary(strWeatherNotificationContent);
		cbpNotificationAutoUpdt.setTitle(strWNAutoUpdateHead);
		cbpNotificationAutoUpdt.setSummary(strWNAutoUpdateContent);
		lpNotificationPeriod.setTitle(strWNUpdateFreqHead);
		// Only the period labels change with the language; the position values stay "0" to "7".
		lpNotificationPeriod.setEntries(straUpdatePeroid);

		pcFifthCat.setTitle(strHeadCat5);
		cbpNotification.setTitle(strNotificationHead);
		cbpNotification.setSummary(strNotificationContent);
		pNotificationChooser.setTitle(strNotificationChooserHead);
		pNotificationChooser.setSummary(strNotificationChooserContent);

		pcSecondCat.setTitle(strHeadCat2);
		pFacebook.setTitle(strFacebookHead);
		pFacebook.setSummary(strFacebookContent);
		pMarket.setTitle(strMarketHead);
		pMarket.setSummary(strMarketContent);
		pHome.setTitle(strHomeHead);
		pHome.setSummary(strHomeContent);
		pEmail.setTitle(strEmailHead);
		pEmail.setSummary(strEmailContent);
		pAbout.setTitle(strAboutHead);
		pAbout.setSummary(strAboutContent);
	}
}
