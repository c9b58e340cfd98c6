/*
 * Shows the ringer-mode preferences from R.xml.ringermode in the standard onCreatePreferences
 * hook, where rootKey can pick a nested screen; onViewCreated only calls the base behaviour.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;
import android.view.View;

import mivovik.proapp.teryime.smartannoucer.R;

public class CallLogProfileLoader extends PreferenceFragmentCompat  {



    public static final String FRAGMENT_TAG = "profile_fragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ringermode, rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
