/*
 * Tests where the intro's Done button leads. Opened with the launch extra, it finishes and opens
 * the permission screen until READ_PHONE_STATE and READ_CONTACTS are granted, then the main
 * screen. Opened without the extra, it only finishes.
 */
package mivovik.androidapps.smart.appintro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivovik.proapp.teryime.smartannoucer.PremissionReqActivity;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerMainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncerAppIntroTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Taps the intro's Done button and returns the screen it opens, if any. */
    private Intent done(boolean launch) {
        Intent intent = new Intent(mApp, AnnouncerAppIntro.class);
        if (launch) {
            intent.putExtra("launch", true);
        }
        // setup() runs the activity to the resumed state, so the Done view exists and is
        // clickable.
        AnnouncerAppIntro intro = Robolectric.buildActivity(AnnouncerAppIntro.class, intent).setup().get();
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
        // Gives the activity this intro started, or null if it started none.
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void doneGoesIntoTheAppOnlyWhenLaunched() {
        assertEquals(PremissionReqActivity.class.getName(), done(true).getComponent().getClassName());

        // Once both permissions are held, the permission screen is skipped.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        assertEquals(SmartAnnouncerMainScreen.class.getName(), done(true).getComponent().getClassName());

        // Opened from the drawer: Done only closes the intro.
        assertNull(done(false));
    }
}
