/*
 * Settings screen for app announcements. It hosts AppSettingsFragment and checks notification
 * access on each resume. While access is off, it shows one dialog that leads to the system access
 * screen. When the user comes back from that screen, the next onResume checks again.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.preffrags.AppSettingsFragment;
import mivovik.androidapps.calltalking.sp.Utils;

/**
 * Hosts AppSettingsFragment. App and SMS announcements need notification access, so while it is
 * off this screen offers to open its system settings.
 */
public class AppAnnouncerSettings extends SettingsHostActivity {

    private AlertDialog mAccessDialog;

    public AppAnnouncerSettings() {
        super(R.string.other_apps);
    }

    @Override
    protected Fragment createFragment() {
        return new AppSettingsFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early when access is already on, or when the previous dialog is still showing.
        // This keeps a resume during an open dialog from stacking a second one.
        if (Utils.isNotificationListenerSettingsOn(this) || (mAccessDialog != null && mAccessDialog.isShowing()))
            return;
        // The dialog is kept in a field only so the next resume can tell whether it is still on
        // screen. Cancel simply dismisses it.
        mAccessDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.pref_access_title)
                .setMessage(R.string.pref_access_msg)
                .setPositiveButton(R.string.pref_access_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Utils.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the list of apps whose notifications are announced. */
    public void launchAppActivity() {
        startActivity(new Intent(this, CallAnnouncerInstalledApps.class));
    }
}
