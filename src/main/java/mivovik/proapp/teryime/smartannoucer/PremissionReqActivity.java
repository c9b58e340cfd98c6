/*
 * Shows a permission screen for the feature named by the "ToLaunch" extra. With no extra, the full
 * permission set is requested and the main screen follows. With "CallAnc", the call permissions
 * are requested and the call settings screen follows. The allow button requests only the missing
 * permissions, and the result handler launches the target when all are granted. Otherwise it
 * explains the denial again, or offers the app's settings page for permissions denied permanently.
 * The mFromSettingsPermission flag makes onResume check again after returning from settings.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

import java.util.ArrayList;

//Requests the runtime permissions a feature needs
public class PremissionReqActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The request code used for the request; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private static final int REQUEST_ID_IMP_PERMISSIONS = 3000;
    private Button allowPer;
    private String[] mReqPermission;
    private ArrayList<String> listPermissionsNeeded;
    private String mCheckCallingActivity;
    private String mDialogMsg;
    /**
     * Set when the app-details settings screen is opened; onResume consumes it once.
     */
    private boolean mFromSettingsPermission = false;
    private TextView mFeatureName;
    private ImageView mPerImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_screen_lay);

        allowPer = (Button) findViewById(R.id.allow_permissions);
        mFeatureName = (TextView) findViewById(R.id.feature_title);
        mPerImg  = (ImageView) findViewById(R.id.per_img);

        allowPer.setBackgroundColor(Utils.sAccentColor);
        allowPer.setOnClickListener(this);

        listPermissionsNeeded = new ArrayList<>();

        // The "ToLaunch" extra picks the feature: none or "CallAnc" in the branches below.
        mCheckCallingActivity = getIntent().getStringExtra("ToLaunch");

        if(mCheckCallingActivity == null)
        {
            mDialogMsg = getResources().getString(R.string.callapp_name);
            mReqPermission = PermissionsHelper.mAllReqPermissions;

            mFeatureName.setText(mDialogMsg);
        }
        else if(mCheckCallingActivity.equals("CallAnc"))
        {
            mReqPermission = PermissionsHelper.mCallReqPermissions;
            mDialogMsg = getResources().getString(R.string.callapp_name);

            mFeatureName.setText(mDialogMsg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The red tint on the image is reapplied on every resume.
        mPerImg.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        // Back from settings: if everything is now granted, the target is launched; otherwise
        // checkAndRequestPermissions asks again for what is still missing.
        if(mFromSettingsPermission)
        {
            mFromSettingsPermission = false;

            if(checkAndRequestPermissions())
            {
                launchActivity();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onBackPressed()
    {
        // Only the no-extra case intercepts Back; with an extra, Back closes the screen normally.
        if(mCheckCallingActivity == null)
        {
            UpdateDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * The positive button just dismisses and keeps the user here. Cancel goes on to the main
     * screen even though permissions are missing.
     */
    protected void UpdateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_perms);
        builder.setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                launchActivity();

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // Only the allow button triggers a request; its boolean result is ignored because the
        // outcome arrives in onRequestPermissionsResult.
        if (v == allowPer) {
            checkAndRequestPermissions();
        }
    }

    /**
     * Collects every required permission not yet granted and requests them all in one batch. It
     * returns true only when none are missing. Example: three required, one missing gives a
     * request with a one-element array and a return of false.
     */
    private boolean checkAndRequestPermissions() {

        // Cleared first so repeated calls do not add duplicates.
        listPermissionsNeeded.clear();

        for (int i = 0; i < mReqPermission.length; i++) {

            int permissionState = ContextCompat.checkSelfPermission(this, mReqPermission[i]);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(mReqPermission[i]);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_IMP_PERMISSIONS);

            return false;
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_IMP_PERMISSIONS: {
                // The platform delivers empty arrays when the request is interrupted; nothing
                // happens then.
                if (permissions.length == 0)
                    return;

                boolean allPermissionsGranted = true;

                // Empty grantResults leave allPermissionsGranted true, which leads to
                // launchActivity.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }
                }

                // With no extra, a denial skips this block and still reaches launchActivity.
                if (!allPermissionsGranted && mCheckCallingActivity != null) {

                    boolean somePermissionsForeverDenied = false;
                    boolean somePermissionsDenied = false;

                    // A true rationale result means the permission was denied but can be asked
                    // again, and it stops the scan. A false result on an ungranted permission
                    // counts as "never ask again". Any askable permission therefore leads to the
                    // rationale dialog instead of the settings dialog.
                    for (String permission : permissions)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            //denied, can still be asked again
                            somePermissionsDenied = true;
                            break;
                        }
                        else
                        {
                            if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                            {
                                //denied with "never ask again"
                                somePermissionsForeverDenied = true;
                            }
                        }
                    }
                    if(somePermissionsDenied){
                        // OK requests the missing permissions again; Cancel closes the screen.
                        showDialogOK(getResources().getString(R.string.check_perms), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkAndRequestPermissions();

                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        finish();
                                        break;
                                }
                            }
                        });

                        return;
                    }
                    else if(somePermissionsForeverDenied){

                        // The message is formatted with the feature name saved in onCreate.
                        String mCheckPerMsg = String.format(getResources().getString(R.string.allow_hidden_per), mDialogMsg);

                        new AlertDialog.Builder(this)
                                .setMessage(mCheckPerMsg)
                                .setPositiveButton(R.string.enable_apps_tts, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before leaving so onResume rechecks the permissions
                                        // on return.
                                        mFromSettingsPermission = true;
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        // The settings page for this package opens in a new task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }

                    // The screen stays open without launching; if neither flag was set, no dialog
                    // is shown either.
                    return;
                }

                launchActivity();

            }
            break;
        }

    }

    private void launchActivity()
    {
        Intent i = null;

        // The target is chosen by the same extra. Any other value starts nothing but still updates
        // widgets and finishes.
        if(mCheckCallingActivity == null)
            i = new Intent(this, SmartAnnouncerMainScreen.class);
        else if(mCheckCallingActivity.equals("CallAnc"))
            i = new Intent(this, CallAnnouncerCallSettings.class);

        if(i != null)
            startActivity(i);

        // Widgets are refreshed, then this screen finishes so Back does not return to it.
        Utils.updateWidgets(getApplicationContext());

        finish();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

}
