/*
 * Shows the data connection announcer settings from an XML resource and keeps the repeat count
 * summary, two switches and a connectivity receiver component in step with stored preferences.
 * onStart fetches the helper, finds the preferences and registers listeners. onResume then calls
 * reloadScreen, so each return to the screen re-reads the store. The reset item clears three keys
 * and reloads. Time picker preferences open a custom dialog fragment from
 * onDisplayPreferenceDialog.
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

public class DataSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * The fragment tag, used to mark and identify the current fragment.
     */
    public static final String FRAGMENT_TAG = "DataSettingsFragment";
    private Context mContext;
    private PreferenceScreen mReset;
    /**
     * The editor is kept in a field and recreated on each reset click.
     */
    protected SharedPreferences.Editor mConfigSettingsEditor;
    private SharedPreference mSharePref;
    /**
     * Starts as "1", but reloadScreen overwrites it with the stored value. That value is null when
     * nothing is stored, and the null case then falls back to "1".
     */
    private String mRepeatCountData = "1";
    private ListPreference mRepeatCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.datattspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs only once, so the application context and helper are kept across later onStart
        // calls.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        mReset = (PreferenceScreen) findPreference("data_default_settings");
        mRepeatCount = (ListPreference) findPreference("repeat_data");
        // Only the repeat list uses this fragment as its listener, and setSummary checks for it by
        // identity.
        mRepeatCount.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat enableTtsSettings = (SwitchPreferenceCompat) findPreference("enable_data_tts");

        enableTtsSettings
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        Boolean enabled = (Boolean) newValue;
                        SwitchPreferenceCompat settingsField = (SwitchPreferenceCompat) preference;
                        Utils.updateWidgets(mContext);
                        settingsField.setChecked(enabled);

                        // Enables or disables the connectivity change receiver, addressed by
                        // explicit package and class name, without killing the app. The toggle is
                        // skipped if no package manager is returned. The event is tracked either
                        // way.
                        PackageManager pm = mContext.getPackageManager();
                        ComponentName componentNamereceiver =
                                new ComponentName("mivovik.proapp.teryime.smartannoucer",
                                        "mivovik.androidapps.smart.receivers.ConnectivityChangeReceiver");

                        if (enabled) {
                            SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_ON", "DATA_ENABLED");
                            if (pm != null) {
                                pm.setComponentEnabledSetting(componentNamereceiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        } else {
                            SmartAnnouncerApplication.getInstance().trackEvent("DataAnnouncer", "TURNED_OFF", "DATA_DISABLED");
                            if (pm != null) {
                                pm.setComponentEnabledSetting(componentNamereceiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }

                        return true;
                    }
                });

        // Clears the repeat count and both switch keys, commits them, then reloads so the widgets
        // show the defaults. Returning false reports the click as not otherwise handled.
        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences getPrefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);

                mConfigSettingsEditor = getPrefs.edit();
                mConfigSettingsEditor.remove("repeat_data");
                mConfigSettingsEditor.remove("use_profile_modes_data");
                mConfigSettingsEditor.remove("speak_in_call_data");
                mConfigSettingsEditor.commit();

                reloadScreen();
                return false;
            }
        });
    }

    /**
     * onStart has already run before onResume, so mContext and mSharePref are set by the time
     * reloadScreen reads them.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadScreen();
    }

    /**
     * If the helper is null, both switches show unchecked and the repeat count keeps the field's
     * last value. A missing repeat count shows "1", and setValue also stores "1".
     */
    private void reloadScreen() {

        boolean speakincall = false;
        boolean profilemode = false;

        if (mSharePref != null) {
            mRepeatCountData = mSharePref.getSettingsStringDefault("repeat_data", null);
            profilemode = mSharePref.getSettingsBoolean("use_profile_modes_data");
            speakincall = mSharePref.getSettingsBoolean("speak_in_call_data");
        }

        if (mRepeatCountData != null) {
            setSummary(mRepeatCount, mRepeatCountData);
        } else {
            setSummary(mRepeatCount,"1");
            mRepeatCount.setValue("1");
        }

        SwitchPreferenceCompat mProfileMode = (SwitchPreferenceCompat) findPreference("use_profile_modes_data");
        mProfileMode.setChecked(profilemode);

        SwitchPreferenceCompat mSpeakInCall = (SwitchPreferenceCompat) findPreference("speak_in_call_data");
        mSpeakInCall.setChecked(speakincall);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The summary is set from the new value before the preference stores it. Returning true
        // accepts the value.
        setSummary(preference, newValue.toString());
        return true;
    }

    /**
     * Looks up newValue in the list's values and shows the entry at the same index. For example,
     * values {"1","2"} with newValue "2" give index 1, so entries[1] becomes the summary. An
     * unknown value (index -1) leaves the summary unchanged, and so does any other preference.
     */
    private void setSummary(final Preference pref, final String newValue) {

        if ((pref == mRepeatCount)) {
            ListPreference lp = (ListPreference) pref;
            int index = lp.findIndexOfValue(newValue);
            CharSequence[] entries = lp.getEntries();
            if (index >= 0) {

                mRepeatCount.setSummary(entries[index]);
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only a TimePickerPref gets the custom dialog. Its key goes into the arguments under
        // "key", which the dialog fragment uses to find its preference.
        DialogFragment dialogFragment = null;
        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }

        //If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // The target fragment lets the dialog reach this fragment's preferences through
            // findPreference. Any other preference type falls through to the default dialog
            // handling.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }
        //Could not be handled here. Pass up the chain.
        else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Left empty because the screen comes from onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
