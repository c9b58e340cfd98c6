/*
 * Shows the time-announcement settings screen and keeps its controls in step with the values saved
 * in preferences. The layout is loaded in onCreate, and onStart looks up the controls and attaches
 * listeners. Each onResume, and each reset click, refills the lists and switches through
 * reloadScreen. The two lists share this class's onPreferenceChange, which turns the chosen value
 * into its display label through setSummary. The main switch turns a clock receiver component on
 * or off, and time-picker preferences open in their own dialog.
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

public class TimeSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {



    public static final String FRAGMENT_TAG = "TimeSettingsFragment";

    private PreferenceScreen mReset;
    private ListPreference mListWhenToAnnounce, mRepeatCount;
    /**
     * Kept as a field but only used inside the reset click, where a fresh editor is taken each
     * time.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;

    /**
     * Starts as "1" so reloadScreen still has a value to show if mSharePref was never set.
     */
    private String mRepeatCountData="1";
    private String mWhentoAnnouce =null;
    private SharedPreference mSharePref;
    private Context mContext;

    /**
     * Left empty because the layout is already added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.timettspreferences);

    }


    @Override
    public void onStart() {
        super.onStart();
        // The application context and the SharedPreference instance are fetched once and reused on
        // later onStart calls.
        if(mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        mReset = (PreferenceScreen) findPreference("time_default_settings");
        mListWhenToAnnounce=(ListPreference) findPreference("when_annouce");
        mRepeatCount=(ListPreference) findPreference("repeat_time");
        // Both lists use onPreferenceChange below, so a new choice updates the summary right away.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListWhenToAnnounce.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat mTts = (SwitchPreferenceCompat)findPreference("enable_time_tts");
        // Returns true so the switch keeps the new state, and the component change follows the
        // same value.
        mTts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                boolean value = (boolean) newValue;
                SwitchPreferenceCompat mSwitchPreference = (SwitchPreferenceCompat) preference;
                // Widgets are refreshed before the switch is set to its new state.
                Utils.updateWidgets(mContext);
                mSwitchPreference.setChecked(value);
                PackageManager pm = mContext.getPackageManager();
                // Names the receiver component by package and class. DONT_KILL_APP keeps the
                // running app alive while it is enabled or disabled.
                ComponentName componentName = new ComponentName("mivovik.proapp.teryime.smartannoucer", "mivovik.androidapps.smart.receivers.TimeClockReciever");
                if (value) {
                    SmartAnnouncerApplication.getInstance().trackEvent("TimeAnnouncer","TURNED_ON", "TIME_ENABLED");
                    if(pm!=null)
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                }
                else {
                    SmartAnnouncerApplication.getInstance().trackEvent("TimeAnnouncer","TURNED_OFF", "TIME_DISABLED");

                    if(pm!=null)
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                }
                return true;
            }
        });

        // Resets the time settings by deleting their keys, so the reads in reloadScreen fall back
        // to their defaults.
        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                mConfigSettingsEditor = sp.edit();
                // Seven keys are removed. "enable_time_tts" is not among them, so the main switch
                // keeps its state.
                mConfigSettingsEditor.remove("end_hrs");
                mConfigSettingsEditor.remove("start_hrs");
                mConfigSettingsEditor.remove("repeat_time");
                mConfigSettingsEditor.remove("silent_hrs");
                mConfigSettingsEditor.remove("speak_in_call");
                mConfigSettingsEditor.remove("when_annouce");
                mConfigSettingsEditor.remove("use_profile_modes");
                // commit writes synchronously, so the reloadScreen call right after it already
                // sees the keys removed.
                mConfigSettingsEditor.commit();
                reloadScreen();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so mSharePref and the list fields are set by the time this is
        // called.
        reloadScreen();
    }

    /**
     * Copies the saved values onto the screen. A missing list value gets its default, shown and
     * also set on the list. For example, a null "when_annouce" shows the label for "10" and sets
     * the list to "10".
     */
    private void reloadScreen(){
        boolean silent_hrs= false, speak_in_call = false,use_profile_modes = false;
        // If mSharePref is null, the switches show false and the lists keep the last values held
        // in the fields.
        if (mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_time", null);
            mWhentoAnnouce = mSharePref.getSettingsStringDefault("when_annouce", null);
            silent_hrs = mSharePref.getSettingsBoolean("silent_hrs");
            use_profile_modes = mSharePref.getSettingsBoolean("use_profile_modes");
            speak_in_call = mSharePref.getSettingsBoolean("speak_in_call");
        }

        if (mWhentoAnnouce != null) {
            setSummary(mListWhenToAnnounce, mWhentoAnnouce);
        } else {
            setSummary(mListWhenToAnnounce, "10");
            mListWhenToAnnounce.setValue("10");
        }


        if (mRepeatCountData != null) {
            setSummary(mRepeatCount, mRepeatCountData);

        } else {
            setSummary(mRepeatCount, "1");
            mRepeatCount.setValue("1");
        }

        // The switches are looked up each time rather than cached, because only this method uses
        // them.
        SwitchPreferenceCompat mSilentHrsPref=(SwitchPreferenceCompat)findPreference("silent_hrs");
        mSilentHrsPref.setChecked(silent_hrs);

        SwitchPreferenceCompat mProfileModes=(SwitchPreferenceCompat)findPreference("use_profile_modes");
        mProfileModes.setChecked(use_profile_modes);

        SwitchPreferenceCompat mSpeakInCall=(SwitchPreferenceCompat)findPreference("speak_in_call");
        mSpeakInCall.setChecked(speak_in_call);
    }

    /**
     * Shared by both lists. Returning true lets the new value be saved, and the summary is updated
     * first.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        setSummary(preference, newValue.toString());
        return true;

    }

    /**
     * Shows the display entry instead of the stored value. findIndexOfValue looks the value up in
     * the list's entry values, and that index picks the label from getEntries. If the value is not
     * found (-1), the summary is left unchanged, and any other preference is ignored.
     */
    private void setSummary(Preference preference, String value) {
        if (preference == mRepeatCount) {
            ListPreference repeatTime = (ListPreference) preference;
            int prefIndex = repeatTime.findIndexOfValue(value);
            CharSequence[] prefEntries = repeatTime.getEntries();
            if (prefIndex >= 0) {
                mRepeatCount.setSummary(prefEntries[prefIndex]);
            }
        }
        else if (preference == mListWhenToAnnounce) {

            ListPreference whenToAnnounce = (ListPreference) preference;
            int prefIndex = whenToAnnounce.findIndexOfValue(value);


            CharSequence[] prefEntries = whenToAnnounce.getEntries();
            if (prefIndex >= 0) {
                mListWhenToAnnounce.setSummary(prefEntries[prefIndex]);
            }
        }
    }


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        final DialogFragment dialogFragment;
        // Only TimePickerPref gets a custom dialog, which receives its preference key under "key".
        // Every other type goes to the default handling.
        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            Bundle args = new Bundle(1);
            args.putString("key", preference.getKey());
            dialogFragment.setArguments(args);
        }else {
            dialogFragment = null;
        }

        if (dialogFragment != null) {
            // The target fragment links the dialog back to this screen.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
