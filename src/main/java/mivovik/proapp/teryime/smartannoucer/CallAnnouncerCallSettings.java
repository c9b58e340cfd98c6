/*
 * Settings screen that shows CallSettingsFragment under the call-settings title, using the shared
 * toolbar and fragment setup.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.CallSettingsFragment;

/**
 * Hosts CallSettingsFragment.
 */
public class CallAnnouncerCallSettings extends SettingsHostActivity {

    public CallAnnouncerCallSettings() {
        super(R.string.call_settings);
    }

    @Override
    protected Fragment createFragment() {
        return new CallSettingsFragment();
    }
}
