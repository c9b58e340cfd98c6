/*
 * Settings screen that shows CallLogProfileLoader under the profile-settings title, using the
 * shared toolbar and fragment setup.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.CallLogProfileLoader;

/**
 * Hosts CallLogProfileLoader.
 */
public class CallAnnoucerProfilePreference extends SettingsHostActivity {

    public CallAnnoucerProfilePreference() {
        super(R.string.profilesettings);
    }

    @Override
    protected Fragment createFragment() {
        return new CallLogProfileLoader();
    }
}
