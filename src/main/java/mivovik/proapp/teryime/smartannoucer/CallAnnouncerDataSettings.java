/*
 * Settings screen that shows DataSettingsFragment under the data-settings title, using the shared
 * toolbar and fragment setup.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.DataSettingsFragment;

/**
 * Hosts DataSettingsFragment.
 */
public class CallAnnouncerDataSettings extends SettingsHostActivity {

    public CallAnnouncerDataSettings() {
        super(R.string.data_set);
    }

    @Override
    protected Fragment createFragment() {
        return new DataSettingsFragment();
    }
}
