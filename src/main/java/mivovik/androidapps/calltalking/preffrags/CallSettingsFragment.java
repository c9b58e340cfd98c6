/*
 * Shows the call announcer settings screen from an XML resource and keeps its list summaries,
 * switches and a receiver component in step with stored preferences. onStart looks up the
 * preferences, hides or retitles some of them by platform level, registers listeners and calls
 * reloadScreen to copy stored values onto the widgets. Picking a list entry goes through
 * onPreferenceChange to setSummary, which shows the label of the chosen entry. The reset item
 * clears the stored keys through setDefault and reloads the screen with reset forced, so the
 * interval lists get their defaults again. The enable switch turns the incoming call receiver on
 * or off.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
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

public class CallSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "CallSettingsFragment";
    /**
     * Application context, set on the first onStart and kept for the fragment's life. mSharePref
     * is obtained at the same moment, so both stay null until then.
     */
    private Context mContext;

    private PreferenceScreen mReset;
    private SharedPreference mSharePref;


    /**
     * The three list preferences are looked up in onStart. setSummary compares against them by
     * identity to decide which summary to update.
     */
    private ListPreference mListStartInterval;
    private ListPreference mListMidInterval;
    private ListPreference mRepeatCount;

    /**
     * Left empty because the screen is built in onCreate from the resource, not from rootKey.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        addPreferencesFromResource(R.xml.callttspreferences);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes the context and helper lookup run only once, even though onStart
        // runs each time the fragment becomes visible. The application context is used so the
        // stored reference outlives the activity.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }

        SwitchPreferenceCompat enableTtsSettings = (SwitchPreferenceCompat) findPreference("enable_tts_settings");

        // From P on, the start text entry loses its summary and gets a fixed title, and the
        // contact numbers switch is hidden. P is later than N, so these devices also enter the
        // next block and hide the low volume switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Preference mStartPref = (Preference) findPreference("start_text");
            mStartPref.setSummary("");
            mStartPref.setTitle(mContext.getResources().getString(R.string.alert_msg_for_call));
            Preference mContactsNumbers = (Preference) findPreference("alert_contacts_numbers");
            mContactsNumbers.setVisible(false);
        }

        // From N on, the low TTS volume switch is hidden, so it stays on screen only below N.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Preference mLowTTSVolume = (Preference) findPreference("low_tts_volume");
            mLowTTSVolume.setVisible(false);
        }

        mListStartInterval = (ListPreference) findPreference("start_interval");
        mListMidInterval = (ListPreference) findPreference("middle_interval");
        mRepeatCount = (ListPreference) findPreference("repeat_num");
        mReset = (PreferenceScreen) findPreference("call_default_settings");


        // These listeners are set again on every onStart. A preference holds one change listener,
        // so each call replaces the earlier one rather than adding a second. All three are list
        // preferences, which the cast in onPreferenceChange depends on.
        mRepeatCount.setOnPreferenceChangeListener(this);
        mListStartInterval.setOnPreferenceChangeListener(this);
        mListMidInterval.setOnPreferenceChangeListener(this);

        // This runs after the three lists are found, because reloadScreen writes their summaries
        // and values. Passing false lets the launch flag decide whether the interval lists are
        // filled.
        reloadScreen(false);

        enableTtsSettings
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        // newValue is the switch's new checked state as a Boolean. It is applied
                        // here, and returning true also lets the preference store it.
                        Boolean enabled = (Boolean) newValue;
                        SwitchPreferenceCompat settingsField = (SwitchPreferenceCompat) preference;
                        Utils.updateWidgets(mContext);
                        settingsField.setChecked(enabled);

                        // The receiver is addressed by explicit package and class name.
                        // DONT_KILL_APP flips its enabled state without stopping the running app.
                        // If the package manager is null, the toggle is skipped but the event is
                        // still tracked.
                        PackageManager pm = mContext.getPackageManager();
                        ComponentName componentNamereceiver =
                                new ComponentName("mivovik.proapp.teryime.smartannoucer",
                                        "mivovik.androidapps.smart.receivers.IncomingCallReceiver");

                        if (enabled) {
                            SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_ON", "CALL_ENABLED");

                            if (pm != null) {
                                pm.setComponentEnabledSetting(componentNamereceiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        } else {
                            SmartAnnouncerApplication.getInstance().trackEvent("CallAnnouncer", "TURNED_OFF", "CALL_DISABLED");
                            if (pm != null) {
                                pm.setComponentEnabledSetting(componentNamereceiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }

                        return true;
                    }
                });

        // Returning false reports the click as not handled by this listener. By then setDefault
        // has already cleared and reloaded the values.
        mReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setDefault();
                return false;
            }
        });

    }

    /**
     * Removes the five stored keys of this screen so that reads fall back to defaults. It then
     * reloads with reset true, so the interval lists are refilled even when the launch flag would
     * skip them. commit finishes the removals before reloadScreen reads the values.
     */
    protected void setDefault() {
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mConfigSettingsEditor;
        mConfigSettingsEditor = getPrefs.edit();
        mConfigSettingsEditor.remove("start_interval");
        mConfigSettingsEditor.remove("low_tts_volume");

        mConfigSettingsEditor.remove("alert_contacts_numbers");
        mConfigSettingsEditor.remove("middle_interval");
        mConfigSettingsEditor.remove("repeat_num");
        mConfigSettingsEditor.commit();
        reloadScreen(true);
    }


    /**
     * Returns early while the helper is unset. A missing repeat count shows "1", and setValue
     * stores "1", so the list and the store agree. The two switches take their stored booleans.
     * The interval lists are filled only when reset is true or the launch flag reads true, and the
     * flag is then written as true. A missing start interval defaults to "0" and a missing middle
     * interval to "1000".
     */
    private void reloadScreen(boolean reset) {
        if (mSharePref == null) {
            return;
        }

        String repeatcountdata = mSharePref.getSettingsStringDefault("repeat_num", null);
        String midintervaldata = mSharePref.getSettingsStringDefault("middle_interval", null);
        String startintervaldata = mSharePref.getSettingsStringDefault("start_interval", null);

        boolean speakincallnumbers = mSharePref.getSettingsBoolean("alert_contacts_numbers");

        boolean lowtts = mSharePref.getSettingsBoolean("low_tts_volume");

        if (repeatcountdata != null) {
            setSummary(mRepeatCount, repeatcountdata);
        } else {
            setSummary(mRepeatCount,"1");
            mRepeatCount.setValue("1");
        }
        // The switches are looked up by key on each reload instead of being kept in fields.
        // Switches hidden in onStart are still updated.
        SwitchPreferenceCompat mLowTts=(SwitchPreferenceCompat) findPreference("low_tts_volume");
        mLowTts.setChecked(lowtts);
        SwitchPreferenceCompat mSpeakInCallNumbers=(SwitchPreferenceCompat) findPreference("alert_contacts_numbers");
        mSpeakInCallNumbers.setChecked(speakincallnumbers);

        // A missing launch flag counts as set, so the first open fills the interval summaries too
        if (!mSharePref.getSettingsBooleanDefault("CallSettingsLaunch", true) && !reset) {
            return;
        }

        mSharePref.saveistboolean("CallSettingsLaunch", true);

        if (startintervaldata != null) {
            setSummary(mListStartInterval, startintervaldata);

        } else {
            setSummary(mListStartInterval,"0");
            mListStartInterval.setValue("0");
        }
        if (midintervaldata != null) {
            setSummary(mListMidInterval, midintervaldata);

        } else {
            setSummary(mListMidInterval,"1000");
            mListMidInterval.setValue("1000");
        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This listener is only registered on the three list preferences, so the cast holds. The
        // summary is set from the new value before the preference stores it. Returning true
        // accepts the value.
        ListPreference select = (ListPreference) preference;
        String itemSelected = newValue.toString();
        setSummary(select, itemSelected);
        return true;
    }

    /**
     * Maps a stored value to its display label. findIndexOfValue gives the value's position in the
     * values array, and the same position in entries holds the label. For example, with values
     * {"0","1000"} and entries {"None","One second"}, "1000" gives index 1 and the summary "One
     * second". A value not in the list gives -1 and leaves the summary unchanged. A preference
     * other than the three lists also changes nothing.
     */
    private void setSummary(ListPreference select, String itemSelected) {
        int oIndex = select.findIndexOfValue(itemSelected);
        CharSequence[] entries = select.getEntries();

        if (select == mRepeatCount) {
            if (oIndex >= 0) {
                mRepeatCount.setSummary(entries[oIndex]);
            }
        } else if (select == mListStartInterval) {
            if (oIndex >= 0) {
                mListStartInterval.setSummary(entries[oIndex]);
            }
        } else if (select == mListMidInterval) {
            if (oIndex >= 0) {
                mListMidInterval.setSummary(entries[oIndex]);
            }
        }
    }


}
