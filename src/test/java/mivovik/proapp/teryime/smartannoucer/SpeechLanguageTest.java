/*
 * Covers the speech-language list and the voice test screen. Picking a row saves the locale and
 * its localized texts, then starts the test screen; Done there finishes the test screen, and the
 * list finishes once it comes back to the front. The test screen speaks its test line in the saved
 * language once its engine reports ready. Each test starts from a cleared SharedPreference
 * instance.
 */
package mivovik.proapp.teryime.smartannoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechLanguageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        SettingsScreensTest.freshPrefs();
    }

    @Test
    public void pickingALanguageSavesItsTextsAndDoneClosesBoth() {
        // Utils.createList builds the list from the engine's available languages, and only German
        // was added.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // What the main screen does once its engine is ready.
        Utils.createList(app, new TextToSpeech(app, null));
        ActivityController<LanguageSetUpActivity> languages = Robolectric.buildActivity(LanguageSetUpActivity.class).setup();
        ListView list = languages.get().findViewById(R.id.lang_list);
        // German is the one voice, so the list has one row.
        shadowOf(list).performItemClick(0);

        // startsWith is used because the saved value may carry more after "de_DE".
        assertTrue(prefs.getString("select_locale", "").startsWith("de_DE"));
        // Expected texts come from the same Helper lookups for "de"; the call message also depends
        // on the SDK level.
        assertEquals(app.getString(Helper.getCallMessage("de", Build.VERSION.SDK_INT)), prefs.getString("start_text", null));
        assertEquals(app.getString(Helper.getSmsMessage("de")), prefs.getString("start_text_sms", null));
        assertEquals("Akku schwach", prefs.getString("bat_low", null));
        Intent next = shadowOf(languages.get()).getNextStartedActivity();
        assertEquals(CallAnnoucerTtsSettingsTest.class.getName(), next.getComponent().getClassName());

        CallAnnoucerTtsSettingsTest test = Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class, next).setup().get();
        test.findViewById(R.id.test_done).performClick();
        assertTrue(test.isFinishing());
        // The language screen must finish once it is paused and resumed after Done, that is, when
        // it comes back to the foreground.
        languages.pause().resume();
        assertTrue(languages.get().isFinishing());
    }

    @Test
    public void testScreenSpeaksTheTestLineOfTheSavedLanguage() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // commit writes synchronously, so the screen reads "fr_FR" when it is created.
        prefs.edit().putString("select_locale", "fr_FR").commit();
        CallAnnoucerTtsSettingsTest screen = Robolectric.buildActivity(CallAnnoucerTtsSettingsTest.class).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The listener is called by hand. The engine must then be set to France and speak the
        // French test line.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(Locale.FRANCE, tts.getCurrentLanguage());
        assertEquals(screen.getString(Helper.getTestMessage("fr")), tts.getLastSpokenText());
    }
}
