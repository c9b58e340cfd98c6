/*
 * Runs the battery announcer settings screen from R.xml.batttspreferences. onStart wires the two
 * lists to this fragment's change listener and sets up an enable switch that turns a battery
 * broadcast receiver component on or off. It also sets up a reset item that clears four keys and
 * reloads the screen. onResume and reset both call reloadScreen, which reads the stored values
 * into fields and fills defaults where a value is missing. The helper and context are fetched
 * lazily in onStart, before any reload.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerApplication;
import mivovik.proapp.teryime.smartannoucer.TimePickerPref;

public class BatterySettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private Context mContext;
    /**
     * Holds the last repeat value read; it stays "1" only while the helper is null, because
     * reloadScreen otherwise overwrites it.
     */
    private String mRepeatCountData = "1";
    /**
     * Holds the last when-to-announce value read; null makes reloadScreen fall back to "10".
     */
    private String mWhentoAnnouce = null;
    private PreferenceScreen mReset;
    /**
     * Created fresh in each reset click from the default SharedPreferences.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private ListPreference mListWhenToAnnounce;
    private ListPreference mRepeatCount;
    private SharedPreference mSharePref;
    public static final String FRAGMENT_TAG = "DataSettingsFragment";

    /**
     * Left empty; onCreate adds the preferences instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.batttspreferences);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }
        mReset = (PreferenceScreen)findPreference("bat_default_settings");
        mListWhenToAnnounce = (ListPreference)findPreference("when_annouce_bat");
        mRepeatCount = (ListPreference)findPreference("repeat_bat");
        // The lists must be looked up just above, before this fragment is attached to them as
        // listener.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat mbatteryPref = (SwitchPreferenceCompat) findPreference("enable_bat_tts");

        // Refreshes widgets, sets the switch, logs the change and sets the receiver component's
        // enabled state to match. DONT_KILL_APP keeps the app process running while the component
        // state changes. Returning true lets the framework save the new value.
        mbatteryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (Boolean) newValue;
                SwitchPreferenceCompat pref = (SwitchPreferenceCompat) preference;
                Utils.updateWidgets(mContext);
                pref.setChecked(enabled);
                PackageManager pm = mContext.getPackageManager();

                ComponentName receiver = new ComponentName(
                        "mivovik.proapp.teryime.smartannoucer",
                        "mivovik.androidapps.smart.receivers.BatteryChargeReciever");
                if (enabled){
                    SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_ON", "BAT_ENABLED");
                    if (pm != null){
                        pm.setComponentEnabledSetting(receiver,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }

                }else{
                    SmartAnnouncerApplication.getInstance().trackEvent("BatteryAnnouncer", "TURNED_OFF", "BAT_DISABLED");
                    if (pm != null){
                        pm.setComponentEnabledSetting(receiver,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                return true;
            }
        });

        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removes the two list values and both profile and in-call flags. commit writes
                // synchronously, so reloadScreen then sees them as missing.
                SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                mConfigSettingsEditor = mSharedPref.edit();
                mConfigSettingsEditor.remove("repeat_bat");
                mConfigSettingsEditor.remove("use_profile_modes_bat");
                mConfigSettingsEditor.remove("speak_in_call_bat");
                mConfigSettingsEditor.remove("when_annouce_bat");
                mConfigSettingsEditor.commit();
                reloadScreen();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadScreen();
    }

    /**
     * A missing when-to-announce value becomes "10" and a missing repeat value becomes "1"; in
     * each case setValue also stores the default. Example: after a reset, repeat_bat is null, so
     * the summary shows the entry for "1".
     */
    private void reloadScreen(){

        boolean useProfileModes = false;
        boolean speakInCall = false;
        // Without the helper, both flags stay false and the two fields keep their earlier values.
        if (mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_bat", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault("when_annouce_bat", null);
            useProfileModes = mSharePref.getSettingsBoolean("use_profile_modes_bat");
            speakInCall = mSharePref.getSettingsBoolean("speak_in_call_bat");
        }

        if (mWhentoAnnouce != null){
            setSummary(mListWhenToAnnounce,mWhentoAnnouce);
        }else{
            setSummary(mListWhenToAnnounce,"10");
            mListWhenToAnnounce.setValue("10");
        }


        if (mRepeatCountData != null){
            setSummary(mRepeatCount,mRepeatCountData);
        }else{
            setSummary(mRepeatCount,"1");
            mRepeatCount.setValue("1");
        }

        // Sets both switches on every reload, so they match the stored flags after a reset.
        SwitchPreferenceCompat msilentCheck = (SwitchPreferenceCompat)findPreference("use_profile_modes_bat");
        msilentCheck.setChecked(useProfileModes);

        SwitchPreferenceCompat mSpeakInCall = (SwitchPreferenceCompat)findPreference("speak_in_call_bat");
        mSpeakInCall.setChecked(speakInCall);

    }

    /**
     * Updates the summary, calls Utils.decAdsCounter on every list change, and returns true so the
     * new value is saved.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        setSummary(preference,newValue.toString());
        Utils.decAdsCounter();
        return true;
    }

    /**
     * Also checks entries for null before indexing. Values not found (index -1) and preferences
     * other than the two lists leave the summary unchanged.
     */
    private void setSummary(Preference preference, String value){

        if(preference == mRepeatCount){
            ListPreference pref = (ListPreference)preference;
            int index = pref.findIndexOfValue(value);
            CharSequence[] entries = pref.getEntries();
            if (index >= 0 && entries != null) {
                mRepeatCount.setSummary(entries[index]);
            }
        }else if (preference == mListWhenToAnnounce){
            ListPreference pref = (ListPreference)preference;
            int index = pref.findIndexOfValue(value);
            CharSequence[] entries = pref.getEntries();
            if (index >= 0 && entries != null) {
                mListWhenToAnnounce.setSummary(entries[index]);
            }
        }

    }


    /**
     * Works the same way as the audio screen: TimePickerPref gets the custom dialog with its key
     * and this fragment as target, and everything else goes to the base class.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (dialogFragment != null){
            dialogFragment.setTargetFragment(this, 0 /* Request code */);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }else {
            super.onDisplayPreferenceDialog(preference);
        }
    }


}
