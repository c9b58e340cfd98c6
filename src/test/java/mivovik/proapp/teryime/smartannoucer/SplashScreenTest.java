/*
 * Checks where the launcher entry sends the user. The splash screen must finish at once and start
 * one next screen, chosen from the first-run flags in the SharedPreference store. The store is
 * cleared before each test, so every test begins as a first run.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;


import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void freshPreferences() throws Exception {
        SettingsScreensTest.freshPrefs();
    }

    /**
     * The package's launch intent must resolve to SplashScreen. The splash screen must be
     * finishing after setup, and the activity it started is returned.
     */
    private Intent launch() {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesByTheFirstRunFlags() {
        Intent first = launch();
        assertEquals(AnnouncerAppIntro.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("launch", false));

        assertEquals(TestLocaleLanguage.class.getName(), launch().getComponent().getClassName());

        // What the language test's Done saves.
        SharedPreference.GetInstance(mApp).saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
        assertEquals(SmartAnnouncerMainScreen.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aSpeechLanguageChosenOnTheFirstRunIsKept() {
        launch();
        // The main screen's first-run prompt opens the language list; Deutsch is chosen.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Utils.createList(mApp, new TextToSpeech(mApp, null));
        ListView list = Robolectric.buildActivity(LanguageSetUpActivity.class).setup().get().findViewById(R.id.lang_list);
        shadowOf(list).performItemClick(0);

        assertEquals(SmartAnnouncerMainScreen.class.getName(), launch().getComponent().getClassName());
        assertTrue(SharedPreference.GetInstance(mApp).getSettingsString(SharedPreference.SELECT_LANGUAGE).startsWith("de_DE"));
    }
}
