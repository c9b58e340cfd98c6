/*
 * Shows the app announcer settings screen from R.xml.appsettings and keeps its list summaries in
 * step with stored values. The context and the SharedPreference helper come either from the
 * one-argument constructor or, lazily, from the host activity in onStart. onStart then looks up
 * the preferences by key and attaches the listeners, and onResume calls reloadScreen, so every
 * reload sees initialised fields. The two lists report changes back to this fragment through
 * onPreferenceChange, which passes them to setSummary. The reset item removes stored keys from the
 * default SharedPreferences and then calls reloadScreen(true) to write the defaults back.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import android.view.View;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.AppAnnouncerSettings;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerApplication;

/**
 * Serves as the change listener for the repeat and interval lists, so it can show the entry text
 * that matches each new value.
 */
public class AppSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Holds the context passed to the constructor, or else the application context taken in
     * onStart; reloadScreen and the reset handler read preferences through it.
     */
    private Context mContext;
    private PreferenceScreen mEnableAppPref;
    private ListPreference mListMidInterval = null;
    private PreferenceScreen mReset = null;
    private ListPreference mRepeatPref;
    private SharedPreference mSharePref;

    public static final String FRAGMENT_TAG = "SmsSettingsFragment";

    /**
     * Sets the context and the helper up front, so onStart skips its lazy lookup.
     */
    public AppSettingsFragment(Context context){
        this.mContext = context;
        mSharePref = SharedPreference.GetInstance(mContext);
    }

    /**
     * The framework uses this constructor when it recreates the fragment, which leaves mContext
     * null until onStart fills it in.
     */
    public AppSettingsFragment(){}


    /**
     * Left empty on purpose: the preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every key looked up in onStart and reloadScreen must exist in this XML; otherwise
        // findPreference returns null and the listener setup fails.
        addPreferencesFromResource(R.xml.appsettings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int color = ContextCompat.getColor(getContext(), com.google.android.material.R.color.background_material_light);
        view.setBackgroundColor(color);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs only when the fragment was built with the no-argument constructor.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }
        mEnableAppPref = (PreferenceScreen)findPreference("enable_apps");
        mListMidInterval = (ListPreference)findPreference("middle_app_interval");
        mRepeatPref = (ListPreference)findPreference("repeat_app_num");
        mReset = (PreferenceScreen)findPreference("app_default_settings");
        SwitchPreferenceCompat enableAppSwitch = (SwitchPreferenceCompat) findPreference("enable_app_tts");
        // Refreshes widgets, sets the switch to the new value and logs an on or off event;
        // returning true lets the framework save the value.
        enableAppSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                SwitchPreferenceCompat pref = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                pref.setChecked(enabled);
                if (enabled){
                SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_ON", "APP_ENABLED");
                }else{
                    SmartAnnouncerApplication.getInstance().trackEvent("AppAnnouncer", "TURNED_OFF", "APP_DISABLED");
                }
                return true;
            }
        });


        // Casts the host to AppAnnouncerSettings, so this screen only works inside that activity.
        mEnableAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((AppAnnouncerSettings)getActivity()).launchAppActivity();
                return false;
            }
        });


        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // commit writes synchronously, so the reloadScreen call below already sees the
                // removed keys as missing. Passing true makes reloadScreen refill the interval
                // even if the launch flag was saved as false.
                SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor mConfigSettingsEditor = mSharedPref.edit();
                mConfigSettingsEditor.remove("middle_app_interval");
                mConfigSettingsEditor.remove("repeat_app_num");
                mConfigSettingsEditor.remove("app_default_settings");
                mConfigSettingsEditor.remove("speak_app_content");
                mConfigSettingsEditor.commit();
                reloadScreen(true);
                return false;
            }

        });


        mRepeatPref.setOnPreferenceChangeListener(this);

        mListMidInterval.setOnPreferenceChangeListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        reloadScreen(false);
    }

    /**
     * Reads what is stored and fills any gap with a default. Example: after a reset,
     * repeat_app_num is missing, so strNum is null, the summary shows the entry for "1" and
     * setValue("1") stores that value.
     */
    private void reloadScreen(boolean reseted){
        String strNum = null;
        String midtime = null;
        boolean contentOfmsg = true;
        if (mSharePref != null) {
            // The speak-content flag comes from the default SharedPreferences and is true when
            // missing; the helper is only a fallback if that lookup returns null.
            SharedPreferences mSharedDefaultPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (mSharedDefaultPref != null){
                contentOfmsg = mSharedDefaultPref.getBoolean("speak_app_content",true);
            }else{
                contentOfmsg = mSharePref.getSettingsBoolean("speak_app_content");
            }
            strNum = mSharePref.getSettingsStringDefault("repeat_app_num", null);
            midtime = mSharePref.getSettingsStringDefault("middle_app_interval", null);
        }

        if (strNum != null){
            setSummary(mRepeatPref,strNum);
        }else{
            setSummary(mRepeatPref,"1");
            mRepeatPref.setValue("1");
        }
        SwitchPreferenceCompat speakContentPref = (SwitchPreferenceCompat)findPreference("speak_app_content");
        speakContentPref.setChecked(contentOfmsg);

        // A missing flag counts as set, so the first run fills the interval default and summary;
        // the flag is saved as true below, and only a flag saved as false skips the interval.
        if (!mSharePref.getSettingsBooleanDefault("AppSettingsLaunch", true) && !reseted){
            return;
        }
        mSharePref.saveistboolean("AppSettingsLaunch",true);

        if (midtime != null){
            setSummary(mListMidInterval,midtime);
        }else{
            setSummary(mListMidInterval,"500");
            mListMidInterval.setValue("500");
        }

    }





    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        setSummary((ListPreference)preference,newValue.toString());
        return true;
    }


    /**
     * Turns a stored value into its display entry: findIndexOfValue gives the value's position, or
     * -1 if absent, and that index picks the label from getEntries. Example: "500" at position 2
     * shows entries[2]. With -1, or with a preference other than these two, the summary stays as
     * it was.
     */
    private void setSummary(ListPreference pref, String value){
        int index = pref.findIndexOfValue(value);
        CharSequence[] entries = pref.getEntries();
        if(pref == mRepeatPref){
            if (index >= 0) {
                mRepeatPref.setSummary(entries[index]);
            }
        }else if (pref == mListMidInterval){
            if (index >= 0) {
                mListMidInterval.setSummary(entries[index]);
            }
        }

    }

}
