/*
 * Drives the language choice end to end. Tile 7 on the main screen opens a two-entry dialog, and
 * the second entry is picked and confirmed. The test then checks that "de" is stored through
 * LocaleHelper and is the locale used by screens, tile texts and the status banner built
 * afterwards. SettingsScreensTest supplies fresh preferences and a battery state before the main
 * screen is built.
 */
package mivovik.proapp.teryime.smartannoucer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.helper.StatusBanner;
import mivovik.androidapps.smart.holder.MainViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @Test
    public void tileSevenPersistsTheLanguageThatNewScreensUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsScreensTest.freshPrefs();
        SettingsScreensTest.batteryPresent();
        // Without a launcher entry the restart opens the main screen again instead of ending the process.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, SplashScreen.class));
        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();

        main.onItemClicked(7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // English and Deutsch, the languages the app has.
        assertEquals(2, dialog.getListView().getCount());
        // Index 1 of the list is the second language; the positive button confirms it, and idling
        // runs the work that the confirm posted.
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The fallback is "en", so "de" shows the choice was written and is not a default.
        assertEquals("de", LocaleHelper.getPersistedData(app, "en"));
        CallAnnouncerCallSettings next = Robolectric.buildActivity(CallAnnouncerCallSettings.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        SmartAnnouncerMainScreen again = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        RecyclerView tiles = again.findViewById(R.id.settings_recy);
        // Position 0 is the battery tile, so its German label shows that the rebuilt screen loaded
        // the new locale.
        assertEquals("Akku", ((MainViewHolder) tiles.findViewHolderForAdapterPosition(0)).optionsText.getText().toString());

        // The new process's application object: the status banner reads its labels through it.
        SmartAnnouncerApplication process = new SmartAnnouncerApplication();
        // Application.attach is not public API, so it is called by reflection to give the new
        // object the test's application as its base context.
        ReflectionHelpers.callInstanceMethod(Application.class, process, "attach", ClassParameter.from(Context.class, app));
        assertEquals("Akku", new StatusBanner(process).getStatusData().get(0).getVal_text());
    }
}
