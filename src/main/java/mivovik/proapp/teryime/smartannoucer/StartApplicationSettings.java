/*
 * Settings activity that passes its host superclass the start-screen title resource and returns a
 * new FirstSettingsFragment for each call to createFragment.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.FirstSettingsFragment;

/**
 * Hosts FirstSettingsFragment.
 */
public class StartApplicationSettings extends SettingsHostActivity {

    public StartApplicationSettings() {
        super(R.string.pref_start_title);
    }

    @Override
    protected Fragment createFragment() {
        return new FirstSettingsFragment();
    }
}
