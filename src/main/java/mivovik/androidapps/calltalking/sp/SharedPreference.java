/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance, and holds the
 * string keys under which settings are stored, grouped into nested holder classes for time, SMS,
 * call, battery, data and app settings. Callers get the instance through GetInstance, read through
 * getters that each pass their own fallback for an absent key, and write through methods that open
 * a new editor and commit it before returning. Every write replaces the shared editor field, so
 * that field only ever holds the most recent editor.
 */
package mivovik.androidapps.calltalking.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference
{
	/**
	 * Set on the first GetInstance call and returned unchanged by every later call.
	 */
	private static SharedPreference mSelf = null;
	private SharedPreferences mConfigSettings = null;
	/**
	 * Reassigned by each save or remove call, so it refers only to the editor of the latest write.
	 */
	private SharedPreferences.Editor mConfigSettingsEditor = null;


	public static final String GLOBAL_ENABLE = "global_enable";

	public static final String ALL_START_HRS = "start_hrs_ad";
	public static final String ALL_END_HRS = "end_hrs_ad";
	public static final String ALL_SILENT_HRS = "silent_hrs_audioa";

	public static final String PLAY_IN_NORMAL = "play_Normal";
	public static final String PLAY_IN_SILENT = "play_silent";
	public static final String PLAY_IN_VIBRATE = "play_vibrate";
	public static final String PLAY_IN_HEADPHONES = "only_on_headphones";

	public static final String INSTALL_OFF_LANGUAGE = "offline_lang";

	public static final String SELECT_THEME = "theme_select";

	public static final String ENABLE_CALL_TALKER = "enable_tts_settings";
	public static final String ENABLE_SMS_TALKER = "enable_tts_sms_settings";
	public static final String ENABLE_BAT_TALKER = "enable_bat_tts";
	public static final String ENABLE_TIME_TALKER = "enable_time_tts";
	public static final String ENABLE_DATA_TALKER = "enable_data_tts";
	public static final String ENABLE_APP_TALKER = "enable_app_tts";

	/**
	 * Holds the same string as ENABLE_TIME_TALKER, so both constants read and write one stored
	 * entry.
	 */
	public static final String TIME_SPEAKING = "enable_time_tts";
	public static final String SMS_SPEAKING = "annoucer_sms";
	public static final String CALLER_SPEAKING = "annoucer_call";

	public static final String SELECT_LANGUAGE = "select_locale";

	public static final String PREF_KEY_CALL_ANALYZIER = "call_analyze";
	/**
	 * These key constants are not final, so any code can reassign them at runtime, and reads and
	 * writes then use the new key.
	 */
	public static String PREF_KEY_APP_IST_LAUNCH = "ist_time_sixteen1";
	public static String PREF_KEY_LANG_SETUP = "lang_setup1";
	public static String PREF_KEY_APP_IST_MAIN  = "ist_time_main";

	public static  String IS_TERMS_ACCEPTED = "privacy_Accepted_new";

	public static final String CHANGE_VOLUME_DATA = "volume_settings";

	
	/**
	 * Keys for timed announcements; START_HRS, END_HRS and SILENT_HRS use different strings from
	 * the ALL_ constants above, so they are stored as separate entries.
	 */
	public static class TimePref
	{
		public static final String INTERVAL_DELAY = "middle_interval_time"; 

		public static final String RESET_PREF = "time_default_settings"; 
		public static final String START_HRS = "start_hrs";
		public static final String END_HRS = "end_hrs";
		public static final String SILENT_HRS = "silent_hrs";
		
		public static final String START_TIME_TEXT = "start_time_msg";
		public static final String REPEAT_NUM = "repeat_time";
		
		public static final String PHONE_PROFILES = "use_profile_modes";
		public static final String SPEAK_CALL = "speak_in_call";
		public static final String WHEN_ANNOUNCE = "when_annouce";
	}

	public static class SmsPref
	{
		/**
		 * Holds the same string as ENABLE_SMS_TALKER, so both constants refer to one stored entry.
		 */
		public static final String  SMS_ANNOUNCE = "enable_tts_sms_settings" ;
		
		public static final String CONTACTS_ONLY = "alert_contacts_numbers_sum";
		public static final String START_INTERVAL = "start_interval_sms";

		public static final String RESET_PREFS = "sms_default_settings";
		public static final String START_TEXTMSG = "start_text_sms";
		public static final String SPEAK_CONTENT = "speak_sms_content";
	}

public static class CallPref
{
    public static final String INITIAL_DELAY = "start_interval" ; 
    public static final String INTERVAL_DELAY = "middle_interval" ; 
    public static final String CHANGE_RING_VOL = "low_tts_volume"; 
    public static final String START_TEXT = "start_text";

    public static final String UNKNOWN_NUMBERS = "alert_contacts_numbers"; 
    
    public static final String REPEAT_NUM = "repeat_num"; 
    public static final String RESET_PREF = "call_default_settings";
}

public static class BatPref
{
	public static final String ENABLE_BATSTEP = "enable_batstep_tts" ;
	
	public static final String LEVEL_ANNOUNCE = "per_bat";
	
	public static final String ANNOUNCE_BAT_STEP = "bat_step";
	
	public static final String ANNOUNCE_BAT_LOW = "bat_low";

	public static final String ANNOUNCE_CHARGE_DIS = "chg_dis";
	public static final String ANNOUNCE_CHARGE_CON_AC = "chg_con_ac";
	public static final String ANNOUNCE_CHARGE_CON_USB = "chg_con_usb";
	public static final String ANNOUNCE_CHARGE_CON_WR = "chg_con_wr";
	public static final String ANNOUNCE_CHARGE_CON_CHRG = "chg_con_chrg";

	public static final String PHONE_PROFILES = "use_profile_modes_bat";
	
	public static final String REPEAT_NUM = "repeat_bat";
	
	public static final String SPEAK_CALL = "speak_in_call_bat";
	public static final String WHEN_ANNOUNCE = "when_annouce_bat";

	public static final String RESET_PREF = "bat_default_settings"; 
}

public static class DataPref
{
	
	public static final String ANNOUNCE_DATA_ON = "data_on";
	public static final String ANNOUNCE_DATA_OFF = "data_off";
	
	public static final String PHONE_PROFILES = "use_profile_modes_data";
	
	public static final String REPEAT_NUM = "repeat_data";
	
	public static final String SPEAK_CALL = "speak_in_call_data";

	public static final String RESET_PREF = "data_default_settings"; 
}

public static class AppPref
{
	public static final String SPEAK_CONTENT = "speak_app_content";
	public static final String REPEAT_NUM = "repeat_app_num";
	public static final String RESET_PREFS = "app_default_settings";
	public static final String INTERVAL_DELAY = "middle_app_interval";

}

	/**
	 * Only the first call's context is used to build the instance; later calls ignore their
	 * argument and return the existing object.
	 */
	public static SharedPreference GetInstance(Context context)
	{
		if(mSelf == null){
			mSelf = new SharedPreference(context);
		}
		return mSelf;
	}

	private SharedPreference(Context context)
	{
		mConfigSettings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void saveSettingsString(String key, String value)
	{
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putString(key, value);
		// commit writes to storage before returning, so a read made right after this method
		// already sees the new value.
		mConfigSettingsEditor.commit();
	}

	public void saveistboolean(String key,boolean enable)
	{
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putBoolean(key, enable);
		mConfigSettingsEditor.commit();
	}


	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
	 */
	public void saveSettingsBoolean(String key, Boolean value)
	{
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.putBoolean(key, value);
		mConfigSettingsEditor.commit();
	}

	public Boolean getSettingsBoolean(String key)
	{
		Boolean result = null;
		// Starting from false means a missing preferences object yields false, matching the
		// fallback used for an absent key.
		result = false;
		if (mConfigSettings != null)
			result = mConfigSettings.getBoolean(key, false);
		return result;
	}

	public Boolean getSettingsBooleanDefault(String key, boolean defaultValue)
	{
		Boolean result = null;
		result = defaultValue;
		if (mConfigSettings != null)
			result = mConfigSettings.getBoolean(key, defaultValue);
		return result;
	}

	/**
	 * An absent key returns "ICS"; null is returned only when the preferences object is missing.
	 */
	public String getSettingsString(String key)
	{
		String result = null;
		if (mConfigSettings != null)
			result = mConfigSettings.getString(key, "ICS");
		return result;
	}

	/**
	 * Unlike the other getters, the caller's default is returned both for an absent key and for a
	 * missing preferences object.
	 */
	public String getSettingsStringDefault(String key, String defaultValue)
	{
    String result = null;
    result = defaultValue;
    if (mConfigSettings != null)
      result = mConfigSettings.getString(key, defaultValue);
    return result;
  }
	
	
	/**
	 * An absent key returns "Center".
	 */
	public String getSettingsPosString(String key)
	{
		String result = null;
		if (mConfigSettings != null)
			result = mConfigSettings.getString(key, "Center");
		return result;
	}
	/**
	 * The "10" is returned only when the preferences object is missing; for an absent key the
	 * stored-value lookup returns "12", so a key that was never saved reads as "12".
	 */
	public String getFontString(String key)
	{
		String result = null;
		result="10";
		if(mConfigSettings != null)
			result = mConfigSettings.getString(key, "12");
		return result;
	}
	/**
	 * The fallback is true, so a key that was never written reads as true, while a missing
	 * preferences object gives false.
	 */
	public boolean getCallLogValue(String key)
	{
		boolean result= false;
		if(mConfigSettings != null)
			result = mConfigSettings.getBoolean(key, true);
		return result;
	}
	/**
	 * Same fallbacks as getCallLogValue: an unwritten key reads true until a false value is saved,
	 * for example through saveistboolean.
	 */
	public boolean getistLaunch(String key)
	{
		boolean result= false;
		if(mConfigSettings != null)
			result = mConfigSettings.getBoolean(key, true);
		return result;
	}


	/**
	 * After removal, the getters return their fallbacks again; for example, getistLaunch reads
	 * true for the removed key.
	 */
	public void removeEntry(String Key)
	{
		mConfigSettingsEditor = mConfigSettings.edit();
		mConfigSettingsEditor.remove(Key);
		mConfigSettingsEditor.commit();
	}

}
