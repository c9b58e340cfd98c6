/*
 * Settings screen that shows SmsSettingsFragment under the SMS-settings title, using the shared
 * toolbar and fragment setup.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.SmsSettingsFragment;

/**
 * Hosts SmsSettingsFragment.
 */
public class CallAnnouncerSmsSettings extends SettingsHostActivity {

    public CallAnnouncerSmsSettings() {
        super(R.string.sms_settings);
    }

    @Override
    protected Fragment createFragment() {
        return new SmsSettingsFragment();
    }
}
