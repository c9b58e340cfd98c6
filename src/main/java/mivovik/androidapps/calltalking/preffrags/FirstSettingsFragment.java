/*
 * Builds a settings screen from an XML resource. Its one wired control is the enable switch, which
 * turns the incoming call receiver component on or off and records the change as an event. onStart
 * fetches the application context once and attaches the switch listener. That listener refreshes
 * widgets before it applies the new checked state.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerApplication;

public class FirstSettingsFragment extends PreferenceFragmentCompat {

    /**
     * The fragment tag, used to mark and identify the current fragment.
     */
    public static final String FRAGMENT_TAG = "FirstSettingsFragment";
    /**
     * Application context, set on the first onStart. The switch listener reads it when the switch
     * changes.
     */
    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.first_settings);
    }

    @Override
    public void onStart(){
        super.onStart();
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
        }
        SwitchPreferenceCompat enableTtsSettings = (SwitchPreferenceCompat) findPreference("enable_tts_settings");
        // The listener is set again on each onStart, replacing the earlier one.
        enableTtsSettings
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        Boolean enabled = (Boolean) newValue;
                        SwitchPreferenceCompat settingsField = (SwitchPreferenceCompat) preference;
                        Utils.updateWidgets(mContext);
                        settingsField.setChecked(enabled);

                        // Uses the same receiver name and event labels as the call settings
                        // screen, so both switches drive the same component. DONT_KILL_APP keeps
                        // the app running, and a null package manager skips the toggle. Returning
                        // true lets the switch store its new value.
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
    }

    /**
     * Left empty because the screen is built in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
