/*
 * Shows the SMS announcer settings from an XML resource and keeps the start interval summary and
 * two switches in step with stored preferences. onStart fetches the helper and finds the list,
 * filling its summary when a value is stored. It also wires the reset item and the enable switch.
 * A list change goes through onPreferenceChange to setSummary. Reset goes through setDefault,
 * which clears three keys and calls reloadScreen to reapply defaults.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class SmsSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * The fragment tag, used to mark and identify the current fragment.
     */
    public static final String FRAGMENT_TAG = "SmsSettingsFragment";
    private Context mContext;
    private String mInitialData;
    private PreferenceScreen mReset;
    private ListPreference mListStartInterval;
    private SharedPreference mSharePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the cached preferences before inflating; onStart looks them up again.
        mListStartInterval = null;
        mReset = null;

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smsttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only once, so the context and helper survive later onStart calls.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        mReset = (PreferenceScreen) findPreference("sms_default_settings");
        mListStartInterval = (ListPreference) findPreference("start_interval_sms");
        mListStartInterval.setOnPreferenceChangeListener(this);

        // Without a helper, mInitialData keeps its earlier value. Unlike reloadScreen, nothing is
        // written here when no value is stored, so the list keeps its current summary.
        if (mSharePref != null) {
            mInitialData = mSharePref.getSettingsStringDefault("start_interval_sms", null);
        }

        if (mInitialData != null) {

            setSummary(mListStartInterval, mInitialData);
        }

        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setDefault();
                return false;
            }
        });

        // This switch only records an enable or disable event; no receiver component is toggled.
        // Returning true lets it store its new value.
        SwitchPreferenceCompat enableTtsSettings = (SwitchPreferenceCompat) findPreference("enable_tts_sms_settings");
        enableTtsSettings
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        Boolean enabled = (Boolean) newValue;
                        SwitchPreferenceCompat settingsField = (SwitchPreferenceCompat) preference;
                        Utils.updateWidgets(mContext);
                        settingsField.setChecked(enabled);

                        if (enabled) {
                            SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_ON", "APP_ENABLED");
                        } else {
                            SmartAnnouncerApplication.getInstance().trackEvent("SMSAnnouncer", "TURNED_OFF", "APP_DISABLED");
                        }

                        return true;
                    }
                });

    }

    /**
     * Removes the stored interval and both switch keys and commits them. reloadScreen then shows
     * the defaults, so the interval falls back to "0".
     */
    protected void setDefault() {
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mConfigSettingsEditor;
        mConfigSettingsEditor = getPrefs.edit();
        mConfigSettingsEditor.remove("start_interval_sms");
        mConfigSettingsEditor.remove("speak_sms_content");
        mConfigSettingsEditor.remove("alert_contacts_numbers_sum");
        mConfigSettingsEditor.commit();
        reloadScreen();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Only the start interval list uses this listener, so the cast holds.
        setSummary((ListPreference) preference, newValue.toString());
        return true;
    }

    /**
     * Finds newValue's index in the list's values and shows the entry label at that index. For
     * example, a value at index 0 shows entries[0]. A value not in the list leaves the summary as
     * it is, and so does any other preference.
     */
    private void setSummary(final ListPreference pref, final String newValue) {

        if ((pref == mListStartInterval)) {
            int index = pref.findIndexOfValue(newValue);
            CharSequence[] entries = pref.getEntries();
            if (index >= 0) {
                mListStartInterval.setSummary(entries[index]);
            }
        }
    }

    /**
     * Called only from setDefault. When the helper is null, both switches show unchecked and the
     * list gets the "0" default. A missing interval is both shown and stored as "0" through
     * setValue.
     */
    private void reloadScreen() {
        String startIntervalData = null;
        boolean sumAlertContactsNumbers = false;
        boolean speakSmsData = false;

        if (mSharePref != null) {

            startIntervalData = mSharePref.getSettingsStringDefault("start_interval_sms", null);
            sumAlertContactsNumbers = mSharePref.getSettingsBoolean("alert_contacts_numbers_sum");
            speakSmsData = mSharePref.getSettingsBoolean("speak_sms_content");

        }

        if (startIntervalData != null) {
            setSummary(mListStartInterval, startIntervalData);
        } else {
            setSummary(mListStartInterval,"0");
            mListStartInterval.setValue("0");
        }

        SwitchPreferenceCompat mSpeakSmsData = (SwitchPreferenceCompat) findPreference("speak_sms_content");
        mSpeakSmsData.setChecked(speakSmsData);

        SwitchPreferenceCompat mSumAlert = (SwitchPreferenceCompat) findPreference("alert_contacts_numbers_sum");
        mSumAlert.setChecked(sumAlertContactsNumbers);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
