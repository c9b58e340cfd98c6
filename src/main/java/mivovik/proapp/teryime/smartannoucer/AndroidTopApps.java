/*
 * Settings screen that shows TopAppsFragment under the top-apps title. The base class builds the
 * toolbar and adds the fragment.
 */
package mivovik.proapp.teryime.smartannoucer;

import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.TopAppsFragment;

/**
 * Hosts TopAppsFragment.
 */
public class AndroidTopApps extends SettingsHostActivity {

    public AndroidTopApps() {
        super(R.string.pref_top_apps_title);
    }

    @Override
    protected Fragment createFragment() {
        return new TopAppsFragment();
    }
}
