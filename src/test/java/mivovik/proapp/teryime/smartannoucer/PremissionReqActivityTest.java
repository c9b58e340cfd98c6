/*
 * Checks where PremissionReqActivity goes once its Allow button leads to a granted request: with
 * no ToLaunch extra it opens the main screen, and with CallAnc it opens the call settings screen.
 * allowAndGrant builds a new screen on each call and returns the intent that screen started.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremissionReqActivityTest {

    /**
     * The two permissions the screen must ask for, in this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Taps Allow, grants what the screen asks for and returns the screen it opens then. */
    private Intent allowAndGrant(String toLaunch) {
        // Denied first, so the screen has to ask, and so a grant from an earlier call does not
        // carry over.
        shadowOf(mApp).denyPermissions(PERMISSIONS);
        Intent intent = new Intent(mApp, PremissionReqActivity.class).putExtra("ToLaunch", toLaunch);
        PremissionReqActivity screen = Robolectric.buildActivity(PremissionReqActivity.class, intent).setup().get();

        screen.findViewById(R.id.allow_permissions).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        // Robolectric records the request but does not answer it, so the result is passed in by
        // hand with both permissions granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void grantedPermissionsOpenTheMainScreenOrTheCallSettings() {
        assertEquals(SmartAnnouncerMainScreen.class.getName(),
                allowAndGrant(null).getComponent().getClassName());
        assertEquals(CallAnnouncerCallSettings.class.getName(),
                allowAndGrant("CallAnc").getComponent().getClassName());
    }
}
