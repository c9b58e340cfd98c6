/*
 * Settings screen that hosts AudioSettingsFragment. It also offers a way into the system
 * text-to-speech settings.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import mivovik.androidapps.calltalking.preffrags.AudioSettingsFragment;

/**
 * Hosts AudioSettingsFragment.
 */
public class CallAnnoucerTtsSettings extends SettingsHostActivity {

    public CallAnnoucerTtsSettings() {
        super(R.string.action_settings);
    }

    @Override
    protected Fragment createFragment() {
        return new AudioSettingsFragment();
    }

    /** Opens the system text-to-speech settings, where the engine and its voices are set up. */
    public void doTroubleShoot() {
        try {
            startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
        }
    }
}
