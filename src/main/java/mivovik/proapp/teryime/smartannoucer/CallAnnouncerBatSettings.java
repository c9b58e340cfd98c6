package mivovik.proapp.teryime.smartannoucer;

import android.content.Intent;
import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.BatterySettingsFragment;
import mivovik.androidapps.smart.receivers.DeviceBootReceiver;

/**
 * Hosts BatterySettingsFragment. Only boot starts the battery service, so leaving this screen runs the boot receiver's
 * own code to make the settings take effect without a reboot.
 */
public class CallAnnouncerBatSettings extends SettingsHostActivity {

    public CallAnnouncerBatSettings() {
        super(R.string.bat_set);
    }

    @Override
    protected Fragment createFragment() {
        return new BatterySettingsFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when the screen is left, so the receiver code must
        // cope with repeated calls. It is a direct call, so no other receiver sees this intent.
        new DeviceBootReceiver().onReceive(getApplicationContext(), new Intent(Intent.ACTION_BOOT_COMPLETED));
    }
}
