/*
 * Walks the first-run language test screen from start to finish. Once the engine is ready, Play
 * asks for a voice-data check, and a passing result makes it speak the English test line.
 * Returning from the voice installer shows a finish dialog whose positive button saves the setup
 * flag and the call text. It then opens the permission screen while permissions are missing, and
 * the main screen once both are granted.
 */
package mivovik.proapp.teryime.smartannoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import androidx.appcompat.app.AlertDialog;

import mivovik.androidapps.calltalking.sp.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TestLocaleLanguageTest {

    @Test
    public void playSpeaksAndDoneSavesTheTextsAndGoesOn() throws Exception {
        SettingsScreensTest.freshPrefs();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ActivityController<TestLocaleLanguage> controller = Robolectric.buildActivity(TestLocaleLanguage.class).setup();
        TestLocaleLanguage screen = controller.get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The listener is called by hand to signal that the engine is ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Play starts an activity for result. Feeding back CHECK_VOICE_DATA_PASS on that same
        // intent must make the screen speak.
        screen.findViewById(R.id.testlocale).performClick();
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals(screen.getString(Helper.getTestMessage("en")), tts.getLastSpokenText());

        // Back from the voice installer the screen asks to finish.
        screen.findViewById(R.id.install_tts).performClick();
        // A pause and resume counts as returning from the installer, which brings up the finish
        // dialog.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertTrue(prefs.getBoolean("lang_setup1", false));
        assertEquals(screen.getString(Helper.getCallMessage("en", android.os.Build.VERSION.SDK_INT)), prefs.getString("start_text", null));
        // No permissions have been granted yet, so Done must lead to the permission screen.
        assertEquals(PremissionReqActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With every permission granted, Done goes on to the main screen.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // A second return brings the dialog up again, now with both permissions held.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmartAnnouncerMainScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
