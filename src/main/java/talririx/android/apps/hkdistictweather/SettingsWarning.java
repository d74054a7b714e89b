package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Preference screen for warning notifications. Each listener writes its own value into the
 * "HK_DISTRICT_WEATHER" preferences, which is where getCurrentPre reads from.
 */
public class SettingsWarning extends PreferenceActivity
{
	//whether this activity is in the foreground
	public static AtomicBoolean isForeground = new AtomicBoolean();
	//preference root
	private PreferenceScreen root;
	//preference category
	private PreferenceCategory pcFirstCat, pcSecondCat, pcThirdCat;
	//list preference - notification update period 
	private ListPreference lpUpdatePeriod;
	//check box preference - vibration, keep warning
	private CheckBoxPreference cbpVibration, cbpKeepWarning;
	//array of check box preference - warnings
	private CheckBoxPreference[] cbpWarnings;
	//ringtone preference - sound
	private RingtonePreference rpSound;
	//shared preference
	private SharedPreferences settings;
	//current language 
	private int langId;
	//store current target language
	private boolean isUsingEng;
	//preference id - update period 
	private int intUpdatePeriod, intUpdatePeriodId; 
	//enable flag of each warning notification
	private boolean []preEnableNotification;
	//vibration on by default
	private boolean vibrationOn;
	//notification sound
	private String strSound;
	//head string category 1-3
	private String strHeadCat1, strHeadCat2, strHeadCat3;
	
	//today warnings, count = 21
	private String [] strWarningName;
	//keep warning checkbox preference
	private boolean keepNotification;
	private String strUpdatePeriodHead, strUpdatePeriodContent, strSoundHead,
		strVibrationHead, strKeepWarningHead, strKeepWarningContent,
		straUpdatePerioid[];
	//alter store context
	private Context context;
	//number of warnings
	private static final int ALL_WARNING_COUNT = 21;
	
	/**
	 * The arrays must exist before getCurrentPre and setDisplayLangString fill them. The screen is
	 * built last because it reads the values and strings those two calls load.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		//re-set foreground status
		isForeground.set(true);
		super.onCreate(savedInstanceState);
		cbpWarnings  = new CheckBoxPreference[ALL_WARNING_COUNT];
		preEnableNotification = new boolean[ALL_WARNING_COUNT];
		strWarningName = new String[ALL_WARNING_COUNT];
		//read preference out
		getCurrentPre();
		//set display language, strings
		setDisplayLangString();
		//call to create the preference screen
		setPreferenceScreen(createPreferenceScreen());
	}
	/**
	 * Cleared on pause; onResume sets it back to true, also after the ringtone picker.
	 */
	protected void onPause()
	{isForeground.set(false);super.onPause();}
	protected void onResume()
	{super.onResume();isForeground.set(true);}
	/***
	 * Method: create preference screen
	 ***/
	private PreferenceScreen createPreferenceScreen()
	{
		//preference screen for notification 
		//a.k.a general settings
		root = getPreferenceManager().createPreferenceScreen(this);
		//general preference
		//first category
		pcFirstCat = new PreferenceCategory(this);
		// Categories are added first, third, second, so sound and vibration show above the list of
		// 21 warnings.
		root.addPreference(pcFirstCat);
		//third category - c & v
		pcThirdCat = new PreferenceCategory(this);
		root.addPreference(pcThirdCat);
		//second category - warnings
		pcSecondCat = new PreferenceCategory(this);
		root.addPreference(pcSecondCat);
		//init list preference - update period
		lpUpdatePeriod = new ListPreference(this);
		// The list keeps the chosen index as a string. The listener separately stores the period
		// in milliseconds as an int under the same key in "HK_DISTRICT_WEATHER".
		lpUpdatePeriod.setKey("preWarningUpdatePeriod");
		//entry values are the period indices
		String[] entryValues = {"0","1","2", "3", "4", "5", "6", "7"};
		lpUpdatePeriod.setEntryValues(entryValues);
		// intUpdatePeriodId comes from the stored period. If that period matches none of the eight
		// options, it keeps its earlier value, which is 0 (3 minutes) on first load.
		lpUpdatePeriod.setValueIndex(intUpdatePeriodId);
		lpUpdatePeriod.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange
				(Preference preference, Object newValue){
				//store prefer into settings
				SharedPreferences.Editor editor = settings.edit();
				//map selected index to update period in ms
				switch(Integer.parseInt(newValue.toString()))
				{
					// Indices must stay in step with entryValues and the switch in getCurrentPre.
					// For example, index 3 gives 900 * 1000 = 900000 ms, which is 15 minutes. An
					// unknown index leaves intUpdatePeriod unchanged, and that value is written
					// back.
					case 0: intUpdatePeriod = 180 * 1000; break;
					case 1: intUpdatePeriod = 300 * 1000; break;
					case 2: intUpdatePeriod = 600 * 1000; break;
					case 3: intUpdatePeriod = 900 * 1000; break;
					case 4: intUpdatePeriod = 1200 * 1000; break;
					case 5: intUpdatePeriod = 1500 * 1000; break;
					case 6: intUpdatePeriod = 1800 * 1000; break;
					case 7: intUpdatePeriod = 60 * 60 * 1000; break;
				}
				editor.putInt("preWarningUpdatePeriod", intUpdatePeriod);
				//apply update
				editor.commit();
				//re-fetch everything
				getCurrentPre();
				// Returning true lets the list show the new selection.
				return true;
			}
		});
		pcFirstCat.addPreference(lpUpdatePeriod);
		//keep warning preference
		cbpKeepWarning = new CheckBoxPreference(this);
		//set checked by retrieved value
		cbpKeepWarning.setChecked(keepNotification);
		//set key
		cbpKeepWarning.setKey("preWarningKeep");
		//stored manually in the listener
		cbpKeepWarning.setPersistent(false);
		//set on change listener
		cbpKeepWarning.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange
				(Preference preference, Object newValue)
			{
				//store prefer into settings
				SharedPreferences.Editor editor = settings.edit();
				//store prefer in boolean
				editor.putBoolean("preWarningKeep", 
					(Boolean)newValue);
				//apply update
				editor.commit();
				//now reset
				Warning.resetNotification((Boolean)newValue, context);
				return true;
			}
		});
		pcFirstCat.addPreference(cbpKeepWarning);
		//second category - warning settings
		//set the result in
		for(int i = 0; i < ALL_WARNING_COUNT; i++)
		{
			//i+1 as id 
			final int k = i+1;
			//each checkbox 
			cbpWarnings[i] = new CheckBoxPreference(this);
			//set key
			cbpWarnings[i].setKey("preEnableNotification" + k);
			//set state
			cbpWarnings[i].setChecked(preEnableNotification[i]);
			//add listener
			cbpWarnings[i].setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange
					(Preference preference, Object newValue){
					//store prefer into settings
					SharedPreferences.Editor editor = settings.edit();
					//store prefer in boolean
					editor.putBoolean("preEnableNotification" + k, 
							(Boolean)newValue);
					//apply update
					editor.commit();
					return true;
				}
			});
			//add to cat 2
			pcSecondCat.addPreference(cbpWarnings[i]);
		}
		//add sound preference to cat 3
		rpSound = new RingtonePreference(this);
		rpSound.setKey("preSound");
		//notification ringtone
		rpSound.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		//show silent option
		rpSound.setShowSilent(true);
		//set default sound
		rpSound.setDefaultValue(strSound);
		//store sound on change
		rpSound.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange
				(Preference preference, Object newValue){
				//store prefer into settings
				SharedPreferences.Editor editor = settings.edit();
				//store prefer in string
				editor.putString("preSound", (String)newValue);
				//apply update
				editor.commit();
				return true;
			}
		});
		pcThirdCat.addPreference(rpSound);
		//init vibration box
		cbpVibration = new CheckBoxPreference(this);
		//set checked by retrieved value
		cbpVibration.setChecked(vibrationOn);
		//set key
		cbpVibration.setKey("preVibrationOn");
		//stored manually in the listener
		cbpVibration.setPersistent(false);
		//set on change listener
		cbpVibration.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange
				(Preference preference, Object newValue){
				//store prefer into settings
				SharedPreferences.Editor editor = settings.edit();
				//store prefer in boolean
				editor.putBoolean("preVibrationOn", 
						(Boolean)newValue);
				//apply update
				editor.commit();
				return true;
			}
		});
		//add to category third
		pcThirdCat.addPreference(cbpVibration);
		//set display strings
		setDisplayLang();	
		//return the screen
		return root;
	}
	/**
	 * Method: reading all preference
	 **/
	private void getCurrentPre()
	{
		//read preference out
		settings = getSharedPreferences("HK_DISTRICT_WEATHER", 0);
		//keep context
		context = getApplicationContext();
		//current language 
		langId = settings.getInt("preLang", -1);
		//mark lang by id
		if(langId == 0)
			isUsingEng = false;
		else if(langId == 1)
			isUsingEng = true;
		//currently using default language
		else
			isUsingEng = Locale.getDefault().toString().startsWith("en");
		//update period
		intUpdatePeriod = settings.getInt("preWarningUpdatePeriod", 
				Warning.DEFAULT_UPDATE_INTERVAL);
		//keep warning notification after exiting app
		keepNotification = settings.getBoolean("preWarningKeep", false);
		//update the identifier
		switch(intUpdatePeriod)
		{
			// These values must equal the milliseconds written by the list listener, e.g. 3 * 60 *
			// 1000 = 180000 = 180 * 1000.
			case 3 * 60 * 1000: intUpdatePeriodId = 0; break;
			case 5 * 60 * 1000: intUpdatePeriodId = 1; break;
			case 10 * 60 * 1000: intUpdatePeriodId = 2; break;
			case 15 * 60 * 1000: intUpdatePeriodId = 3; break;
			case 20 * 60 * 1000: intUpdatePeriodId = 4; break;
			case 25 * 60 * 1000: intUpdatePeriodId = 5; break;
			case 30 * 60 * 1000: intUpdatePeriodId = 6; break;
			case 60 * 60 * 1000: intUpdatePeriodId = 7; break;
		}
		//enable flags of the 21 warnings
		preEnableNotification[0] = settings.getBoolean("preEnableNotification1", true);
		// Warnings 1 to 11 are enabled when no value is stored.
		preEnableNotification[1] = settings.getBoolean("preEnableNotification2", true);
		preEnableNotification[2] = settings.getBoolean("preEnableNotification3", true);
		preEnableNotification[3] = settings.getBoolean("preEnableNotification4", true);
		preEnableNotification[4] = settings.getBoolean("preEnableNotification5", true);
		preEnableNotification[5] = settings.getBoolean("preEnableNotification6", true);
		preEnableNotification[6] = settings.getBoolean("preEnableNotification7", true);
		preEnableNotification[7] = settings.getBoolean("preEnableNotification8", true);
		preEnableNotification[8] = settings.getBoolean("preEnableNotification9", true);
		preEnableNotification[9] = settings.getBoolean("preEnableNotification10", true);
		preEnableNotification[10] = settings.getBoolean("preEnableNotification11", true);
		//remaining warnings are disabled by default
		preEnableNotification[11] = settings.getBoolean("preEnableNotification12", false);
		preEnableNotification[12] = settings.getBoolean("preEnableNotification13", false);
		preEnableNotification[13] = settings.getBoolean("preEnableNotification14", false);
		preEnableNotification[14] = settings.getBoolean("preEnableNotification15", false);
		preEnableNotification[15] = settings.getBoolean("preEnableNotification16", false);
		preEnableNotification[16] = settings.getBoolean("preEnableNotification17", false);
		preEnableNotification[17] = settings.getBoolean("preEnableNotification18", false);
		preEnableNotification[18] = settings.getBoolean("preEnableNotification19", false);
		preEnableNotification[19] = settings.getBoolean("preEnableNotification20", false);
		preEnableNotification[20] = settings.getBoolean("preEnableNotification21", false);
		vibrationOn = settings.getBoolean("preVibrationOn",true);
		strSound = settings.getString("preSound", "DEFAULT_RINGTONE_URI");
	}
	/**
	 * Method: set display language of string contents
	 **/
	private void setDisplayLangString()
	{
		//load resource to fetch english resource
		Resources resource = getResources();
		// Both string arrays must hold at least ALL_WARNING_COUNT entries, or the loop runs past
		// their end. The update period array must list its eight options in the same order as
		// entryValues.
		if(isUsingEng)
		{
			//load in string array of English Warnings
			String[] temp = resource.
					getStringArray(R.array.E_content_Warnings);
			//transposing
			for(int i = 0; i < ALL_WARNING_COUNT; i++)
				strWarningName[i] = Warning.capitalizeString(temp[i]);

			//load in string - Category head
			strHeadCat1 = 
					resource.getString(R.string.E_setting_NotificationGen_H);
			strHeadCat2 = 
					resource.getString(R.string.E_setting_NotificationChooser_H);
			strHeadCat3 = 
					resource.getString(R.string.E_setting_NotificationSound_H);
			//update frequency header and contents
			strUpdatePeriodHead = 
					resource.getString(R.string.E_setting_NotificationFrq_H);
			strUpdatePeriodContent = 
					resource.getString(R.string.E_setting_NotificationFrq_C);
			//update frequency option
			straUpdatePerioid = 
					resource.getStringArray(R.array.E_setting_Not_Update_Period_D);
			//strings for sound and vibration
			strSoundHead = 
					resource.getString(R.string.E_setting_NotificationSound_H);
			strVibrationHead = 
					resource.getString(R.string.E_setting_NotificationVibrate_H);
			//strings for keep notification
			strKeepWarningHead = 
					resource.getString(R.string.E_setting_KeepNotification_H);
			strKeepWarningContent = 
					resource.getString(R.string.E_setting_KeepNotification_C);
		}
		//chinese
		else
		{
			//load in string array of Chinese Warnings
			String[] temp = resource.
					getStringArray(R.array.C_content_Warnings);
			//transposing
			for(int i = 0; i < ALL_WARNING_COUNT; i++)
				strWarningName[i] = temp[i].replace(" ", "");
			//load in string - Category head
			strHeadCat1 = resource.getString(R.string.C_setting_NotificationGen_H);
			// The category 3 head and the sound title come from the same resource.
			strHeadCat2 =resource.getString(R.string.C_setting_NotificationChooser_H);
			strHeadCat3 = resource.getString(R.string.C_setting_NotificationSound_H);
			//update frequency header and contents
			strUpdatePeriodHead = 
					resource.getString(R.string.C_setting_NotificationFrq_H);
			strUpdatePeriodContent = 
					resource.getString(R.string.C_setting_NotificationFrq_C);
			//update frequency option
			straUpdatePerioid = 
				resource.getStringArray(R.array.C_setting_Not_Update_Period_D);
			//strings for sound and vibration              
			strSoundHead = 
				resource.getString(R.string.C_setting_NotificationSound_H);
			strVibrationHead = 
				resource.getString(R.string.C_setting_NotificationVibrate_H);
			//strings for keep notification
			strKeepWarningHead = 
				resource.getString(R.string.C_setting_KeepNotification_H);
			strKeepWarningContent = 
				resource.getString(R.string.C_setting_KeepNotification_C);
		}
	}
	/**
	 * Method: set display language
	 **/
	private void setDisplayLang()
	{
		//category - set header
		pcFirstCat.setTitle(strHeadCat1);
		// Must run after createPreferenceScreen has built every category and preference.
		pcSecondCat.setTitle(strHeadCat2);
		pcThirdCat.setTitle(strHeadCat3);
		//second category - warnings
		for(int i = 0; i < ALL_WARNING_COUNT; i++)
			cbpWarnings[i].setTitle(strWarningName[i]);
		//advance settings
		lpUpdatePeriod.setTitle(strUpdatePeriodHead);
		lpUpdatePeriod.setSummary(strUpdatePeriodContent);
		lpUpdatePeriod.setEntries(straUpdatePerioid);
		//sound and vibration
		cbpVibration.setTitle(strVibrationHead);
		rpSound.setTitle(strSoundHead);
		//keep notification after finish
		cbpKeepWarning.setTitle(strKeepWarningHead);
		cbpKeepWarning.setSummary(strKeepWarningContent);
	}
}
